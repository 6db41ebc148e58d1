/*
 * Shows a title-less dialog with a transparent background offering two ways to forward one item
 * from a feed list. The item can be re-published through LaunchInforActivity or sent into a chat
 * through Tran2ChatActivity. The caller must supply the position, list and userList arguments,
 * which onCreateView reads. list and userList are indexed in parallel by position, so both must
 * hold an entry at that index. The publish handler flattens the chosen item's map into many
 * extras, while the chat handler passes both lists whole with the position.
 */
package com.weltefen.activity.information.select;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.weltefen.R;
import com.weltefen.activity.information.launch.LaunchInforActivity;
import com.weltefen.activity.information.select.tran2chat.Tran2ChatActivity;
import com.weltefen.utils.intent.SerializableMap;
import com.weltefen.widget.circularicon.CircularImage;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @see 转发资讯的对话框fragment
 */
@SuppressLint({"SimpleDateFormat", "InflateParams"})
public class InforTranSelectDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * 来自转发页面
	 */
	public static final String FROM_WHO = "isFromTran";

	private static final int TRANCHAT = 0;

	/**
	 * 资讯图标
	 */
	private CircularImage inforButton;
	/**
	 * @see 转发图标
	 */
	private CircularImage chatButton;
	/**
	 * fragment的参数
	 */
	private int itemPosition;

	// Feed items as raw maps keyed by fields such as _id, TEXT, IMG, TYPE, BYID, LINKEDSTATE and
	// ATMAPPING, taken from the list argument.
	@SuppressWarnings("rawtypes")
	private List<Map> list;

	// User records read at the same itemPosition as list, supplying _id and name for the atId,
	// atName and byName extras.
	@SuppressWarnings("rawtypes")
	private List<Map> userInforList;

	/**
	 * at某人的id
	 */
	private String at_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.infor_tran_select_dialog_fragment, container, false);

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		inforButton = (CircularImage) view.findViewById(R.id.tran_select_infor);
		chatButton = (CircularImage) view.findViewById(R.id.tran_select_chat);

		// getArguments() must be non-null here, or this line throws. The casts are unchecked, so
		// the caller must have stored lists of maps under these keys.
		itemPosition = getArguments().getInt("position");
		list = (List<Map>) getArguments().getSerializable("list");
		userInforList = (List<Map>) getArguments().getSerializable("userList");

		System.out.println("------->inforTranselectitemposition:" + itemPosition);
		inforButton.setOnClickListener(new OnClickListener() {

			@SuppressWarnings({"rawtypes", "unchecked"})
			@Override
			public void onClick(View v) {

				String inforId = (String) list.get(itemPosition).get("_id");

				Intent tranIntent = new Intent(getActivity(), LaunchInforActivity.class);
				tranIntent.putExtra("position", itemPosition);
				// LINKEDSTATE holds the original post that this item forwarded. It is only used
				// when BYID is set.
				Map tranmap1 = (Map) list.get(itemPosition).get("LINKEDSTATE");

				// A non-null BYID marks the item as itself a forward. In that case BYID is sent as
				// inforId, the original's text, author and images come from LINKEDSTATE, and this
				// item's own TEXT goes out as prText and tranText.
				if (list.get(itemPosition).get("BYID") != null) { // 看是否是转发
					// If the forwarded original is missing, a toast is shown and the dialog closes
					// without launching anything.
					if (tranmap1 == null) {
						Toast.makeText(getActivity(), "\u8f6c\u53d1\u7684\u72b6\u6001\u5df2\u88ab\u5220\u9664!", Toast.LENGTH_LONG).show();
						dismiss();
						return;
					}

					// isTran is sent as the string "true" or "false", not a boolean, so the
					// receiver must read it as a string extra.
					tranIntent.putExtra("isTran", "true"); // 当传递数据的时候，表示是转发
					tranIntent.putExtra("atId",
							(String) userInforList.get(itemPosition).get("_id"));
					tranIntent.putExtra("atName",
							(String) userInforList.get(itemPosition).get("name"));
					tranIntent.putExtra("inforId", (String) list.get(itemPosition).get("BYID"));

					tranIntent
							.putExtra("prText", (String) list.get(itemPosition).get("TEXT"));
					tranIntent
							.putExtra("tranText", "" + (String) list.get(itemPosition).get("TEXT"));
					tranIntent.putExtra("text", (String) tranmap1.get("TEXT"));
					tranIntent.putExtra("byName", (String) tranmap1.get("USER_NAME"));

					// ATMAPPING is wrapped in SerializableMap so the raw map can travel in a
					// Bundle. Both branches attach it under atMap.
					SerializableMap tmpmap = new SerializableMap();
					Bundle bundle = new Bundle();
					tmpmap.setMap((Map) list.get(itemPosition).get("ATMAPPING"));
					bundle.putSerializable("atMap", tmpmap);// 将bundle添加到intent中
					tranIntent.putExtras(bundle);

					// IMG entries may be maps holding a URL key or plain URL strings, and both are
					// collected into IMGList, but only the first URL is sent. Example: [{URL: a},
					// b] gives IMGList [a, b] and url a. A missing or empty list sends the marker
					// noUrl instead.
					if (tranmap1.get("IMG") != null && ((List) tranmap1.get("IMG")).size() != 0) {
						List<String> IMGList = new ArrayList<String>();
						for (int i = 0; i < ((List) tranmap1.get("IMG")).size(); i++) {

							if (((List) tranmap1.get("IMG")).get(i) instanceof Map) {
								System.out.println("-------->TRANURLTEST:"
										+ ((Map) ((List) tranmap1.get("IMG")).get(i)).get("URL"));

								IMGList.add((String) ((Map) ((List) tranmap1.get("IMG")).get(i)).get("URL"));

							} else {
								IMGList.add((String) ((List) tranmap1.get("IMG")).get(i));
							}
						}
						tranIntent.putExtra("url", IMGList.get(0));
					} else {
						tranIntent.putExtra("url", "noUrl");

					}
				} else { // 不是转发

					// For an original post, the item's own author from userInforList becomes
					// byName, and tranText is a single space.
					tranIntent.putExtra("isTran", "false"); // 不是转发的情况
					tranIntent.putExtra("atId",
							(String) userInforList.get(itemPosition).get("_id"));
					tranIntent.putExtra("atName",
							(String) userInforList.get(itemPosition).get("name"));
					tranIntent.putExtra("inforId", inforId);
					tranIntent.putExtra("tranText", " ");
					tranIntent.putExtra("text", (String) list.get(itemPosition).get("TEXT"));
					tranIntent
							.putExtra("byName", (String) userInforList.get(itemPosition).get("name"));

					SerializableMap tmpmap = new SerializableMap();
					Bundle bundle = new Bundle();
					tmpmap.setMap((Map) list.get(itemPosition).get("ATMAPPING"));
					bundle.putSerializable("atMap", tmpmap);// 将bundle添加到intent中
					tranIntent.putExtras(bundle);
					// Same image handling as the forward branch, but it reads the item's own IMG
					// list.
					if (list.get(itemPosition).get("IMG") != null
							&& ((List) list.get(itemPosition).get("IMG")).size() != 0) {
						List<String> IMGList = new ArrayList<String>();
						for (int i = 0; i < ((List) list.get(itemPosition).get("IMG")).size(); i++) {

							if (((List) list.get(itemPosition).get("IMG")).get(i) instanceof Map) {
								System.out
										.println("-------->TRANURLTEST:"
												+ ((Map) ((List) list.get(itemPosition).get("IMG")).get(i))
														.get("URL"));

								IMGList.add((String) ((Map) ((List) list.get(itemPosition).get("IMG")).get(i))
										.get("URL"));

							} else {
								IMGList.add((String) ((List) list.get(itemPosition).get("IMG")).get(i));
							}
						}

						tranIntent.putExtra("url", IMGList.get(0));
					} else {
						tranIntent.putExtra("url", "noUrl");
					}
				}

				// TYPE 1 marks an event. Its EVENTINFO map must then hold DATE as a Long of epoch
				// milliseconds and TYPE as an Integer, or the casts throw.
				if (((Integer) list.get(itemPosition).get("TYPE")).intValue() == 1) { // 如果是活动的转发情况下
					// 传递是活动的boolean参数
					tranIntent.putExtra("isActivity", true);

					// 以下传递活动的变量值
					// 活动时间
					long activityDate = (Long) ((Map) list.get(itemPosition).get("EVENTINFO")).get("DATE");
					Date date1 = new Date(activityDate);
					// The pattern formats in the device's default time zone, so 0L becomes
					// 1970-01-01 00:00 only where that zone is UTC.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					String activityDateString = sdf.format(date1);
					tranIntent.putExtra("activityDate", activityDateString);

					tranIntent.putExtra(
							"activityType",
							((Integer) ((Map) list.get(itemPosition).get("EVENTINFO")).get("TYPE"))
									.intValue());
				} else {
					tranIntent.putExtra("isActivity", false);
				}

				tranIntent.putExtra("fromWho", FROM_WHO);

				tranIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(tranIntent);
			}
		});

		chatButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到转发之后的聊天界面
				Intent launchIntent = new Intent(getActivity(), Tran2ChatActivity.class);

				System.out.println("------->inforTranSelectposition:" + itemPosition);

				// The lists are cast to Serializable, so their runtime types must be serializable.
				// The chat screen gets both whole lists and picks the item itself from position.
				launchIntent.putExtra("list", (Serializable) list);
				launchIntent.putExtra("userList", (Serializable) userInforList);
				launchIntent.putExtra("position", itemPosition);
				startActivity(launchIntent);
			}
		});

		return view;
	}

	public void back(View v) {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

	}

	// 定义接口，返回给发资讯页面目的资讯团体名信息
	public interface NewGroupInputListener {
		public void NewGroupInputComplete(String groupName, String groupId);
	}

}
