/*
 * Screen that shows nearby people as stacks of cards, filtered by a search radius chosen on a seek
 * bar. On creation it requests the user's own profile, with the reply arriving as what 2. It also
 * starts a GPS request. When gpsHandler gets the fix, it stops location updates and asks for
 * nearby people at that position and radius; replies arrive on mHandler as what 1, or -1 on
 * network failure. Releasing the seek bar recomputes the radius and starts a new GPS request, so
 * every search takes the same GPS-then-request path. Each reply rebuilds all cards, and tapping a
 * card opens a dialog fragment with that person's details.
 */
package com.weltefen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.peoplenearby.PeopelNearbyDialogFragment;
import com.weltefen.controller.peoplenearby.PeopleNearbyController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.tools.location.LocationUtil;
import com.weltefen.ui.peopleneabycardsui.objects.CardStack;
import com.weltefen.ui.peopleneabycardsui.views.CardUI;
import com.weltefen.ui.peoplenearbyui.MyCard;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.locationtext.locationTextUtils;
import com.weltefen.utils.rangutils.rangUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class Chat_Tab1Activity extends Activity {

	private CardUI mCardView;
	/**
	 * Replaced with a new mHandler on every GPS fix; the nearby-people request is sent with that
	 * new instance.
	 */
	Handler mainHandler;
	private Context context;
	/**
	 * Filled from the INTEREST list in the user-info reply, which is handled as what 2.
	 */
	List<String> myInterestList = null;
	private SeekBar seekBar;
	private TextView tagTextView;
	/**
	 * Value from the seek bar mapping, which gpsHandler divides by 1000 before sending; for
	 * example, the initial 10000 goes out as 10.
	 */
	private double range = 10000;
	private int lastFirst = 0;
	private int lastVisibleItemPosition = 0;
	private long lastTime;
	private boolean moved = false;
	@SuppressLint("HandlerLeak")
	Handler gpsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 matches the code passed to asyncGetGps in onCreate and onStopTrackingTouch.
			case 1:
				Bundle bundle = msg.getData();
				double latitude = bundle.getDouble("latitude");
				double longitude = bundle.getDouble("longitude");
				String transkey = PreferenceUtils.getInstance(
						getApplicationContext()).getSettingUserTRANSKEY();
				mainHandler = new mHandler();
				// Location updates stop after the first fix, so a new search needs another
				// asyncGetGps call, which releasing the seek bar makes.
				LocationUtil.getInstance().stop();
				// The division is applied to the field itself, so range keeps the divided value
				// until the seek bar sets it again.
				range = range / 1000.0;
				try {
					PeopleNearbyController.GetPeopleNearby(
							getApplicationContext(), transkey, longitude,
							latitude, range, mainHandler, 1);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tab1);

		context = this;
		seekBar = (SeekBar) findViewById(R.id.people_nearby_seekbar);
		tagTextView = (TextView) findViewById(R.id.people_nearby_tag);
		// The listener is attached only afterwards, so this starting position of 20 does not
		// change range, which keeps its initial 10000 until the bar moves.
		seekBar.setProgress(20);
		mainHandler = new mHandler();
		String transkey = PreferenceUtils.getInstance(getBaseContext())
				.getSettingUserTRANSKEY();
		String userId = PreferenceUtils.getInstance(getBaseContext())
				.getSettingUserID();
		// The reply arrives on mainHandler as what 2.
		UserInfoController.GetUserInfo(userId, transkey, mainHandler, 2);

		LocationUtil.getInstance().asyncGetGps(getApplicationContext(),
				gpsHandler, 1);

		mCardView = (CardUI) findViewById(R.id.cardsview);
		// The list view receives the seek bar and the screen width in pixels, and swiping of cards
		// is turned off.
		mCardView.getmListView().setSeekBar(seekBar);
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		float screen = display.getWidth();
		mCardView.getmListView().setScreenWidth(screen);
		mCardView.setSwipeable(false);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, the radius is recomputed from the final progress without the offset
				// used for the label, the label is hidden, and a new GPS request starts the
				// search.
				int seekBarProgress = seekBar.getProgress();
				range = rangUtils.getSeekBarRang(seekBarProgress);
				tagTextView.setVisibility(View.GONE);
				LocationUtil.getInstance().asyncGetGps(
						getApplicationContext(), gpsHandler, 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tagTextView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// The label shows the mapped radius plus 1000.000000001, while the search uses the
				// value set again in onStopTrackingTouch; at progress 100 the label reads 全世界
				// instead.
				range = rangUtils.getSeekBarRang(progress);
				range += 1000.000000001;
				String locationText = locationTextUtils.locationText(range);
				if (progress == 100) {
					tagTextView.setText("全世界");
				} else {
					tagTextView.setText(locationText);
				}

			}
		});

	}

	@SuppressLint("HandlerLeak")
	class mHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What -1 reports a failed network request; only a toast is shown, and the existing
			// cards stay.
			case -1:
				// 处理网络错误
				Toast.makeText(Chat_Tab1Activity.this, "网络请求失败",
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				// 处理json数据
				Bundle bundle1 = msg.getData();
				String json = bundle1.getString("json");
				Map peopleNearbyMap = null;
				try {
					// Any parse failure leaves the map null, and the message is dropped after its
					// stack trace is printed.
					peopleNearbyMap = new ObjectMapper().readValue(json,
							Map.class);
					System.out.println("------->Chat_tab1Activity:"
							+ peopleNearbyMap);
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (JsonMappingException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (peopleNearbyMap == null) {
					break;
				}
				// Existing cards are cleared first, so each reply replaces the shown stacks
				// instead of adding to them.
				mCardView.clearCards();
				// USERBYMAP maps each key, which becomes a stack's title, to a list of person
				// maps; each non-empty list becomes one stack, and null or empty lists are
				// skipped.
				Map<String, Object> USERBYMAP = (Map<String, Object>) peopleNearbyMap
						.get("USERBYMAP");
				for (Object interest : USERBYMAP.keySet()) {
					String myIte = (String) interest;
					List<Map<String, Object>> tempList = (List<Map<String, Object>>) USERBYMAP
							.get(myIte);
					if (tempList == null || tempList.size() == 0) {
						continue;
					}
					CardStack stack = new CardStack();
					stack.setTitle(myIte);
					for (Map<String, Object> PeopleMap : tempList) {
						System.out
								.println("------>Chat_Tab1ActivityPeopleMap:"
										+ PeopleMap);
						Drawable icon;
						// Only a SEX value equal to 男 gets the male icon; any other value gets the
						// female one.
						if (PeopleMap.get("SEX").equals("男")) {
							icon = getResources().getDrawable(
									R.drawable.icon_male);
						} else {
							icon = getResources().getDrawable(
									R.drawable.icon_female);
						}
						// Only the integer part of the text form is kept; for example, a DISTANCE
						// of 1234.56 becomes "1234" and then 1234.0 before being turned into
						// display text.
						double dd = Double.parseDouble(String.valueOf(PeopleMap
								.get("DISTANCE")).split("\\.")[0]);
						String location = locationTextUtils.locationText(dd);
						String BACKGROUND = null;
						String ABOUT = null;
						String EDUCATION = null;
						// Missing or empty BACKGROUND, ABOUT and EDUCATION values are all passed
						// to the card as null.
						if (PeopleMap.get("BACKGROUND") == null
								|| PeopleMap.get("BACKGROUND").equals("")) {

						} else {
							BACKGROUND = (String) PeopleMap.get("BACKGROUND");
						}
						if (PeopleMap.get("ABOUT") == null
								|| PeopleMap.get("ABOUT").equals("")) {

						} else {
							ABOUT = (String) PeopleMap.get("ABOUT");
						}
						if (PeopleMap.get("EDUCATION") == null
								|| PeopleMap.get("EDUCATION").equals("")) {

						} else {
							EDUCATION = (String) PeopleMap.get("EDUCATION");
						}
						MyCard myCard;
						myCard = new MyCard((String) PeopleMap.get("_id"),
								(String) PeopleMap.get("NAME"),
								(String) PeopleMap.get("SEX"),
								(String) PeopleMap.get("ICON"),
								(String) PeopleMap.get("COLLEGE"),
								(String) PeopleMap.get("SCHOOL"), location,
								(String) PeopleMap.get("AGE"), BACKGROUND,
								ABOUT, (String) PeopleMap.get("ENROLLMENT"),
								EDUCATION,
								(List<String>) PeopleMap.get("INTEREST"), icon);
						stack.add(myCard);
						// Each card gets its own listener that holds that card, so a tap shows
						// that card's person.
						myCard.setOnClickListener(new CardViewOnClick(myCard));

					}
					mCardView.addStack(stack);
					// The view is refreshed after each stack is added, not once after the loop.
					mCardView.refresh();
				}
				break;
			case 2:
				// 处理json数据
				Bundle bundle2 = msg.getData();
				// The user-info reply is parsed the same way as the one in case 1, and only its
				// INTEREST list is kept.
				String userInfojson = bundle2.getString("json");
				Map UserInfomap = null;
				try {
					UserInfomap = new ObjectMapper().readValue(userInfojson,
							Map.class);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (UserInfomap == null) {
					break;
				}
				List<String> interest = (List<String>) UserInfomap
						.get("INTEREST");
				myInterestList = interest;
				break;

			}
		}
	}

	public Context getContext() {
		return this.context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	class CardViewOnClick implements View.OnClickListener {
		private MyCard myCard;

		private CardViewOnClick(MyCard myCard) {
			this.myCard = myCard;
		}

		/**
		 * Copies every card field into the fragment's arguments under fixed keys; the interest
		 * list is put as Serializable, so the cast fails if the card holds a list type that isn't
		 * serializable.
		 */
		public void onClick(View v) {
			PeopelNearbyDialogFragment dialog = new PeopelNearbyDialogFragment();
			Bundle peopleNearbyDescBundle = new Bundle();
			peopleNearbyDescBundle.putString("name", myCard.getTitle1());
			peopleNearbyDescBundle.putString("sex", myCard.getTitle2());
			peopleNearbyDescBundle.putString("icon", myCard.getIcon());
			peopleNearbyDescBundle.putString("college", myCard.getCollege());
			peopleNearbyDescBundle.putString("school", myCard.getSchool());
			peopleNearbyDescBundle.putString("distance", myCard.getDistance());
			peopleNearbyDescBundle.putString("userId", myCard.getUserId());
			peopleNearbyDescBundle.putString("about", myCard.getAbout());
			peopleNearbyDescBundle.putString("age", myCard.getAge());
			peopleNearbyDescBundle.putString("background",
					myCard.getBackground());
			peopleNearbyDescBundle.putString("enrollment",
					myCard.getEnrollment());
			peopleNearbyDescBundle.putString("education", myCard.getEducation());
			peopleNearbyDescBundle.putSerializable("interest",
					(Serializable) myCard.getInterest());
			dialog.setArguments(peopleNearbyDescBundle);
			System.out.println("Chat_Tab1ActivitypeopleNearbyDescBundlename"
					+ myCard.getTitle1());
			dialog.show(getFragmentManager(), "PeopelNearbyDialog");

		}

	}

}
