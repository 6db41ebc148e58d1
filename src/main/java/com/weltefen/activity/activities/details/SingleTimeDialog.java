/*
 * Shows a dialog where the user picks one date and one time through pop-up selectors, then passes
 * the joined value to a DialogCallBack and closes. onCreate inflates the layout and wires every
 * click handler. The callback comes from the three-argument constructor or from setDialogCallBack,
 * and it is read only when the confirm button is pressed. The date and time fields take no typed
 * input, so clicking them opens a selector instead.
 */
package com.weltefen.activity.activities.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.weltefen.R;
import com.weltefen.activity.activities.date.DateSelectActivity;
import com.weltefen.activity.activities.date.TimeSelectActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 特殊的时间设置 Dialog
 * <p/>
 * 时间方案为 A
 */
public class SingleTimeDialog extends Dialog {

    private Set<String> weeks = null;

    private LinearLayout a_LinearLayout, b_LinearLayout;

    //打开 日期  或  时间
    private DateSelectActivity dateSelectActivity;
    private TimeSelectActivity timeSelectActivity;

    private RadioGroup radioGroup;

    private Button aButton, bButton;

    private Button cancelButton;

    private BooleanButton button = null;

    //set the A B value
    private EditText aDateBegin, bDateBegin,
            aTimeBegin, bTimeBegin,
            aDateEnd, bDateEnd,
            aTimeEnd, bTimeEnd,
            date, time;

    //if cycle called
    private ToggleButton toggleButton;

    //day of the week
    private LinearLayout weekLinearLayout;

    private BooleanButton button1, button2, button3, button4, button5, button6, button7;

    private HashMap<String, Object> values = new HashMap<String, Object>();

    private Context context;

    private SingleTimeDialog dialog;

    private DialogCallBack dialogCallBack;

    /**
     * Use this constructor when the callback is known up front. The window offset is applied here,
     * before onCreate runs, so the dialog opens shifted from its default position.
     */
    public SingleTimeDialog(Context context, int theme, DialogCallBack dialogCallBack) {
        super(context, theme);
        this.context = context;
        this.dialogCallBack = dialogCallBack;
        this.dialog = this;

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.x = 0; // 新位置X坐标
        lp.y = -200; // 新位置Y坐标

        dialogWindow.setAttributes(lp);
    }

    /**
     * This constructor leaves dialogCallBack null and sets no window offset. Call
     * setDialogCallBack before the user presses confirm, or the confirm click throws
     * NullPointerException.
     */
    public SingleTimeDialog(Context context, int defStyle) {
        super(context, defStyle);
        this.context = context;
        this.dialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.weeks = new HashSet<String>();

        setContentView(R.layout.activities_launch_single_time_dialog);

        //时段类型A时间设置
        a_LinearLayout = (LinearLayout) findViewById(R.id.activities_launch_time_a);
        cancelButton = (Button) findViewById(R.id.activities_cancel_a_button);
        aDateBegin = (EditText) findViewById(R.id.activities_date_input);
        // TYPE_NULL stops the soft keyboard from opening, so a click on the field leads to the
        // selector below instead of typing.
        aDateBegin.setInputType(InputType.TYPE_NULL);
        aDateBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new selector is built on each click. The cast requires the dialog's Context to
                // be an Activity; any other Context makes the click throw ClassCastException. The
                // selector is shown at the bottom of time_relativeLayout with a vertical offset of
                // -300.
                dateSelectActivity = new DateSelectActivity((Activity) context, aDateBegin);
                dateSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });

        aTimeBegin = (EditText) findViewById(R.id.activities_time_input);
        aTimeBegin.setInputType(InputType.TYPE_NULL);
        aTimeBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeSelectActivity = new TimeSelectActivity((Activity) context, aTimeBegin);
                timeSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });

        aButton = (Button) a_LinearLayout.findViewById(R.id.activities_launch_a_button);
        aButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens until both fields hold text. The handler then strips every space
                // from each part and joins the two with a single space. For example, date text "1
                // 2" and time text "3 4" give "12 34".
                if (!TextUtils.isEmpty(aDateBegin.getText())
                        && !TextUtils.isEmpty(aTimeBegin.getText())) {
                    String dateBegin = aDateBegin.getText().toString().replaceAll(" ", "");
                    String beginTime = aTimeBegin.getText().toString().replaceAll(" ", "");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // The map carries only the "time" key. The dialog closes only after updateView
                    // returns.
                    map.put("time", dateBegin + " " + beginTime);

                    dialogCallBack.updateView(map);

                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Cancel closes the dialog without calling the callback, so the receiver sees no
                // value.
                dialog.dismiss();
            }
        });
    }

    public DialogCallBack getDialogCallBack() {
        return dialogCallBack;
    }

    /**
     * The confirm handler reads this field at click time, so a callback set here is used on the
     * next confirm.
     */
    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
