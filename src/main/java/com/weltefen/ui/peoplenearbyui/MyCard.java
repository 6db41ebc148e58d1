/*
 * A people-nearby card keeps every profile field in Card but shows only some of them. It inflates
 * the card_ex layout and fills in the two titles, school, college, distance and sex icon. The
 * round avatar is loaded through UserUtils from the user id and icon.
 */
package com.weltefen.ui.peoplenearbyui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltefen.R;
import com.weltefen.ui.peopleneabycardsui.objects.Card;
import com.weltefen.utils.UserUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.util.List;

public class MyCard extends Card{

    /**
     * All arguments are forwarded unchanged and in the same order to Card, and getCardContent
     * reads its fields from there.
     */
    public MyCard(String userId, String title1, String title2, String icon, String college, String school, String distance,
			String age, String background, String about, String enrollment,
			String education, List<String> interest, Drawable sexDrawable) {
		super(userId , title1, title2, icon, college, school, distance, age, background, about, enrollment, education, interest, sexDrawable);
	}

	@SuppressWarnings("deprecation")
	@Override
    public View getCardContent(Context context) {
        // Inflating with a null parent creates a new view on each call and skips the root's XML
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.card_ex, null);

        ((TextView)view.findViewById(R.id.title1)).setText(title1);
        ((TextView)view.findViewById(R.id.title2)).setText(title2);

        ((TextView)view.findViewById(R.id.school)).setText(school);
        ((TextView)view.findViewById(R.id.college)).setText(college);
        ((TextView)view.findViewById(R.id.distance)).setText(distance);
        
        ((ImageView)view.findViewById(R.id.sex)).setImageDrawable(sexDrawable);
        
        CircularImage cover_user_photo = (CircularImage) view.findViewById(R.id.card_ex_icon);
        UserUtils.setUserAvatar(context, userId, cover_user_photo , icon);
        return view;
    }
}
