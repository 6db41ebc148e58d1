/*
 * Backs a grid of small avatar cells for a list of user maps. Each cell is resized to a 30-unit
 * square through Dp2Px, loads the map's "icon" value through XOImageLoader, and opens
 * PersonalDetailActivity with the map's "_id" when tapped. Views are recycled through a holder
 * kept as the view tag. MyTask fetches a Bitmap through BitmapUtils.url2Bitmap on a background
 * thread.
 */
package com.weltefen.adapter.infornearby.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.BitmapUtils;
import com.weltefen.utils.url.urlUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class InforLikeGridAdapter extends BaseAdapter {
	private List<Map<String ,Object>> list;
	int screenWidth;
	int screenHeight;
	private LayoutInflater mLayoutInflater;
	Context context;
	dpTransformUtils dptransform;
	private String url;



	/**
	 * Keeps the caller's list reference, so later changes to that list show here after
	 * notifyDataSetChanged; the same context later starts the detail activity.
	 */
	public InforLikeGridAdapter(List<Map<String ,Object>> list, Context context)
	{
		this.mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.list = list;
	}
	
	public void setData(int width,int height){
		this.screenWidth = width;
		this.screenHeight = height;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the grid shows no cells instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Map<String, Object> getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		MyGridViewHolder viewHolder;
		// Only a fresh inflation looks up the image view; recycled views take the holder from
		// their tag and skip findViewById.
		if (convertView == null)
		{
			viewHolder = new MyGridViewHolder();
			dptransform = new dpTransformUtils();
			convertView = mLayoutInflater.inflate(R.layout.infor_detail_like_gridview_item, parent, false);
			viewHolder.imageView =(ImageView) convertView.findViewById(R.id.cover_user_photo);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder =  (MyGridViewHolder)convertView.getTag();
		}
		// Size is reset on every bind, new or recycled, so each cell is a 30-unit square whatever
		// the layout file sets; the cast requires the image's parent in the item layout to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
		lp.height = dpTransformUtils.Dp2Px(context,30);
		lp.width = dpTransformUtils.Dp2Px(context,30);
		viewHolder.imageView.setLayoutParams(lp);
		System.out.println("--------->InforLikeGridAdapterlist:"+list);
		url = (String) list.get(position).get("icon");
		// With no icon, no load starts and the view keeps whatever it last showed.
		if (url == null || url.equals("")) {
		} else {
			url = urlUtils.isHttp(url,70,70,90);
			XOImageLoader.getInstance().load(url, viewHolder.imageView);
		}

		// The listener is replaced on each bind and captures this position, so a tap reads "_id"
		// from the entry currently shown; FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
		// context is not an Activity.
		viewHolder.imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalDetailActivity.class);
				intent.putExtra("userId", (String) list.get(position).get("_id"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			
		});
		return convertView;
	}


	/**
	 * Hands the whole varargs array to BitmapUtils.url2Bitmap off the UI thread; on IOException
	 * the stack trace is printed and the bitmap stays null.
	 */
	class MyTask extends AsyncTask<String ,Void ,Bitmap>{


		@Override
			protected Bitmap doInBackground(String ... url){
				Bitmap bitmap = null ;

					try {
						bitmap = BitmapUtils.url2Bitmap(url);
					
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("doInBackgroundbitmap:"+bitmap.getHeight());

				return bitmap;
			}
			@Override
			protected void onPostExecute(Bitmap result){
				super.onPostExecute(result);

			}
	}
	private static class MyGridViewHolder{
		ImageView imageView;
	}
}
