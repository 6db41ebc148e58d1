/*
 * Backs a list of the user's notifications, one map per row, choosing each row's look from its
 * funcId: comment, like, forward, mention, follow or activity comment. For rows tied to a status
 * or activity, getView first looks in the static messageContent cache under the row's stateId, or
 * eventId for activity comments. If the entry is missing it starts a request whose reply reaches
 * MHandler or ActivityHandler. The handler parses the JSON, caches it and fills the same
 * ViewHolder, so later calls to getView for that id draw from the cache without another request.
 */
package com.weltefen.activity.mine.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.group.DownloadImagesTask;
import com.weltefen.activity.group.MultiPhotoView;
import com.weltefen.controller.activities.ActivitiesController;
import com.weltefen.controller.status.InformationController;
import com.weltefen.utils.attext.AtTextUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.url.urlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 我的消息
 * 
 */
public class YstMessageAdapter extends BaseAdapter {
	/**
	 * Replaces the static messageContent and context, so creating any adapter empties the cache
	 * shared by every instance and handler.
	 */
	public YstMessageAdapter(Context context, List<Map<String, Object>> itemList, String transKey) {
		this.itemList = itemList;
		this.transKey = transKey;
		messageContent = new HashMap<String, Map<String, Object>>();
		YstMessageAdapter.context = context;
		viewCache = new HashMap<String, MultiPhotoView>();
	}

	/**
	 * Leaves itemList null, so getCount returns 0 until setItemList supplies rows.
	 */
	public YstMessageAdapter(Context context, String transKey) {
		viewCache = new HashMap<String, MultiPhotoView>();
		this.transKey = transKey;
		messageContent = new HashMap<String, Map<String, Object>>();
		this.context = context;
	}

	/**
	 * Overwritten by every getView call; handlers keep their own reference to the holder that was
	 * current when their request started.
	 */
	ViewHolder holder;
	List<Map<String, Object>> itemList = null;
	String transKey;
	/**
	 * Keyed by stateId or eventId and holding the parsed reply maps. It is static because the
	 * static handler classes write to it, and it is read on the main thread in getView.
	 */
	static Map<String, Map<String, Object>> messageContent = null;//状态缓存
	/**
	 * Static so MHandler and ActivityHandler can build click listeners without an adapter
	 * instance; it is reassigned by each constructor.
	 */
	static Context context;
	Map<String, ViewGroup> mapView = null;

