/*
 * Lays out a flat list of image URLs as rows of four. Each row covers indices position*4 to
 * position*4+3. A row whose first URL appears in groupkey is a separate view type: it inflates a
 * tag layout and loads no images. Other rows show one to four thumbnails, depending on how many
 * URLs remain. For example, 10 URLs give 3 rows, and the last row shows indices 8 and 9.
 */
package com.weltefen.adapter.activities.details.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;

import java.util.List;

public class ActivitiesImageDetailsAdapter extends BaseAdapter {
	
	private List<String> list;
	private Context  context;


	ViewHolder holder;
	private int screenWidth;
	private List<String> groupkey;
	/**
	 * All four fields are replaced, not appended. This must run before the list asks for a count,
	 * because getCount and getItemViewType dereference list and groupkey directly.
	 */
	public void setData(Context context,List<String> list,int screenWidth,List<String> groupkey){
		this.list = list;
		this.context = context;
		this.screenWidth=screenWidth;
		this.groupkey=groupkey;
	}



	@Override
	public int getCount() {
		// This is ceiling division by four. With 9 URLs, 9 % 4 is 1, so the count is 9 / 4 + 1 = 3
		// rows. With 8 URLs, the count is exactly 2.
		return list.size()%4==0?list.size()/4:list.size()/4+1;
	}

	/**
	 * A row's item is its first URL.
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position*4);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the tag layout and the image-grid layout in separate recycling
		// pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 marks a row whose first URL is a group key. This test must match the one getView
		// uses to pick a layout, otherwise a recycled view could have the wrong layout.
		return groupkey.contains(getItem(position)) ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is picked only when inflating. A recycled view comes from the same view
			// type, so its layout matches the new position.
			if(groupkey.contains(getItem(position))){
				convertView = LayoutInflater.from(context).inflate(R.layout.activities_detail_grid_item_tag, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.activities_detail_grid_item, null);
			}
			holder.imageView1 = (ImageView)convertView.findViewById(R.id.activities_detail_grid_image1);
			holder.imageView2 = (ImageView)convertView.findViewById(R.id.activities_detail_grid_image2);
			holder.imageView3 = (ImageView)convertView.findViewById(R.id.activities_detail_grid_image3);
			holder.imageView4 = (ImageView)convertView.findViewById(R.id.activities_detail_grid_image4);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Only non-tag rows bind images. Tag rows are returned exactly as inflated.
		if(!groupkey.contains(getItem(position))){
			dpTransformUtils.Px2Dp(context, screenWidth);
			LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) holder.imageView1.getLayoutParams();
			// The branch depends on how many URLs remain from the row's start. For example, with
			// size 10 at position 2, 11 and 10 are not below 10, but 9 is, so two images show.
			// Unused slots are set INVISIBLE rather than GONE, so they keep their space and the
			// filled slots stay the same width.
			if((position)*4+3<list.size()){
				// All four visibilities are set on every bind, because a recycled row may have
				// shown a different number of images.
				holder.imageView1.setVisibility(View.VISIBLE);holder.imageView2.setVisibility(View.VISIBLE);holder.imageView3.setVisibility(View.VISIBLE);holder.imageView4.setVisibility(View.VISIBLE);
				String URL1=list.get((position)*4);String URL2=list.get((position)*4+1);String URL3=list.get((position)*4+2);String URL4=list.get((position)*4+3);
				// Every URL is passed through urlUtils.isHttp with the same arguments before it is
				// loaded into its slot.
				URL1=urlUtils.isHttp(URL1, 180, 180, 90);URL2=urlUtils.isHttp(URL2, 180, 180, 90);URL3=urlUtils.isHttp(URL3, 180, 180, 90);URL4=urlUtils.isHttp(URL4, 180, 180, 90);//裁剪
				XOImageLoader.getInstance().load(URL1, holder.imageView1);XOImageLoader.getInstance().load(URL2, holder.imageView2);XOImageLoader.getInstance().load(URL3, holder.imageView3);XOImageLoader.getInstance().load(URL4, holder.imageView4);
			}else if((position)*4+2<list.size()){
				holder.imageView1.setVisibility(View.VISIBLE);holder.imageView2.setVisibility(View.VISIBLE);holder.imageView3.setVisibility(View.VISIBLE);holder.imageView4.setVisibility(View.INVISIBLE);
				String URL1=list.get((position)*4);String URL2=list.get((position)*4+1);String URL3=list.get((position)*4+2);
				URL1=urlUtils.isHttp(URL1, 180, 180, 90);URL2=urlUtils.isHttp(URL2, 180, 180, 90);URL3=urlUtils.isHttp(URL3, 180, 180, 90);//裁剪
				XOImageLoader.getInstance().load(URL1, holder.imageView1);XOImageLoader.getInstance().load(URL2, holder.imageView2);XOImageLoader.getInstance().load(URL3, holder.imageView3);
			}else if((position)*4+1<list.size()){
				holder.imageView1.setVisibility(View.VISIBLE);holder.imageView2.setVisibility(View.VISIBLE);holder.imageView3.setVisibility(View.INVISIBLE);holder.imageView4.setVisibility(View.INVISIBLE);
				String URL1=list.get((position)*4);String URL2=list.get((position)*4+1);
				URL1=urlUtils.isHttp(URL1, 180, 180, 90);URL2=urlUtils.isHttp(URL2, 180, 180, 90);//裁剪
				XOImageLoader.getInstance().load(URL1, holder.imageView1);XOImageLoader.getInstance().load(URL2, holder.imageView2);
			}else {
				holder.imageView1.setVisibility(View.VISIBLE);holder.imageView2.setVisibility(View.INVISIBLE);holder.imageView3.setVisibility(View.INVISIBLE);holder.imageView4.setVisibility(View.INVISIBLE);
				String URL1=list.get((position)*4);
				URL1=urlUtils.isHttp(URL1, 180, 180, 90);//裁剪
				XOImageLoader.getInstance().load(URL1, holder.imageView1);
			}
		}

		return convertView;
	}
	
		private static class ViewHolder {
			ImageView imageView1,imageView2,imageView3,imageView4;
		}
}
