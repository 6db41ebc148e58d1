/*
 * Shows an alphabetically grouped list of Content rows (name, college, school, avatar), with a
 * letter header only on the first row of each letter group. Tapping a row reads one feed entry
 * from inforList at the fixed itemPosition. It passes that entry's id, text, author, first image,
 * mention map and event data, along with the tapped user's id, to ChatActivity.sendInforCard, then
 * closes the host Activity. mContext must therefore be an Activity. Section lookup scans the list
 * for the first row whose letter starts with the requested character.
 */
package com.weltefen.adapter.tran2chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.circularicon.CircularImage;
import com.weltefen.widget.firstletter.Content;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Tran2ChatAdapter extends BaseAdapter implements SectionIndexer {

	
	
	/**
	 * Position returned by getPositionForSection for the '!' section, i.e. the top of the list.
	 */
	private static final int TRANCHAT = 0;
	private List<Content> list = null;
	private Context mContext;
	private SectionIndexer mIndexer;
	private boolean isIGManagePick;
	private boolean isIGChangeManagePick;
	/**
	 * Feed entries as key/value maps; only the entry at itemPosition is ever read, and only when a
	 * row is clicked.
	 */
	private List<Map<String, Object>> inforList;	
	/**
	 * Parallel to inforList: the "name" at itemPosition becomes the author name when the entry has
	 * no BYID.
	 */
	private List<Map<String, Object>> userInforList;	
	/**
	 * Index into both inforList and userInforList, fixed at construction and shared by every row's
	 * click handler.
	 */
	private int itemPosition;

	public Tran2ChatAdapter(Context mContext, List<Content> list,boolean isIGManagePick,boolean isIGChangeManagePick, List<Map<String, Object>> inforList,List<Map<String, Object>> userInforList, int itemPosition) {
		this.mContext = mContext;
		this.list = list;
		this.isIGManagePick = isIGManagePick;
		this.isIGChangeManagePick = isIGChangeManagePick;
		
		this.userInforList = userInforList;		
		
		this.inforList = inforList;
		this.itemPosition = itemPosition;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates a row only when none is recycled and caches its child views in the tag, so
		// reused rows skip findViewById.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.attention_list_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.college = (TextView) view.findViewById(R.id.attention_list_item_college);
			viewHolder.school = (TextView) view.findViewById(R.id.attention_list_item_school);
			viewHolder.icon = (CircularImage) view.findViewById(R.id.img);
			viewHolder.lin = (LinearLayout) view.findViewById(R.id.attention_list_item_lin);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Content mContent = list.get(position);
		// Both branches set visibility because rows are recycled; for letters A, A, B the header
		// shows at 0 and 2 and is hidden at 1.
		if (position == 0) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getLetter());
		} else {
			String lastCatalog = list.get(position - 1).getLetter();
			if (mContent.getLetter().equals(lastCatalog)) {
				viewHolder.tvLetter.setVisibility(View.GONE);
			} else {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getLetter());
			}
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.college.setText(this.list.get(position).getCollege());
		viewHolder.school.setText(this.list.get(position).getSchool());
		String url = this.list.get(position).getIcon();
		// A null or empty icon clears the image so a recycled row does not keep the previous
		// user's avatar.
		if (url != null && !url.equals("")) {
			url = urlUtils.isHttp(url, 70, 70, 90);
			XOImageLoader.getInstance().load(url, viewHolder.icon);
		} else {
			viewHolder.icon.setImageDrawable(null);
		}
		viewHolder.lin.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			
				
				
				
				// Uses the captured final position, so the id belongs to the row that was drawn.
				String userId = list.get(position).getUserId();
				
				String inforId = (String) inforList.get(itemPosition).get("_id");
				String text = "";
				Map<String, Object> ATMAPPING = null;
				String activityDate = "";
				int activityType = -1;

				String userName = "";
				String IMG = "";
				
				
				// Read before the BYID check but used only in the BYID branch.
				Map<String, Object> tranmap1 = (Map<String, Object>) inforList.get(itemPosition).get("LINKEDSTATE");
				// With BYID present, the id, text and author come from the LINKEDSTATE map,
				// replacing the inforId read above.
				if(inforList.get(itemPosition).get("BYID")!=null){
					
					inforId = (String) tranmap1.get("_id");
					text = (String) tranmap1.get("TEXT");
					userName = (String) tranmap1.get("USER_NAME");
					IMG = "";
					ATMAPPING = (Map<String, Object>) inforList.get(itemPosition).get("ATMAPPING");
					
					// IMG items may be maps holding a "URL" or plain strings; all are collected
					// but only the first is sent, and "noUrl" is sent when IMG is absent or empty.
					if(tranmap1.get("IMG")!=null){
						if(((List<Object>) tranmap1.get("IMG")).size()!=0){
							List<String> IMGList = new ArrayList<String>();
							for(int i=0;i<((List<Object>) tranmap1.get("IMG")).size();i++){
								
								
								if(((List<Object>) tranmap1.get("IMG")).get(i) instanceof Map){
									System.out.println("-------->TRANURLTEST:"+((Map<String,Object>)((List<Object>) tranmap1.get("IMG")).get(i)).get("URL"));
									IMGList.add((String) ((Map<String,Object>)((List<Object>) tranmap1.get("IMG")).get(i)).get("URL"));
								}else{
									IMGList.add((String) ((List<Object>) tranmap1.get("IMG")).get(i));
								}
							}
							
							IMG = IMGList.get(0);
						}else{
							IMG = "noUrl";
						}
					}else{
						IMG = "noUrl";
					}
					
					
					
					
				}else{
					// Without BYID, the author name comes from userInforList at the same
					// itemPosition, and the text and images come from the entry itself.
					userName = (String) userInforList.get(itemPosition).get("name");
					text = (String) inforList.get(itemPosition).get("TEXT");
					ATMAPPING = (Map<String, Object>) inforList.get(itemPosition).get("ATMAPPING");
					if(inforList.get(itemPosition).get("IMG")!=null){
						if(((List<Object>) inforList.get(itemPosition).get("IMG")).size()!=0){
							List<String> IMGList = new ArrayList<String>();
							for(int i=0;i<((List<Object>) inforList.get(itemPosition).get("IMG")).size();i++){
								
								if(((List<Object>) inforList.get(itemPosition).get("IMG")).get(i) instanceof Map){
									System.out.println("-------->TRANURLTEST:"+((Map<String,Object>)((List<Object>) inforList.get(itemPosition).get("IMG")).get(i)).get("URL"));
									IMGList.add((String) ((Map<String,Object>)((List<Object>) inforList.get(itemPosition).get("IMG")).get(i)).get("URL"));
								}else{
									IMGList.add((String) ((List<Object>) inforList.get(itemPosition).get("IMG")).get(i));
								}
								
							}
							IMG = IMGList.get(0);
						}else{
							IMG = "noUrl";
						}
					}else{
						IMG = "noUrl";
					}
				}
				
				
				boolean isActivity = false;
				// TYPE 1 marks an event: EVENTINFO.DATE is epoch milliseconds formatted in the
				// device time zone, so 0 in UTC gives "1970-01-01 00:00". Otherwise activityDate
				// stays "" and activityType stays -1.
				if((Integer)inforList.get(itemPosition).get("TYPE")==1){
					isActivity = true;
					long dateTime = (long) ((Map<String, Object>) inforList.get(itemPosition).get("EVENTINFO")).get("DATE");
					Date date = new Date(dateTime);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					activityDate = sdf.format(date);
					activityType = (int) ((Map<String, Object>) inforList.get(itemPosition).get("EVENTINFO")).get("TYPE");
				}
				ChatActivity caActivity=new ChatActivity();
				// The whole inforList and itemPosition are passed as well as the extracted fields,
				// and the host Activity is finished right after.
				caActivity.sendInforCard(mContext, userId, inforId, text, userName, IMG, ATMAPPING, isActivity,activityDate,activityType, inforList, itemPosition);
				((Activity)mContext).finish();
				
			}
			
		});
		
		return view;

	}

	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView college;
		TextView school;
		CircularImage icon;
		LinearLayout lin;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Returns one past the index of the first row whose letter's uppercased first character
	 * matches. For letters A, B, B, section 'B' gives 2, and it gives -1 when nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section == '!')
			return TRANCHAT;
		for (int i = 0; i < getCount(); i++) {
			Content mContent = list.get(i);
			String l = mContent.getLetter();
			// Each row's letter must be non-empty, or charAt(0) throws.
			char firstChar = l.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Every position maps to section 0, and getSections supplies no section objects.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
