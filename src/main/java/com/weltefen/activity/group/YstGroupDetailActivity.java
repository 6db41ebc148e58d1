/*
 * Shows a group's details, passed in as a serializable "maps" extra: name, description, distance,
 * member count and up to six member icons, plus a button that joins the group and opens its chat.
 * For real-name groups, each of the first six members with an "ICON" entry gets its own
 * DownloadImagesTask, which sets the downloaded image as that ImageView's background. For other
 * groups all six image views are simply made visible. Joining runs on a worker thread and then
 * returns to the UI thread to start ChatActivity with chatType 2 and the group's "_id".
 */
package com.weltefen.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.utils.url.urlUtils;

import java.util.List;
import java.util.Map;

public class YstGroupDetailActivity extends Activity{
	private TextView name;
	private TextView intro;
	private TextView distance;
	private TextView num;
	/**
	 * Six slots match the member_image_1 to member_image_6 views and the six-icon cap applied
	 * below.
	 */
	private ImageView[] images = new ImageView[6];
	private Button button;
	private Context context;
	Bitmap[] anymous= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_activity);
		
		Intent intent = getIntent();
		
		context = this;
		
		// One bitmap per anonymous icon drawable, converted through FileUtil.
		anymous = new Bitmap[6];
		anymous[0] = FileUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_anonymous1),context);
		anymous[1] = FileUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_anonymous2),context);
		anymous[2] = FileUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_anonymous3),context);
		anymous[3] = FileUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_anonymous4),context);
		anymous[4] = FileUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_anonymous5),context);
		anymous[5] = FileUtil.drawableToBitmap(context.getResources().getDrawable(R.drawable.icon_anonymous6),context);
		
		
		
		final Map<String, Object> maps = (Map<String, Object>) intent.getSerializableExtra("maps");
		name = (TextView) findViewById(R.id.group_d_name);
		intro = (TextView) findViewById(R.id.group_d_intro);
		distance = (TextView) findViewById(R.id.group_distance);
		num = (TextView) findViewById(R.id.member_total);
		images[0] = (ImageView)findViewById(R.id.member_image_1);
		images[1] = (ImageView)findViewById(R.id.member_image_2);
		images[2] = (ImageView)findViewById(R.id.member_image_3);
		images[3] = (ImageView)findViewById(R.id.member_image_4);
		images[4] = (ImageView)findViewById(R.id.member_image_5);
		images[5] = (ImageView)findViewById(R.id.member_image_6);
		button = (Button) findViewById(R.id.group_add);
		
		
			
		if(maps!=null){
			if(maps.get("groupname") !=null){
				name.setText(maps.get("groupname").toString());
			}
			
			if(maps.get("desc") != null){
				intro.setText(maps.get("desc").toString());
			}
			
			if(maps.get("distance") != null){
				distance.setText(maps.get("distance").toString());
			}
			
			// Treated as a real-name group when "isrealname" is absent; when present it must hold
			// a Boolean for the cast to succeed.
			boolean isReal=true;
			if(maps.get("isrealname") != null){
				isReal=(Boolean) maps.get("isrealname");
			}
			
			
			if(maps.get("members") != null){
				List<Map<String, Object>> members = (List<Map<String, Object>>) maps.get("members");
				
				// Shows the full member count, not the count capped at six below.
				num.setText("\u5171 "+members.size()+"\u4eba");
				
				// Example: 9 members give size 6, and 4 members give size 4.
				int size = 6;
				if(members.size()>6){
					size = 6;
				}else{
					size = members.size();
				}
				
				if(isReal){
					for(int i=0;i<size;i++){
						// Null entries and members without "ICON" leave their view at the
						// visibility set in the layout.
						if(members.get(i)!=null){
							Map<String, Object> member = (Map<String, Object>) members.get(i);
							
							if(member.get("ICON")!=null){
								images[i].setVisibility(View.VISIBLE);
								DownloadImagesTask loadTask=new DownloadImagesTask(context, images[i]);
								// The task gets a single URL, built by urlUtils.isHttp from the
								// icon value and the numbers shown, so its first bitmap is this
								// member's icon.
								loadTask.execute(urlUtils.isHttp(member.get("ICON").toString(), 80, 80, 90));
								
							}
						}
					}
				}else{
					// All six views are shown whatever the member count, and no images are loaded
					// for them.
					for(int i=0;i<6;i++){
						images[i].setVisibility(View.VISIBLE);
					}
					
				}
				
			}
				
		}	
			
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// joinGroup runs off the UI thread; a failure is only logged and no chat screen
				// opens.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The group's "_id" is used both to join and as the groupId passed to
							// the chat screen.
							EMGroupManager.getInstance().joinGroup(maps.get("_id").toString());
							// Reached only after joinGroup returns without throwing, and it moves
							// the activity start back to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(context, ChatActivity.class);
									intent.putExtra("chatType",  2);
									intent.putExtra("groupId",maps.get("_id").toString());
									context.startActivity(intent);
								}
							});
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		
		
		
	}
}
