/*
 * Click listener for a message row that opens InforDetailActivity for the status held in its map,
 * turning that map's fields into intent extras. It sends the id, a distance text, a formatted
 * creation date, like and comment counts, and event details when TYPE is 1. For a forwarded status
 * (BYID set), it also sends the linked state's author, text, images and event details. A missing
 * map or "_id" shows a toast instead.
 */
package com.weltefen.activity.mine.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.locationtext.locationTextUtils;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MonClick implements View.OnClickListener {

	Map<String, Object> value = null;
	Context context;

	public MonClick(Context context, Map<String, Object> value) {
		this.value = value;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (value != null && value.get("_id") != null) {
			Intent intent = new Intent(context, InforDetailActivity.class);
			intent.putExtra("inforId", value.get("_id").toString());
			String locationString = null;
			// A numeric DISTANCE is formatted into text; a String or missing value sends an empty
			// string.
			if (value.get("DISTANCE") != null && !(value.get("DISTANCE") instanceof String)) {
				double location = ((Number) value.get("DISTANCE")).doubleValue();
				locationString = locationTextUtils.locationText(location);
			} else {
				locationString = "";
			}
			// CREATEDATE must be a boxed Long here; an Integer or null value makes this cast
			// throw.
			long date = (Long) value.get("CREATEDATE");
			String dateString = CalendarUtils.getStandardDate(date);
			intent.putExtra("distance", locationString);
			intent.putExtra("date", dateString);
			// The like count is the size of the LIKE list. COMMITS is parsed from its string form,
			// so it may arrive as a number or as a string.
			intent.putExtra("likeText", ((List<Map<String, Object>>) value.get("LIKE")).size());
			intent.putExtra("commentText", Integer.parseInt(value.get("COMMITS").toString()));
			// TYPE 1 marks an event: its EVENTINFO DATE is formatted as yyyy-MM-dd HH:mm in the
			// device's default time zone.
			if (((Integer) value.get("TYPE")) == 1) {
				intent.putExtra("isActivity", true);
				long activityDate = (Long) ((Map<String, Object>) value.get("EVENTINFO"))
						.get("DATE");
				java.sql.Date date1 = new java.sql.Date(activityDate);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String activityDateString = sdf.format(date1);
				intent.putExtra("activityDate", activityDateString);
				intent.putExtra("activityType", ((Integer) ((Map<String, Object>) value.get("EVENTINFO"))
						.get("TYPE")).intValue());
			} else {
				intent.putExtra("isActivity", false);
			}
			// isTran is sent as the string "true" or "false", not as a boolean.
			if (value.get("BYID") == null) {
				intent.putExtra("isTran", "false");
			} else {
				Map<String, Object> tranmap1 = (Map<String, Object>) value.get("LINKEDSTATE");
				// The linked state was removed: a placeholder name and "noUrl" are sent.
				if (tranmap1 == null) {
					intent.putExtra("isTran", "true");
					intent.putExtra("byName", "此状态已经被删除");
					intent.putExtra("url", "noUrl");
				} else {
					intent.putExtra("byName", ((Map<String, Object>) value.get("LINKEDSTATE"))
							.get("USER_NAME").toString());
					intent.putExtra("isTran", "true");
					intent.putExtra("tranText", (String) tranmap1.get("TEXT"));
					// IMG entries may be maps carrying "URL" or plain URL strings; IMGList
					// collects the URL strings either way.
					if ((List<String>) tranmap1.get("IMG") != null
							&& ((List<String>) tranmap1.get("IMG")).size() != 0) {
						List<String> IMGList = new ArrayList<String>();
						for (int i = 0; i < ((List<Object>) tranmap1.get("IMG")).size(); i++) {
							if (((List<Object>) tranmap1.get("IMG")).get(i) instanceof java.util.Map) {
								IMGList.add((String) ((Map<String, String>) ((List<Object>) tranmap1.get("IMG"))
										.get(i)).get("URL"));
							} else {
								IMGList.add((String) ((List<Object>) tranmap1.get("IMG")).get(i));
							}

						}

						// If the first entry is a map, the raw list is sent instead of IMGList.
						// For example, [{URL:"a"}] sends the maps, while ["a","b"] sends
						// ["a","b"].
						if (((List<Object>) tranmap1.get("IMG")).size() != 0
								&& ((List<Object>) tranmap1.get("IMG")).get(0) instanceof Map) {
							intent.putExtra("url", (Serializable) (List<Object>) tranmap1.get("IMG"));
						} else {
							intent.putExtra("url", (Serializable) IMGList);
						}
					} else {
						intent.putExtra("url", "noUrl");
					}
					// The linked state's own event data is sent under separate ForTranDetail keys,
					// formatted the same way as above.
					if (((Integer) tranmap1.get("TYPE")).intValue() == 1) {
						intent.putExtra("isActivityForTranDetail", true);
						long activityDate = (Long) ((Map<String, Object>) tranmap1.get("EVENTINFO")).get("DATE");
						java.sql.Date date1 = new java.sql.Date(activityDate);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String activityDateString = sdf.format(date1);
						intent.putExtra("activityDateForTranDetail", activityDateString);
						intent.putExtra("activityTypeForTranDetail", ((Integer) ((Map<String, Object>) tranmap1
								.get("EVENTINFO")).get("TYPE")).intValue());
					} else {
						intent.putExtra("isActivityForTranDetail", false);
					}

				}
			}
			// The flag lets startActivity work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "该状态已经被删除", Toast.LENGTH_SHORT).show();
		}
	}
}
