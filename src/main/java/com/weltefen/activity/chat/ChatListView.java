/*
 * Paints black horizontal lines under the list's content. The lines are spaced 45 dp apart and
 * span the screen width, and there are as many as fit into the screen height by integer division.
 */
package com.weltefen.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import com.weltefen.R;
import com.weltefen.utils.dptransform.dpTransformUtils;

public class ChatListView extends ListView{

	Context context = null ;
	Paint paint = new Paint();
	int screenWidth = 0 ;
	int screenHeight = 0 ;
	int height = 0 ;
	int messageNum = 0 ;
	
	public ChatListView(Context context) {
		super(context);
		this.context = context ;
	}
	
	public ChatListView(Context context,AttributeSet attr) {
		super(context,attr);
		this.context = context ;
		height =dpTransformUtils.Dp2Px(context, 45) ;
		// Screen size is captured once here and reused by every onDraw. The cast requires an
		// Activity context.
		screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public void updateList(int num) {
		messageNum = num ;
	}
	
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    paint.setColor(context.getResources().getColor(R.color.black));
	    // Example: screenHeight 1920 and height 90 draw 21 lines, at y 0, 90 and so on up to 1800.
	    // A 1000 px screen with 90 px rows draws 11.
	    for(int i = 0 ; i < screenHeight / height ; i++) {
	    	canvas.drawLine(0, i * height, screenWidth , i * height, paint);
	    	System.out.println("开始画图");
	    }
	}
	 
}
