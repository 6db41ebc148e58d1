/*
 * An ImageView that draws up to six bitmaps as a composite avatar, placing each one at a dp offset
 * taken from a layout table and converted to pixels. Callers supply the images through setImages,
 * which stores them and calls invalidate so that onDraw repaints. Row count-1 of a table holds the
 * x,y pairs for count images, so image k reads indices 2k and 2k+1. Example: with three images,
 * the row {0,20,35,20,70,20} puts them at (0,20), (35,20) and (70,20) dp.
 */
package com.weltefen.activity.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.weltefen.utils.dptransform.dpTransformUtils;

public class MultiPhotoView  extends ImageView{
	
	
	
	
	//6位布局
	static int[][] positions = new int[][]
			{
			  {35,20},
			  {18,20,52,20},
			  {0,20,35,20,70,20},
			  {0,0,35,0,70,0,35,35},
			  {0,0,35,0,70,0,18,35,52,35},
			  {0,0,35,0,70,0,0,35,35,35,70,35},
			};
	
	//6位布局
		static int[][] positions_small = new int[][]
				{
				  {18,15},
				  {8,15,27,15},
				  {2,15,18,15,34,15},
				  {2,11,18,11,34,11,18,28},
				  {2,11,18,11,34,11,8,28,27,28},
				  {2,11,18,11,34,11,2,28,18,28,34,28},
				};
		
		
	private Context context;
	
	public MultiPhotoView(Context context,Bitmap[] images) {
		super(context);
		this.context=context;
		paint=new Paint();
	}
	
	public MultiPhotoView(Context context) {
		super(context);
		paint=new Paint();
		this.context=context;
		
	}
	

	public MultiPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
	}
	
	
	private Bitmap[] images=null;
	
	boolean isSmall=false;
	public boolean isGroup=false;
	/**
	 * When 1, a single non-small image is drawn at the top-left corner even in group mode.
	 */
	public int center=0;
	
	public Bitmap[] getImages() {
		return images;
	}

	public void setImages(Bitmap[] images,boolean isS) {
		this.images = images;
		isSmall=isS;
		invalidate();
	}
	Paint paint;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(images!=null&&images.length>0){
			
			int count=0;
			int num=0;
			
			// at most 6 images are drawn
			if(images.length>6){
				count=6;
			}else{
				count=images.length;
			}
			
	
			for(int i=0;i<count;i++){
				System.out.println(images[i]==null);
				
				if(isSmall){
					canvas.drawBitmap(images[i], dpTransformUtils.Dp2Px(context,positions_small[count-1][num]), dpTransformUtils.Dp2Px(context,positions_small[count-1][num+1]), paint);
				}else{
					
					// A lone image sits at the top-left unless group mode is on and center is not
					// 1, in which case it goes to (35,20) dp.
					if(images.length==1){
						
						if(center==1){
							canvas.drawBitmap(images[i], 0, 0, paint);
						}else if(isGroup==false){
							canvas.drawBitmap(images[i], 0, 0, paint);
						}else{
							canvas.drawBitmap(images[i], dpTransformUtils.Dp2Px(context,positions[0][0]), dpTransformUtils.Dp2Px(context,positions[0][1]), paint);
						}
						
						
					}else{
						canvas.drawBitmap(images[i], dpTransformUtils.Dp2Px(context,positions[count-1][num]), dpTransformUtils.Dp2Px(context,positions[count-1][num+1]), paint);
					}
					
				}
				
				 // Steps to the next x,y pair in the current row.
				 num+=2;
			}
		}
		
				
	}

	/**
	 * Unlike the two-argument overload, this one also sets isGroup, which decides where a lone
	 * image is drawn.
	 */
	public void setImages(Bitmap[] images,boolean isS, boolean isgroup) {
		this.images = images;
		isSmall=isS;
		isGroup=isgroup;
		invalidate();
		
		
	}

	
	

}
