/*
 * Lets the user define a period under one of two schemes, A or B, chosen by a radio group that
 * shows one panel and hides the other. Each panel has begin and end date and time fields that open
 * pop-up selectors when clicked. Each confirm button requires all four fields of its panel to
 * carry a tag, copies the tag strings into the shared values map, passes that map to
 * DialogCallBack and dismisses. Scheme B can add repeating weekdays: a toggle reveals seven
 * weekday buttons, and one shared listener keeps the weeks set in step with their pressed state.
 * The values map is created once per dialog and never cleared, so keys written by one submission
 * remain for the next.
 */
package com.weltefen.activity.activities.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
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

public class TimeDialog extends Dialog {

    private Set<String> weeks = null;

    private LinearLayout a_LinearLayout, b_LinearLayout;

    //打开 日期  或  时间
    private DateSelectActivity dateSelectActivity;
    private TimeSelectActivity timeSelectActivity;

    private RadioGroup radioGroup;

    private Button aButton, bButton;

    private BooleanButton button = null;

    //set the A B value
    private EditText aDateBegin, bDateBegin,
            aTimeBegin, bTimeBegin,
            aDateEnd, bDateEnd,
            aTimeEnd, bTimeEnd;

    //if cycle called
    private ToggleButton toggleButton;

    //day of the week
    private LinearLayout weekLinearLayout;

    private BooleanButton button1, button2, button3, button4, button5, button6, button7;

    private HashMap<String, Object> values = new HashMap<String, Object>();

    private Context context;

    private TimeDialog dialog;

    private DialogCallBack dialogCallBack;

