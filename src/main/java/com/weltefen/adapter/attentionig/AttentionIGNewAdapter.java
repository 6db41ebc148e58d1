/*
 * Shows the followed IG entries as rows of name, college, follower count and cover image. Each
 * entry is a map with NAME, COLLEGE, BACKGROUND, ATTENTION and _id keys. Tapping a row's frame
 * opens IGDetailActivity for that entry's _id. setData always replaces the list and never appends.
 */
package com.weltefen.adapter.attentionig;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.url.urlUtils;

import java.util.List;
import java.util.Map;

//我的关注的IG
public class AttentionIGNewAdapter extends BaseAdapter{
	private List<Map<String, Object>> list;
	private Context context;
	ViewHolder holder;
	private Handler  mainHandler;
	private String transKey=PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();
	private String IGId;
	/**
	 * The caller's list is stored as is. A null list makes getCount return 0.
	 */
	public void setData(Context context, List<Map<String, Object>> map) {
		this.context = context;
		this.list=map;
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attention_ig_item, null);
			holder.cover = (ImageView)convertView.findViewById(R.id.attention_ig_img);
			holder.name = (TextView) convertView.findViewById(R.id.attention_ig_name);
			holder.college = (TextView) convertView.findViewById(R.id.attention_ig_college);
			holder.attention_num = (TextView)convertView.findViewById(R.id.attention_ig_attention_num);
			holder.attentionFrame=(FrameLayout)convertView.findViewById(R.id.attention_ig_fr);
			convertView.findViewById(R.id.attention_ig_fr);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		String IGName= (String) list.get(position).get("NAME");
		String IGcollege= (String)list.get(position).get("COLLEGE");
		String IGCover= (String)list.get(position).get("BACKGROUND");
		// The follower count is the size of the ATTENTION list. A missing or empty list counts as
		// 0, for example three IDs give "3" followed by the fixed label.
		List<String> attentionNum= (List<String>)list.get(position).get("ATTENTION");
		int attention_num=0;
		if(attentionNum==null||attentionNum.size()==0){
			attention_num=0;
		}else{
			attention_num=attentionNum.size();
		}
		//set_text;
		holder.name.setText(IGName);
		holder.college.setText(IGcollege);
		holder.attention_num.setText(attention_num+" 人关注");
		// A null or empty BACKGROUND falls back to the bundled ig_zone_bg drawable. Otherwise the
		// URL is rewritten by urlUtils.isHttp with 500, 500, 90 before loading, and setting the
		// image on both paths overwrites whatever a recycled row showed.
		if(IGCover==null||IGCover.equals(""))
		{
			holder.cover.setImageDrawable(context.getResources().getDrawable(R.drawable.ig_zone_bg));
		}
		else{
			IGCover=urlUtils.isHttp(IGCover, 500, 500, 90);//裁剪
			XOImageLoader.getInstance().load(IGCover, holder.cover);
		}
		// A new listener is attached on every bind, which replaces the one a recycled row carried.
		// The _id is read when the tap happens, so it comes from whatever entry is at the captured
		// position then.
		holder.attentionFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String IGId=(String)list.get(position).get("_id");
				Intent intent = new Intent(context,IGDetailActivity.class);
			    intent.putExtra("IGId",IGId);
			    context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	private static class ViewHolder {
		TextView name,college,attention_num;
		ImageView cover;
		FrameLayout attentionFrame;
	}
}