	/**
	 * Passed to DownloadImagesTask for the avatar loads, so bitmaps can be reused across rows.
	 */
	Map<String, MultiPhotoView> viewCache = null;

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int pos) {
		return itemList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view is ignored, and a fresh row is inflated on every call. A pending
		// request therefore always writes to the views built for its own call.
		View convertView = LayoutInflater.from(context).inflate(R.layout.mime_message_list_item, null);
		holder = new ViewHolder();
		holder.layout = (LinearLayout) convertView.findViewById(R.id.message_item);
		holder.head = (MultiPhotoView) convertView.findViewById(R.id.message_head_image);
		holder.msgIcon = (ImageView) convertView.findViewById(R.id.message_type_icon);
		holder.msgFrom = (TextView) convertView.findViewById(R.id.message_from);
		holder.msgReview = (TextView) convertView.findViewById(R.id.message_review_content);
		holder.msgContent = (TextView) convertView.findViewById(R.id.message_text);
		holder.msgImage = (ImageView) convertView.findViewById(R.id.message_image);
		holder.msgTime = (TextView) convertView.findViewById(R.id.message_time);
		convertView.setTag(holder);
		// Rows are maps; date must be a Long, since every branch that shows the time casts it to
		// one.
		final Map<String, Object> messageItem = itemList.get(position);
		if (messageItem.get("userIcon") != null) {
			holder.head.center = 1;
			// The avatar is requested at 70 by 70 with the value 90, and the task receives the
			// cache and the target view.
			DownloadImagesTask task = new DownloadImagesTask(context, viewCache, (String) messageItem.get("userIcon"), holder.head);
			task.execute(urlUtils.isHttp((String) messageItem.get("userIcon"), 70, 70, 90));
		}
		// A missing funcId leaves type at 0, which reaches the default branch and shows only the
		// inflated layout and any avatar. A funcId of 101 or "101" parses to 101, but a value such
		// as "101.0" would make parseInt throw.
		int type = 0;
		if (messageItem.get("funcId") != null) {
			type = Integer.parseInt(messageItem.get("funcId").toString());
		}
		System.out.println("types  " + type);
		// Cases 100 and 301 hide this icon again; the other cases give it a background.
		holder.msgIcon.setVisibility(View.VISIBLE);
		// Activity comments are cached and fetched by eventId, and all other types by stateId. A
		// 301 row and a status row with the same id string would therefore share a cache entry.
		String newstateId =(String) messageItem.get("stateId");
		if(type==301){
			newstateId = (String) messageItem.get("eventId");
		}
		final Map<String, Object> map = messageContent.get(newstateId);
		Map<String, Object> atmapping = (Map<String, Object>) messageItem.get("atmapping");

		System.out.println("atMapping   " + atmapping);
		// Cases 100 to 103 share one pattern: a cached map is drawn directly, otherwise
		// InformationController is asked with an MHandler for this holder and key. They differ
		// only in the icon and the review line.
		switch (type) {
		case 100://评论

			// The row's own content goes into msgReview, with mentions styled through atmapping
			// when present.
			if (atmapping != null) {
				AtTextUtils.setText(atmapping, messageItem.get("content").toString(), holder.msgReview);
			} else {
				holder.msgReview.setText((String) messageItem.get("content"));
			}

			holder.msgIcon.setVisibility(View.GONE);
			if (map != null) {
				holder.layout.setOnClickListener(new MonClick(context, map));
				// IMG decides the preview: a non-empty list shows the first image and hides the
				// text, otherwise TEXT is shown.
				List<Map<String, Object>> imgs = (List<Map<String, Object>>) map.get("IMG");
				if (imgs != null && imgs.size() > 0) {
					holder.msgImage.setVisibility(View.VISIBLE);
					holder.msgContent.setVisibility(View.GONE);
					// Both size tests load the first image, so a single image and several images
					// look the same.
					if (imgs.size() == 1) {
						XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
					}
					if (imgs.size() > 1) {
						XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
					}
				} else {
					holder.msgImage.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					if (map.get("TEXT") != null) {
						Map<String, Object> atmappings = (Map<String, Object>) map.get("ATMAPPING");
						if (atmappings != null) {
							AtTextUtils.setText(atmappings, map.get("TEXT").toString(), holder.msgContent);
						} else {
							holder.msgContent.setText(map.get("TEXT").toString());
						}
					}
				}
			} else {
				// The reply lands in MHandler, which caches it under newstateId so that the next
				// getView for this id takes the cached branch.
				InformationController.getInformationById(transKey, newstateId, new MHandler(holder, newstateId), 1);
			}
			holder.msgFrom.setText((String) messageItem.get("userName"));
			// getStandardDate receives the Long taken from date; a missing date throws a
			// NullPointerException here.
			holder.msgTime.setText(CalendarUtils.getStandardDate(((Long) messageItem.get("date")).longValue()));
			break;
		case 101://赞

			holder.msgIcon.setBackgroundResource(R.drawable.icon_like_filled);
			holder.msgReview.setText("为您点了赞");
			holder.msgReview.setBackgroundColor(context.getResources().getColor(R.color.white));
			// Equivalent to testing map, which was read from the same key above.
			if (messageContent.get(newstateId) != null) {
				holder.layout.setOnClickListener(new MonClick(context, map));
				List<Map<String, Object>> imgs = (List<Map<String, Object>>) map.get("IMG");
				if (imgs != null && imgs.size() > 0) {
					holder.msgImage.setVisibility(View.VISIBLE);
					holder.msgContent.setVisibility(View.GONE);
					if (imgs.size() == 1) {
						Map<String, Object> img = (Map<String, Object>) imgs.get(0);

						XOImageLoader.getInstance().load(urlUtils.isHttp(img.get("URL").toString()), holder.msgImage);
					}
					if (imgs.size() > 1) {
						XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
					}
				} else {
					holder.msgImage.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					if (map.get("TEXT") != null) {
						Map<String, Object> atmappings = (Map<String, Object>) map.get("ATMAPPING");
						if (atmappings != null) {
							AtTextUtils.setText(atmappings, map.get("TEXT").toString(), holder.msgContent);
						} else {
							holder.msgContent.setText(map.get("TEXT").toString());
						}
					}
				}
			} else {
				InformationController.getInformationById(transKey, newstateId, new MHandler(holder, newstateId), 1);
			}
			holder.msgFrom.setText((String) messageItem.get("userName"));
			holder.msgTime.setText(CalendarUtils.getStandardDate(((Long) messageItem.get("date")).longValue()));
			break;
		case 102://转发

			holder.msgIcon.setBackgroundResource(R.drawable.icon_transmit);
			holder.msgReview.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.msgReview.setText("转发了您的状态");
			if (messageContent.get(newstateId) != null) {
				holder.layout.setOnClickListener(new MonClick(context, map));
				List<Map<String, Object>> imgs = (List<Map<String, Object>>) map.get("IMG");
				if (imgs != null && imgs.size() > 0) {
					holder.msgImage.setVisibility(View.VISIBLE);
					holder.msgContent.setVisibility(View.GONE);
					if (imgs.size() == 1) {
						Map<String, Object> img = (Map<String, Object>) imgs.get(0);

						XOImageLoader.getInstance().load(urlUtils.isHttp(img.get("URL").toString()), holder.msgImage);
					}
					if (imgs.size() > 1) {
						XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
					}
				} else {
					holder.msgImage.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					if (map.get("TEXT") != null) {
						Map<String, Object> atmappings = (Map<String, Object>) map.get("ATMAPPING");
						if (atmappings != null) {
							AtTextUtils.setText(atmappings, map.get("TEXT").toString(), holder.msgContent);
						} else {
							holder.msgContent.setText(map.get("TEXT").toString());
						}
					}
				}
			} else {

				InformationController.getInformationById(transKey, newstateId, new MHandler(holder, newstateId), 1);
			}
			holder.msgFrom.setText((String) messageItem.get("userName"));
			holder.msgTime.setText(CalendarUtils.getStandardDate(((Long) messageItem.get("date")).longValue()));
			break;
		case 103://AT
			holder.msgIcon.setBackgroundResource(R.drawable.icon_at);
			// Mention rows have no review line, so the status text or image is the only body.
			holder.msgReview.setVisibility(View.GONE);
			if (messageContent.get(newstateId) != null) {
				holder.layout.setOnClickListener(new MonClick(context, map));
				List<Map<String, Object>> imgs = (List<Map<String, Object>>) map.get("IMG");
				if (imgs != null && imgs.size() > 0) {
					holder.msgImage.setVisibility(View.VISIBLE);
					holder.msgContent.setVisibility(View.GONE);
					if (imgs.size() == 1) {
						Map<String, Object> img = (Map<String, Object>) imgs.get(0);
						XOImageLoader.getInstance().load(urlUtils.isHttp(img.get("URL").toString()), holder.msgImage);
					}
					if (imgs.size() > 1) {
						XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
					}
				} else {
					holder.msgImage.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					if (map.get("TEXT") != null) {
						Map<String, Object> atmappings = (Map<String, Object>) map.get("ATMAPPING");
						System.out.println("赞的时候 " + atmappings);
						if (atmappings != null) {
							AtTextUtils.setText(atmappings, map.get("TEXT").toString(), holder.msgContent);
						} else {
							holder.msgContent.setText(map.get("TEXT").toString());
						}
					}
				}
			} else {
				InformationController.getInformationById(transKey, newstateId, new MHandler(holder, newstateId), 1);
			}
			holder.msgFrom.setText((String) messageItem.get("userName"));
			holder.msgTime.setText(CalendarUtils.getStandardDate(((Long) messageItem.get("date")).longValue()));
			break;
		// Follow notifications show no status, start no request and get no click listener.
		case 200://关注
			holder.msgIcon.setBackgroundResource(R.drawable.add_attention);
			holder.msgReview.setText("关注了您");
			holder.msgReview.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.msgFrom.setText((String) messageItem.get("userName"));
			holder.msgTime.setText(CalendarUtils.getStandardDate(((Long) messageItem.get("date")).longValue()));
			break;
		// The row's own comment text goes in msgReview, and the activity's COVER image is shown as
		// the preview.
		case 301://活动评论
			holder.msgIcon.setVisibility(View.GONE);
			if (atmapping != null) {
				AtTextUtils.setText(atmapping, messageItem.get("content").toString(), holder.msgReview);
			} else {
				holder.msgReview.setText((String) messageItem.get("content"));
			}
			if (map != null) {
				// Writes back the entry just read under the same key, leaving the cache unchanged.
				messageContent.put(newstateId, map);
				String cover = (String) map.get("COVER");
				holder.msgImage.setVisibility(View.VISIBLE);
				holder.msgContent.setVisibility(View.GONE);
				XOImageLoader.getInstance().load(urlUtils.isHttp(cover), holder.msgImage);
				holder.layout.setOnClickListener(new MonClickToActivity(context, map));
			} else {
				try {
					// The activity is requested by eventId with an ActivityHandler. A
					// JsonProcessingException is only printed, which leaves the row with no
					// preview or click listener.
					ActivitiesController.getIGActivities(context, newstateId, null, null, null, 1, null, new ActivityHandler(holder, newstateId), 1);
				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
			}
			holder.msgFrom.setText((String) messageItem.get("userName"));
			holder.msgTime.setText(CalendarUtils.getStandardDate(((Long) messageItem.get("date")).longValue()));
			break;
		default:

			break;
		}
		return convertView;
	}

	/**
	 * The first image's URL: IMG holds file ids, or maps with "URL".
	 */
	static String firstUrl(List<?> imgs) {
		// Entries may be maps carrying URL or plain values, whose own toString is used; an entry
		// map without URL would throw a NullPointerException.
		Object img = imgs.get(0);
		return img instanceof Map ? ((Map<?, ?>) img).get("URL").toString() : img.toString();
	}

	public List<Map<String, Object>> getItemList() {
		return itemList;
	}

	/**
	 * A refresh, or the first call, replaces the list. Otherwise the new rows are appended to the
	 * existing list object in place, so a list passed earlier by the caller grows too. Nothing
	 * here notifies the view of the change.
	 */
	public void setItemList(List<Map<String, Object>> itemList, boolean isReFresh) {

		if (this.itemList == null || isReFresh) {
			this.itemList = itemList;
		} else {
			this.itemList.addAll(itemList);
		}
	}

	/**
	 * Static, so it holds no adapter reference; it uses the static messageContent and context and
	 * the holder given at construction. getView only uses the holder and id constructor, and the
	 * other constructors leave stateId null.
	 */
	static class MHandler extends Handler {
		int position = 0;
		ViewHolder holder;
		String stateId;

		public MHandler(ViewHolder holder, String stateId) {
			this.holder = holder;
			this.stateId = stateId;
		}

		public MHandler(int position) {
			super();
			this.position = position;
		}

		public MHandler(ViewHolder holder) {
			super();
			this.holder = holder;
		}

		public MHandler(ViewHolder holder, int position) {
			super();
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void handleMessage(Message msg) {
			// A what of -1 ends handling with no change to the row.
			if (msg.what == -1) {
				return;
			}
			Bundle bundle = msg.getData();
			try {
				ObjectMapper mapper = new ObjectMapper();
				// Jackson reads the reply from the json key of the message bundle into a plain
				// map.
				Map<String, Object> map = mapper.readValue(bundle.getString("json"), Map.class);
				// Only a RETCODE of success is cached; any other code marks the status as deleted
				// in the row.
				if (map != null && "success".equals(map.get("RETCODE").toString())) {
					// Cached before drawing, so the next getView for this id skips the request
					// even when what is not 1.
					messageContent.put(stateId, map);
					holder.layout.setOnClickListener(new MonClick(context, map));
					// Only a message whose what is 1 fills the image or text; other values just
					// cache the reply and set the click listener.
					switch (msg.what) {
					case 1:
						List<Map<String, Object>> imgs = (List<Map<String, Object>>) map.get("IMG");
						if (imgs != null && imgs.size() > 0) {
							holder.msgImage.setVisibility(View.VISIBLE);
							holder.msgContent.setVisibility(View.GONE);
							if (imgs.size() == 1) {
								XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
							}
							if (imgs.size() > 1) {
								XOImageLoader.getInstance().load(urlUtils.isHttp(firstUrl(imgs)), holder.msgImage);
							}
						} else {
							holder.msgImage.setVisibility(View.GONE);
							holder.msgContent.setVisibility(View.VISIBLE);
							if (map.get("TEXT") != null) {
								Map<String, Object> atmapping = (Map<String, Object>) map.get("ATMAPPING");
								System.out.println("赞的时候 " + atmapping);
								if (atmapping != null) {
									AtTextUtils.setText(atmapping, map.get("TEXT").toString(), holder.msgContent);
								} else {
									holder.msgContent.setText(map.get("TEXT").toString());
								}
							}
						}
						holder.layout.setOnClickListener(new MonClick(context, map));
						break;
					default:
						break;
					}
				} else {
					// Hides the image and shows a fixed notice that the status was deleted.
					holder.msgImage.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					holder.msgContent.setText("此状态已经被删除");
				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Mirrors MHandler for activity comments: it caches the activity reply under the event id,
	 * shows its COVER and makes a click open the activity. Unlike MHandler, it draws the row for
	 * every what other than -1.
	 */
	static class ActivityHandler extends Handler {
		int position = 0;
		ViewHolder holder;
		String stateId;

		public ActivityHandler(ViewHolder holder, String stateId) {
			this.holder = holder;
			this.stateId = stateId;
		}

		public ActivityHandler(int position) {
			super();
			this.position = position;
		}

		public ActivityHandler(ViewHolder holder) {
			super();
			this.holder = holder;
		}

		public ActivityHandler(ViewHolder holder, int position) {
			super();
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				return;
			}
			Bundle bundle = msg.getData();
			Map<String, Object> maps = null;
			System.out.println("请求活动返回的结果   " + maps);
			try {
				ObjectMapper mapper = new ObjectMapper();
				// A parse failure is printed and leaves the row as getView left it, with no
				// preview and no click listener.
				maps = mapper.readValue(bundle.getString("json"), Map.class);
				if (maps != null && "success".equals(maps.get("RETCODE").toString())) {
					// Cached under the event id, which getView looks up for 301 rows on the next
					// bind.
					messageContent.put(stateId, maps);
					String cover = (String) maps.get("COVER");
					holder.msgImage.setVisibility(View.VISIBLE);
					holder.msgContent.setVisibility(View.GONE);
					XOImageLoader.getInstance().load(urlUtils.isHttp(cover), holder.msgImage);
					holder.layout.setOnClickListener(new MonClickToActivity(context, maps));
				} else {
					// Hides the image and shows a fixed notice that the activity was deleted.
					holder.msgImage.setVisibility(View.GONE);
					holder.msgContent.setVisibility(View.VISIBLE);
					holder.msgContent.setText("此活动已经被删除");

				}
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Non-static inner class, so each holder keeps a reference to its adapter; it simply groups
	 * the row's views for the handlers to update.
	 */
	class ViewHolder {
		LinearLayout layout;
		MultiPhotoView head;
		ImageView msgIcon;
		ImageView msgImage;
		TextView msgFrom;
		TextView msgReview;
		TextView msgContent;
		TextView msgTime;

	}
}
