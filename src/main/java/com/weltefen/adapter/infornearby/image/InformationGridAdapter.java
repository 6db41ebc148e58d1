/*
 * Lays out a grid of images from one of two sources fixed at construction: a list of maps carrying
 * "URL", "WIDTH" and "HEIGHT", or a plain array of URL strings. When the map list is non-null it
 * wins in counting and lookup. getView sizes each cell from the item count and the screen width
 * given to setData, minus margin, then loads the URL through XOImageLoader. setData must run
 * before the grid binds, or widths are computed from 0.
 */
package com.weltefen.adapter.infornearby.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.url.urlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InformationGridAdapter extends BaseAdapter {
	private String[] files;
	private List<Map<String, Object>> simImageList;
	int screenWidth;
	int screenHeight;
	private LayoutInflater mLayoutInflater;
	Context context;
	dpTransformUtils dptransform;
	private String url;
	private boolean select;

	private ArrayList viewList = new ArrayList();
	private ArrayList bitmapList = new ArrayList();

	/**
	 * Subtracted from the converted screen width before it is split into columns; the constructors
	 * taking a margin override this default of 30.
	 */
	int margin = 30;


	
	public InformationGridAdapter(List<Map<String, Object>> simImageList, Context context)
	{
		this.simImageList = simImageList;

		this.mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public InformationGridAdapter(List<Map<String, Object>> simImageList, Context context,int margin)
	{
		this.simImageList = simImageList;

		this.mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.margin = margin;
	}
	public InformationGridAdapter(String[] files,Context context)
	{
		this.files = files;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
	}
	public InformationGridAdapter(String[] files,Context context,int margin)
	{
		this.files = files;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.context = context;
		this.margin = margin;
	}
	public void setData(int width,int height){
		this.screenWidth = width;
		this.screenHeight = height;
	}

	@Override
	public int getCount()
	{
		// Map list first; otherwise the array length, or 0 when both sources are null.
		return simImageList != null  ? simImageList.size() : files == null ? 0:files.length;
	}

	@Override
	public String getItem(int position)
	{
		// Same precedence as getCount; "URL" is cast to String, so it must be stored as one.
		return simImageList != null ?(String) simImageList.get(position).get("URL"):files[position];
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
		if (convertView == null)
		{
			viewHolder = new MyGridViewHolder();
			dptransform = new dpTransformUtils();
			convertView = mLayoutInflater.inflate(R.layout.gridview_item, parent, false);
			viewHolder.imageView =(ImageView) convertView.findViewById(R.id.album_image);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder =  (MyGridViewHolder)convertView.getTag();
		}

		// Holds this cell's URL until it is rewritten and loaded at the end of getView.
		url = getItem(position);
			if(this.simImageList!=null){
				// A single image gets an aspect-preserving layout; a one-element files array,
				// having no sizes, fills the whole 4:3 box.
				select = simImageList.size() ==1;
			}else{
				select = files.length == 1;
			}
		// image count from whichever source this adapter was built with
		int count = getCount();
		if(select){

			System.out.println("一张图片");
			int width = dpTransformUtils.Px2Dp(context ,screenWidth)-margin;
			int height = width*3/4;
			
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			// In the map case the first entry's "WIDTH" and "HEIGHT" must be stored as Integers.
			// In the array case the box's own sizes are used, so both ratios are equal and the
			// else branch yields exactly width by height.
			int IMAGEWIDTH = simImageList != null ? (int) simImageList.get(0).get("WIDTH") : width;
			int IMAGEHEIGHT = simImageList != null ? (int) simImageList.get(0).get("HEIGHT") : height;
			
			System.out.println("---------->adapterIMAGEWIDTH:"+IMAGEWIDTH);
			System.out.println("---------->adapterIMAGEHEIGHT:"+IMAGEHEIGHT);
			
			// Wider images than the 4:3 box fit the width, others fit the height. E.g. 390
			// converted minus 30 gives a 360×270 box: an 800×400 image gets 360×180, a 300×600
			// image gets 135×270.
			if((double)IMAGEWIDTH/(double)IMAGEHEIGHT > (double)width/(double)height){
				
				RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
				
				// Multiplying before dividing keeps integer precision; dividing first would
				// truncate the ratio to 0 or 1.
				lp.height = dpTransformUtils.Dp2Px(context,IMAGEHEIGHT*width/IMAGEWIDTH);
				lp.width = dpTransformUtils.Dp2Px(context,width);
				
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				
				viewHolder.imageView.setLayoutParams(lp);
				
			}else{
				
				RelativeLayout.LayoutParams lp1 =(RelativeLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
				
				lp1.width = dpTransformUtils.Dp2Px(context,IMAGEWIDTH*height/IMAGEHEIGHT);
				lp1.height = dpTransformUtils.Dp2Px(context,height);
				
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				
				viewHolder.imageView.setLayoutParams(lp1);
			}
			System.out.println("一张图片");
			System.out.println(width);
		
		}else if(count == 2){
			// Two images each get a square half of the available width, e.g. (390−30)/2 = 180, and
			// CENTER_CROP fills it.
			int width =( dpTransformUtils.Px2Dp(context,screenWidth)-margin)/2;
			int height = width;
			RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
			lp.width = dpTransformUtils.Dp2Px(context,width);
			lp.height = dpTransformUtils.Dp2Px(context,height);
			viewHolder.imageView.setLayoutParams(lp);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else if(count == 3||count == 4||count == 5||count == 6||count == 7||count == 8 ||count == 9){
			int width =( dpTransformUtils.Px2Dp( context,screenWidth)-margin)/3;
			int height = width;
			RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams)viewHolder.imageView.getLayoutParams();
			lp.width = dpTransformUtils.Dp2Px(context,width);
			lp.height = dpTransformUtils.Dp2Px(context,height);
			viewHolder.imageView.setLayoutParams(lp);

			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}


		// isHttp receives the URL with 200, 200 and 90, and its result is what the loader gets.
		url = urlUtils.isHttp(url,200,200,90);
		XOImageLoader.getInstance().load(url, viewHolder.imageView);
		return convertView;
	}


	private static class MyGridViewHolder{
		ImageView imageView;
	}
}
