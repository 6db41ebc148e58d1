package com.weltefen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.weltefen.R;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.widget.wheel.ArrayWheelAdapter;
import com.weltefen.widget.wheel.NumericWheelAdapter;
import com.weltefen.widget.wheel.OnWheelChangedListener;
import com.weltefen.widget.wheel.OnWheelScrollListener;
import com.weltefen.widget.wheel.WheelView;

import java.util.Calendar;

/**
 * 
 * 描述：
 * 设置注册界面入学时间、学生类型
 *
 */
public class RegistInfoEnrollmentActivity extends BaseActivity{

	
	
	@ViewInject(R.id.passw_1)
	private WheelView passw_1;
		
	String time="";//年份time
	String education1="";//学生类型
	
	
	/**
	 * Order matters: updateStatus picks the student type by the wheel's item index.
	 */
	final String[] education = new String[] {"本 科", "硕 士", "博\t士", "高 中", "专 科"};
	Calendar calendar = Calendar.getInstance();
	private boolean wheelScrolled = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passw_layout);

        ViewUtils.inject(this);	     
        
        // The year wheel must be set up before updateStatus reads its current item.
        initWheel(R.id.passw_1);

        WheelView passw_2 = (WheelView) findViewById(R.id.passw_2);
        passw_2.setAdapter(new ArrayWheelAdapter<String>(education));
        passw_2.addChangingListener(changedListener);

	    passw_2.addScrollingListener(scrolledListener);
	    passw_2.setCyclic(true);
	    passw_2.setInterpolator(new AnticipateOvershootInterpolator());
	    

        // Fills time and education1 from the initial wheel positions, so finishing without
        // scrolling still has values.
        updateStatus();
    }
	
	//记录入学时间并进入下一步
	@OnClick(R.id.regist_bottom_view_forward)
	public void finish(View view){
		// Only the year is saved; education1 is computed but not stored.
		PreferenceUtils.getInstance(getBaseContext()).setSettingUserEnrollment(time);
		//保存基本信息

		Intent intent=new Intent(RegistInfoEnrollmentActivity.this,RegistInfoActivity.class);
		String reg_flag="show";
		Bundle bundle=new Bundle();
		bundle.putString("reg_flag", reg_flag);
		intent.putExtras(bundle);
		startActivity(intent); 
	}
	
	
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            // While a fling or drag runs, change events are ignored and the status is read once at
            // the end.
            wheelScrolled = true;
        }
        public void onScrollingFinished(WheelView wheel) {
        	wheelScrolled = false;
        	updateStatus();
        }
    };
    
    /**
     * Wheel changed listener
     */
    private OnWheelChangedListener changedListener =  new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			 // Covers changes not made by scrolling, such as setCurrentItem.
			 if (!wheelScrolled) {
				 updateStatus();
		     }
		}
	};
	
    /**
     * Reads the selected year and student type from the wheels
     */
    private void updateStatus() {
    	TextView view = (TextView) findViewById(R.id.pwd_status);
    	
    	
        int passint1 = getWheel(R.id.passw_1).getCurrentItem();
        int passint2 = getWheel(R.id.passw_2).getCurrentItem();
       //赋值
        time=calendar.get(Calendar.YEAR)-10+passint1+""; 
        education1=education[passint2];
    }

    /**
     * Initializes wheel
     * @param id the wheel widget Id
     */
    private void initWheel(int id) {
        WheelView wheel = getWheel(id);
        // Eleven items, from ten years ago to the current year inclusive.
        wheel.setAdapter(new NumericWheelAdapter(calendar.get(Calendar.YEAR)-10,calendar.get(Calendar.YEAR)));
        // Random start index 0 to 9, so the current year (index 10) is never the initial choice.
        wheel.setCurrentItem((int) (Math.random() * 10));
        wheel.addChangingListener(changedListener);
        wheel.addScrollingListener(scrolledListener);
        wheel.setCyclic(true);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }
    
    /**
     * Returns wheel by Id
     * @param id the wheel Id
     * @return the wheel with passed Id
     */
    private WheelView getWheel(int id) {
        return (WheelView) findViewById(id);
    }

    /**
     * Checks whether both wheels show the expected items
     * @param v1 the expected item of the first wheel
     * @param v2 the expected item of the second wheel
     * @return true if both wheels show the expected items
     */
    private boolean testPin(int v1, int v2) {
        return testWheelValue(R.id.passw_1, v1) && testWheelValue(R.id.passw_2, v2);
    }

    /**
     * Tests wheel value
     * @param id the wheel Id
     * @param value the expected value of wheel
     * @return true if wheel value is equals to expected
     */
    private boolean testWheelValue(int id, int value) {
    	System.out.println("aaaaaa:"+getWheel(id).getCurrentItem());
        return getWheel(id).getCurrentItem() == value;
    }
    
    /**
     * Scrolls the wheel
     * @param id the wheel Id
     */
    private void mixWheel(int id) {
        WheelView wheel = getWheel(id);
        // Random offset from -25 to 24 items, animated over 2000 ms.
        wheel.scroll(-25 + (int)(Math.random() * 50), 2000);
    }


    
}
