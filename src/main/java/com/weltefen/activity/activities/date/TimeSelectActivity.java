/*
 * Shows a full-width popup with two wheels, hours 0–23 and minutes 0–59, both preset to the
 * current time, and writes the chosen time into the given EditText. The constructor inflates the
 * layout, wires the submit and cancel buttons, attaches a DateNumericAdapter to each wheel and
 * wraps the layout in a ViewFlipper that becomes the popup content. Submit formats both wheel
 * positions as two digits, sets the text as "HH : MM" and the tag as "HHMM", then dismisses;
 * cancel only dismisses. showAtLocation also starts the flipper.
 */
package com.weltefen.activity.activities.date;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weltefen.R;

import java.util.Date;

/**
 * 时间选择器
 */
@SuppressWarnings("deprecation")
public class TimeSelectActivity extends PopupWindow{
	private Activity mContext;
	private View mMenuView;
	private ViewFlipper viewfipper;
    
 
    private WheelView hour;
    private WheelView minute; 
    private String dateType[];
    /**
     * Holds this instance so the anonymous click listeners can dismiss the popup.
     */
    private TimeSelectActivity timeSelectActivity;
    private Button btn_submit;
    private Button btn_cancel;
    private DateNumericAdapter hourAdapter,minuteAdapter;
    private int mCurHour,mCurMinute;

    @SuppressWarnings("deprecation")
    public TimeSelectActivity(Activity context,final EditText editText) {
		super(context);
		mContext=context;
		timeSelectActivity=this;
		LayoutInflater inflater= (LayoutInflater) context
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//导入布局
        mMenuView = inflater.inflate(R.layout.activity_select_time, null);
        viewfipper=new ViewFlipper(context);
        viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Date.getHours and getMinutes are deprecated, hence the deprecation suppressions; they
        // give the local hour 0–23 and minute 0–59, used as the initial wheel items.
        Date date=new Date();//取时间
        mCurHour=date.getHours();
        mCurMinute=date.getMinutes();
     
        hour = (WheelView) mMenuView.findViewById(R.id.hour_time);
        minute = (WheelView) mMenuView.findViewById(R.id.minute_time);
        
		btn_submit = (Button) mMenuView.findViewById(R.id.time_submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.time_cancel);
        //添加提交按钮事件
		btn_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 // Each wheel's current item index is zero-padded to two digits, so the text
				 // always has four characters: hour 9 and minute 5 give "0905", shown as "09 : 05"
				 // and stored as tag "0905".
				 StringBuilder sb=new StringBuilder();
				 if(hour.getCurrentItem()<10)
				 {
					 sb.append("0");
					 sb.append(hour.getCurrentItem());
				 }
				 else
				 {
					 sb.append(hour.getCurrentItem());
				 }
				 if(minute.getCurrentItem()<10)
				 {
					 sb.append("0");
					 sb.append(minute.getCurrentItem());
				 }
				 else
				 {
					 sb.append(minute.getCurrentItem());
				 }
				 String text=sb.toString();
				 // These fixed substrings work only because both parts were padded to exactly two
				 // characters above.
				 String hour=text.substring(0,2);
				 String min=text.substring(2,4);
				 editText.setText(hour+" : "+min);
				 editText.setTag(text);
				timeSelectActivity.dismiss();
			}
		});
		 //添加取消按钮事件
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					timeSelectActivity.dismiss();
				}
			});
        
        // The listener has an empty body, so wheel changes have no effect until submit reads the
        // positions.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
    		public void onChanged(WheelView wheel, int oldValue, int newValue) {
    		}
        };
        
        // The date string array must have at least five entries, because indices 3 and 4 are
        // passed as the text type of the hour and minute adapters.
        dateType=mContext.getResources().getStringArray(R.array.date);
	
      //设置 小时适配器
        hourAdapter=new DateNumericAdapter(context, 0, 23, 5);
        hourAdapter.setTextType(dateType[3]);
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(mCurHour);
        hour.addChangingListener(listener);

      //设置 分钟 适配器
        minuteAdapter=new DateNumericAdapter(context, 0, 59, 5);
        minuteAdapter.setTextType(dateType[4]);
        minute.setViewAdapter(minuteAdapter);
        minute.setCurrentItem(mCurMinute);
        minute.addChangingListener(listener);     
         
       
        
        viewfipper.addView(mMenuView);
        // 100000*60 ms is 6,000,000 ms, which is 100 minutes between flips; mMenuView is the
        // flipper's only child.
        viewfipper.setFlipInterval(100000*60);//设定时间
        //设置视图
        this.setContentView(viewfipper);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        this.update();
	}

	/**
	 * Numeric wheel adapter with a fixed text size of 24 and a sans-serif typeface; the current
	 * argument is kept in currentValue, and getItemText records the last requested index in
	 * currentItem before delegating.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
        int currentItem;
        int currentValue;
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue=current;
            setTextSize(24);//设置时间字体的大小
        }
         
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);//设置字体
            
        }
         
        @Override
        public CharSequence getItemText(int index) {
            currentItem = index;
            return super.getItemText(index);
        }
    }

	/**
	 * Shows the popup and then starts the flipper, which the constructor only configures.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		viewfipper.startFlipping();
	}
}