    /**
     * Use this constructor when the callback is known up front. The window offset is set here,
     * before onCreate inflates the layout.
     */
    public TimeDialog(Context context, int theme, DialogCallBack dialogCallBack) {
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
     * This constructor leaves dialogCallBack null, so setDialogCallBack must be called before
     * either confirm button is pressed; otherwise the press throws NullPointerException. No window
     * offset is applied.
     */
    public TimeDialog(Context context, int defStyle) {
        super(context, defStyle);
        this.context = context;
        this.dialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // weeks stays null until this line runs. The weekday listener and scheme B's confirm
        // handler are registered later in onCreate, so they always see the set.
        this.weeks = new HashSet<String>();

        setContentView(R.layout.activities_launch_time_dialog);
        //radioGrop的设置, 用于判断选择的时间方案
        radioGroup = (RadioGroup) findViewById(R.id.time_radio_group);

        //时段类型A时间设置
        a_LinearLayout = (LinearLayout) findViewById(R.id.activities_launch_time_a);
        aDateBegin = (EditText) a_LinearLayout.findViewById(R.id.activities_date_a_begin);
        // TYPE_NULL keeps the soft keyboard closed, so a click opens the date selector instead of
        // typing.
        aDateBegin.setInputType(InputType.TYPE_NULL);
        aDateBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new selector is built on each click, and the cast requires the Context to be
                // an Activity. Every selector in this dialog is anchored to time_relativeLayout at
                // the bottom with a -300 vertical offset.
                dateSelectActivity = new DateSelectActivity((Activity) context, aDateBegin);
                dateSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        aDateEnd = (EditText) a_LinearLayout.findViewById(R.id.activities_date_a_end);
        aDateEnd.setInputType(InputType.TYPE_NULL);
        aDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dateSelectActivity = new DateSelectActivity((Activity) context, aDateEnd);
                dateSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        aTimeBegin = (EditText) a_LinearLayout.findViewById(R.id.activities_time_a_begin);
        aTimeBegin.setInputType(InputType.TYPE_NULL);
        aTimeBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeSelectActivity = new TimeSelectActivity((Activity) context, aTimeBegin);
                timeSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        aTimeEnd = (EditText) a_LinearLayout.findViewById(R.id.activities_time_a_end);
        aTimeEnd.setInputType(InputType.TYPE_NULL);
        aTimeEnd.setInputType(InputType.TYPE_NULL);
        aTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeSelectActivity = new TimeSelectActivity((Activity) context, aTimeEnd);
                timeSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        aButton = (Button) a_LinearLayout.findViewById(R.id.activities_launch_a_button);
        aButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does nothing unless all four fields have a non-null tag. Visible text
                // alone is not enough; this handler reads only the tags.
                if (aDateBegin.getTag() != null
                        && aTimeBegin.getTag() != null
                        && aDateEnd.getTag() != null
                        && aTimeEnd.getTag() != null) {
                    // flag stays true only if every tag string is non-empty. Each non-empty value
                    // is written into values as it is checked, so a failed attempt can still have
                    // updated some keys.
                    boolean flag = true;
                    // type is written before the length checks, so it becomes "A" even when the
                    // submission then fails.
                    values.put("type", "A");
                    String dateBegin = aDateBegin.getTag().toString();
                    String dateEnd = aDateEnd.getTag().toString();
                    String beginTime = aTimeBegin.getTag().toString();
                    String endTime = aTimeEnd.getTag().toString();

                    // An empty tag string clears flag and moves focus to a time field instead of
                    // storing the value.
                    if (dateBegin.length() >= 1) {
                        System.out.println("日期开始时间    " + dateBegin);
                        values.put("dateBegin", dateBegin);
                    } else {
                        flag = false;
                        aTimeBegin.requestFocus();
                    }
                    if (dateEnd.length() >= 1) {
                        System.out.println("日期结束时间    " + dateEnd);
                        values.put("dateEnd", dateEnd);
                    } else {
                        flag = false;
                        aTimeBegin.requestFocus();
                    }
                    if (beginTime.length() >= 1) {
                        System.out.println("开始时间    " + beginTime);
                        values.put("begin", beginTime);
                    } else {
                        flag = false;
                        aTimeBegin.requestFocus();
                    }
                    if (endTime.length() >= 1) {
                        System.out.println("结束时间    " + endTime);
                        values.put("end", endTime);
                    } else {
                        flag = false;
                        aTimeEnd.requestFocus();
                    }
                    // The callback receives the shared values map itself. The dialog dismisses
                    // only when all four strings were non-empty.
                    if (flag) {
                        System.out.println(values.toString());
                        dialogCallBack.updateView(values);
                        dialog.dismiss();
                    }
                }
            }
        });

        //时段类型B时间设置
        b_LinearLayout = (LinearLayout) findViewById(R.id.activities_launch_time_b);
        // Holds the seven weekday buttons. The repeat toggle below shows or hides it.
        weekLinearLayout = (LinearLayout) b_LinearLayout.findViewById(R.id.time_week_linearLayout);
        bDateBegin = (EditText) b_LinearLayout.findViewById(R.id.activities_time_b_date_begin);
        bDateEnd = (EditText) b_LinearLayout.findViewById(R.id.activities_time_b_date_end);
        bTimeBegin = (EditText) b_LinearLayout.findViewById(R.id.activities_time_b_time_begin);
        bTimeEnd = (EditText) b_LinearLayout.findViewById(R.id.activities_time_b_time_end);

        // These four scheme B fields follow the same rule as panel A: no keyboard, and each click
        // opens a fresh selector anchored at the same spot.
        bDateBegin.setInputType(InputType.TYPE_NULL);
        bDateBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dateSelectActivity = new DateSelectActivity((Activity) context, bDateBegin);
                dateSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        bDateEnd.setInputType(InputType.TYPE_NULL);
        bDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dateSelectActivity = new DateSelectActivity((Activity) context, bDateEnd);
                dateSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        bTimeBegin.setInputType(InputType.TYPE_NULL);
        bTimeBegin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeSelectActivity = new TimeSelectActivity((Activity) context, bTimeBegin);
                timeSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        bTimeEnd.setInputType(InputType.TYPE_NULL);
        bTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                timeSelectActivity = new TimeSelectActivity((Activity) context, bTimeEnd);
                timeSelectActivity.showAtLocation((View) findViewById(R.id.time_relativeLayout), Gravity.BOTTOM, 0, -300);
            }
        });
        // The toggle starts unchecked, so weekdays are not sent until the user turns repetition
        // on.
        toggleButton = (ToggleButton) b_LinearLayout.findViewById(R.id.week_toggleButton);
        toggleButton.setChecked(false);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg, boolean checked) {
                System.out.println(checked);
                toggleButton.setChecked(checked);
                // The panel is VISIBLE when checked and GONE otherwise, so hidden weekday buttons
                // take no layout space.
                weekLinearLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });
        bButton = (Button) findViewById(R.id.activities_launch_b_button);

        button1 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_1);
        button2 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_2);
        button3 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_3);
        button4 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_4);
        button5 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_5);
        button6 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_6);
        button7 = (BooleanButton) b_LinearLayout.findViewById(R.id.week_7);

        // One listener serves all seven weekday buttons. It flips the pressed button's clicked
        // state and background, and adds or removes the matching key in weeks. week_1 to week_6
        // map to "1" to "6", and week_7 maps to "0". For example, pressing week_7 once adds "0"
        // and pressing it again removes it. Because weeks is a set, adding a key twice still
        // leaves one entry.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();

                // The button field always holds the last weekday button pressed.
                button = (BooleanButton) view;
                if (!button.isClicked()) {
                    button.setBackground(((Activity) context).getResources().getDrawable(R.drawable.btn_circle_week_pressed));
                    button.setClicked(true);
                    switch (id) {
                        // The default branch is listed first but still applies only to ids that
                        // match no case, because a switch matches by value, not by order.
                        default:
                            break;
                        case R.id.week_1:
                            weeks.add("1");
                            break;
                        case R.id.week_2:
                            weeks.add("2");
                            break;
                        case R.id.week_3:
                            weeks.add("3");
                            break;
                        case R.id.week_4:
                            weeks.add("4");
                            break;
                        case R.id.week_5:
                            weeks.add("5");
                            break;
                        case R.id.week_6:
                            weeks.add("6");
                            break;
                        case R.id.week_7:
                            weeks.add("0");
                            break;
                    }
                } else {
                    button.setBackground(((Activity) context).getResources().getDrawable(R.drawable.btn_circle_week));
                    button.setClicked(false);
                    switch (id) {
                        default:
                            break;
                        case R.id.week_1:
                            weeks.remove("1");
                            break;
                        case R.id.week_2:
                            weeks.remove("2");
                            break;
                        case R.id.week_3:
                            weeks.remove("3");
                            break;
                        case R.id.week_4:
                            weeks.remove("4");
                            break;
                        case R.id.week_5:
                            weeks.remove("5");
                            break;
                        case R.id.week_6:
                            weeks.remove("6");
                            break;
                        case R.id.week_7:
                            weeks.remove("0");
                            break;
                    }
                }
                // Prints the whole set after each change, for example [0, 3] once week_7 and
                // week_3 are pressed.
                System.out.println(weeks.toString());
            }
        };

        button1.setOnClickListener(listener);
        button2.setOnClickListener(listener);
        button3.setOnClickListener(listener);
        button4.setOnClickListener(listener);
        button5.setOnClickListener(listener);
        button6.setOnClickListener(listener);
        button7.setOnClickListener(listener);

        bButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like scheme A, this needs all four tags to be non-null. Unlike A, it does no
                // length check, so empty tag strings are stored and sent.
                if (bDateBegin.getTag() != null
                        && bDateEnd.getTag() != null
                        && bTimeBegin.getTag() != null
                        && bTimeEnd.getTag() != null) {
                    // type is overwritten to "B". Keys written only by scheme A stay in the map,
                    // since values is never cleared.
                    values.put("type", "B");
                    String dateBegin = bDateBegin.getTag().toString();
                    String dateEnd = bDateEnd.getTag().toString();
                    String beginTime = bTimeBegin.getTag().toString();
                    String endTime = bTimeEnd.getTag().toString();

                    values.put("dateBegin", dateBegin);
                    values.put("dateEnd", dateEnd);
                    values.put("begin", beginTime);
                    values.put("end", endTime);
                    // When repeating is on, the set itself goes into the map, so weekday toggles
                    // made after sending change what the receiver holds.
                    values.put("weeks", toggleButton.isChecked() ? weeks : new HashSet<String>());
                    // When repetition is off, weeks is sent as a new empty set. For example, with
                    // weekdays 1 and 3 selected and the toggle off, the receiver gets an empty
                    // set.
                    dialogCallBack.updateView(values);

                    dialog.dismiss();
                }
            }
        });
        // Any id other than button_a or button_b falls to default, which shows panel A. So A is
        // the fallback scheme.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {
                switch (checkedId) {
                    default:
                        a_LinearLayout.setVisibility(View.VISIBLE);
                        b_LinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.button_a:
                        a_LinearLayout.setVisibility(View.VISIBLE);
                        b_LinearLayout.setVisibility(View.GONE);
                        break;
                    case R.id.button_b:
                        a_LinearLayout.setVisibility(View.GONE);
                        b_LinearLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    public DialogCallBack getDialogCallBack() {
        return dialogCallBack;
    }

    /**
     * Both confirm handlers read this field at click time, so a callback set here takes effect on
     * the next submission.
     */
    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.dialogCallBack = dialogCallBack;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
