/*
 * Click listener that opens ActivitiesDetailActivity for the event whose "_id" is in the given
 * map, passing it as "activitiesId". A missing map or id shows a toast instead.
 */
package com.weltefen.activity.mine.message;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.weltefen.activity.activities.ActivitiesDetailActivity;

import java.util.Map;

class MonClickToActivity implements View.OnClickListener {

	Map<String, Object> value = null;
	Context context;

	public MonClickToActivity(Context context, Map<String, Object> value) {
		this.value = value;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (value != null && value.get("_id") != null) {
			Intent intent = new Intent(context, ActivitiesDetailActivity.class);
			intent.putExtra("activitiesId", value.get("_id").toString());
			// The flag lets startActivity work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "该活动已经发往了外太空。。。", Toast.LENGTH_SHORT).show();
		}
	}

}
