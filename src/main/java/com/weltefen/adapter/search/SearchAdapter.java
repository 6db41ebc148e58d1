/*
 * Renders search results of four kinds (activities, groups, IG entries and people) in one row
 * layout, switching which image view shows and which map keys fill the texts. setData supplies the
 * rows and the kind flags; until it is called, getCount reports zero. Each row is a map read by
 * fixed keys such as _id, NAME, TIME or members. getView fills a recycled ViewHolder, and a tap on
 * the row starts the detail screen for that kind, passing the id or, for groups, the whole map.
 */
package com.weltefen.adapter.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.activities.ActivitiesDetailActivity;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.group.DownloadImagesTask;
import com.weltefen.activity.group.MultiPhotoView;
import com.weltefen.activity.group.YstGroupDetailActivity;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseAdapter{
	
	private Context context;
	private List<Map<String, Object>> list;	
	private boolean isPeople;
	private boolean isIG;
	private boolean isGroup;
	private boolean isActivities;
	
	/**
	 * Scratch values set by the kind branch in getView and then written into the row's views.
	 */
	private String id,name, icon, about,college;
	
	/**
	 * Views of one inflated search_item row, kept as the row's tag so recycled rows skip
	 * findViewById; the layout holds the views for every kind, and getView toggles their
	 * visibility.
	 */
	private static class ViewHolder{
		CircularImage iconImage;
		TextView nameTextView;
		TextView aboutTextView;
		TextView collegeTextView;
		
		RelativeLayout itemRel;
		
		MultiPhotoView groupImage;
		ImageView IGImage;
		
		RelativeLayout timeRel;
		TextView dateTextView;
		TextView timeTextView;
		
	}
	
	/**
	 * Holder of the row being bound; reassigned on every getView call.
	 */
	ViewHolder holder;
	
	public SearchAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Only the first true flag counts, checked in the order activities, group, IG, people; the
	 * context given here replaces the one from the constructor.
	 */
	public void setData(Context context, List<Map<String, Object>> list, boolean isPeople, boolean isIG, boolean isGroup, boolean isActivities){
		this.isPeople = isPeople;
		this.isIG = isIG;
		this.isGroup = isGroup;
		this.isActivities = isActivities;
		
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
			//公用
			holder.iconImage  = (CircularImage) convertView.findViewById(R.id.search_item_cover_user_photo);
			
			holder.nameTextView = (TextView) convertView.findViewById(R.id.search_item_name);
			holder.aboutTextView = (TextView) convertView.findViewById(R.id.search_item_about);
			holder.collegeTextView = (TextView) convertView.findViewById(R.id.search_item_college);
			holder.itemRel = (RelativeLayout) convertView.findViewById(R.id.search_item_rel);
			
			//群
			holder.groupImage = (MultiPhotoView) convertView.findViewById(R.id.search_item_cover_group_photo);
			
			//IG
			holder.IGImage = (ImageView) convertView.findViewById(R.id.search_item_cover_ig_photo);
					
			//活动
			holder.timeRel = (RelativeLayout) convertView.findViewById(R.id.search_item_time_rel);
			holder.dateTextView = (TextView) convertView.findViewById(R.id.search_item_date);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.search_item_time);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		
System.out.println("-------->SearchAdapterlist:" + list);
		
		// Each branch hides the image views its kind doesn't use, since a recycled row may come
		// from another kind.
		if(isActivities){
			
			id = (String) list.get(position).get("_id");
			name = (String) list.get(position).get("TITLE");
			about = (String) list.get(position).get("LOCATION");
			
			holder.collegeTextView.setVisibility(View.GONE);
			holder.iconImage.setVisibility(View.INVISIBLE);
			holder.groupImage .setVisibility(View.INVISIBLE);
			
			holder.timeRel.setVisibility(View.VISIBLE);
			// TIME is a nested map; the month and day come from characters 4–5 and 6–7 of
			// STARTDATE, and the hour and minute from characters 0–1 and 2–3 of STARTTIME, so a
			// STARTTIME of 0930 shows "09 : 30".
			Map<String, Object> timeMap=(Map<String, Object>) list.get(position).get("TIME");
			
			int timeType=(Integer) timeMap.get("TYPE");
			String startDate=(String) timeMap.get("STARTDATE");					
			String startMonth=startDate.substring(4, 6);
			String startDay=startDate.substring(6,8);					
			String endDate=(String) timeMap.get("ENDDATE");
			
			String startTime=(String) timeMap.get("STARTTIME");					
			String startHour=startTime.substring(0, 2);
			String startMin=startTime.substring(2, 4);
			String endTime=(String) timeMap.get("ENDTIME");
			
			// TYPE 0 and TYPE 1 produce the same date and time text; any other type lists weekdays
			// instead of a time.
			if(timeType==0){
				holder.dateTextView.setText(startMonth+"月"+startDay+"日");
				holder.timeTextView.setText(startHour+" : "+startMin);							
			}else if(timeType==1){					
				holder.dateTextView.setText(startMonth+"月"+startDay+"日");
				holder.timeTextView.setText(startHour+" : "+startMin);						
			}else{
				@SuppressWarnings("unchecked")
				List<Integer> week=(List<Integer>) timeMap.get("COUNT");
				String inforString="";
				String sum="";
				for (Integer infor : week) {
					if(infor==0){
						inforString="日";
					}else if(infor==1){
						inforString="一";
					}else if(infor==2){
						inforString="二";
					}else if(infor==3){
						inforString="三";
					}else if(infor==4){
						inforString="四";
					}else if(infor==5){
						inforString="五";
					}else if(infor==6){
						inforString="六";
					}
					String weekNum=inforString+",";						
					sum=sum+weekNum;								
				}	
				holder.dateTextView.setText(startMonth+"月"+startDay+"日");
				holder.timeTextView.setText("每周 "+sum);
			}
			
		}else if(isGroup){
			id = (String) list.get(position).get("_id");
			holder.iconImage.setVisibility(View.GONE);
			holder.groupImage .setVisibility(View.VISIBLE);
			name = (String) list.get(position).get("groupname");
			about = (String) list.get(position).get("desc");
			holder.collegeTextView.setVisibility(View.GONE);
			
			// Anonymous groups get a fixed icon instead of member faces.
			boolean isrealname=(Boolean) list.get(position).get("isrealname");
			if(!isrealname){
				holder.groupImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_anonymous_chatlist));
			}else {
						
				List<Map<String, Object>> maps=(List<Map<String, Object>>) list.get(position).get("members");
				if(maps==null || maps.size()<=0){
				}else {
					// Only the first six members' ICON values are converted through
					// urlUtils.isHttp, and DownloadImagesTask loads them together into the
					// MultiPhotoView.
					String [] urls=new String[maps.size()];
					int number;
					if(maps.size()>6){
						number=6;
					}else {
						number=maps.size();
					}
					for (int i = 0; i <number; i++) {
						 urls[i] = urlUtils.isHttp(maps.get(i).get("ICON").toString(),70,70,90);
					}
					DownloadImagesTask task=new DownloadImagesTask(context, holder.groupImage, true);
					task.execute(urls);				
				}
			}
					
			RelativeLayout.LayoutParams nameRelLayoutParams = (RelativeLayout.LayoutParams) holder.nameTextView.getLayoutParams();
			// addRule replaces any earlier RIGHT_OF anchor, so a reused row that last showed an IG
			// entry is re-anchored to the group picture.
			nameRelLayoutParams.addRule(RelativeLayout.RIGHT_OF, holder.groupImage.getId());
			holder.nameTextView.setLayoutParams(nameRelLayoutParams);			
			RelativeLayout.LayoutParams aboutRelLayoutParams = (RelativeLayout.LayoutParams) holder.aboutTextView.getLayoutParams();
			aboutRelLayoutParams.addRule(RelativeLayout.RIGHT_OF, holder.groupImage.getId());
			holder.aboutTextView.setLayoutParams(aboutRelLayoutParams);
			
		}else if(isIG){
			// IG rows show the square IGImage and hide both other image views.
			holder.IGImage.setVisibility(View.VISIBLE);
			holder.groupImage.setVisibility(View.GONE);
			holder.iconImage.setVisibility(View.GONE);
			
			id = (String) list.get(position).get("_id");
			icon = (String) list.get(position).get("ICON");
			name = (String) list.get(position).get("NAME");
			about = (String) list.get(position).get("SCHOOL");
			college= (String) list.get(position).get("COLLEGE");
			
			holder.collegeTextView.setVisibility(View.VISIBLE);
			
			// The IG icon is loaded into IGImage here.
			if(icon!=null && !icon.equals("")){
				icon = urlUtils.isHttp(icon,70,70,90);
				XOImageLoader.getInstance().load(icon, holder.IGImage);
			}
			
			RelativeLayout.LayoutParams nameRelLayoutParams = (RelativeLayout.LayoutParams) holder.nameTextView.getLayoutParams();
			nameRelLayoutParams.addRule(RelativeLayout.RIGHT_OF, holder.IGImage.getId());
			holder.nameTextView.setLayoutParams(nameRelLayoutParams);
			
			RelativeLayout.LayoutParams aboutRelLayoutParams = (RelativeLayout.LayoutParams) holder.aboutTextView.getLayoutParams();
			aboutRelLayoutParams.addRule(RelativeLayout.RIGHT_OF, holder.IGImage.getId());
			holder.aboutTextView.setLayoutParams(aboutRelLayoutParams);
			
		}else if(isPeople){
			id = (String) list.get(position).get("_id");
			icon = (String) list.get(position).get("ICON");
			name = (String) list.get(position).get("NAME");
			about = (String) list.get(position).get("SCHOOL");
			college= (String) list.get(position).get("COLLEGE");
			
			holder.collegeTextView.setVisibility(View.VISIBLE);
			
		}
		
		// Skips loading when the icon is null or empty, and an image already set on the view is
		// cleared.
		if(icon!=null && !icon.equals("")){
			icon = urlUtils.isHttp(icon,70,70,90);
			XOImageLoader.getInstance().load(icon, holder.iconImage);
		}else{
			holder.iconImage.setImageDrawable(null);
		}
		// The texts are set last for every kind; the college line stays hidden for activities and
		// groups.
		holder.nameTextView.setText(name);
		holder.aboutTextView.setText(about);
		
		holder.collegeTextView.setText(college);
		
		// A new listener on each bind captures this position, so a tap on a recycled row opens the
		// item it shows now.
		holder.itemRel.setOnClickListener(new View.OnClickListener() {
			
			Intent intent = null;
			
			@Override
			public void onClick(View arg0) {
				
				if(isActivities){					
					intent =new Intent(context,ActivitiesDetailActivity.class);	
					intent.putExtra("activitiesId", (String)list.get(position).get("_id"));					
				
				}else if(isGroup){					
				    intent =new Intent(context,YstGroupDetailActivity.class);
					intent.putExtra("fromWho", "search");
					// The row map is passed whole, so the group screen gets every field, not just
					// the id.
					intent.putExtra("maps", (Serializable) list.get(position));
				
				}else if(isIG){					
					intent =new Intent(context,IGDetailActivity.class);	
					intent.putExtra("IGId", (String)list.get(position).get("_id"));					
				
				}else if(isPeople){					
					intent =new Intent(context,PersonalDetailActivity.class);
					intent.putExtra("userId", (String)list.get(position).get("_id"));		
				}
				
				// NEW_TASK lets startActivity work when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
