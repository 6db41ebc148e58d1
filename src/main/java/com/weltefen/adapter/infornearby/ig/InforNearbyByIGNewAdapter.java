/*
 * Renders a feed of posts, each held as a map parsed from JSON, as list rows. Each row pairs the
 * post at one index of `list` with the entry at the same index of `userInforList`, which supplies
 * the author's name, avatar icon, college and school. getView binds the post text, like count,
 * distance, date and a picture grid sized by image count. It also binds an embedded reposted post
 * when BYID is set and an event date and picture when TYPE is 1. The row's click listeners capture
 * its position and start detail, profile, image pager, delete-confirm or repost screens. A like
 * click goes through likeHandler: it first asks which posts the user already liked (message 3),
 * then likes or unlikes (1 or 2), and replaces the row map with the post the server returns.
 * Fields such as holder, urls, size, tranMap and inforId are shared and rewritten by every bind or
 * click.
 */
package com.weltefen.adapter.infornearby.ig;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.AlertDialog;
import com.weltefen.activity.Status_Tab2Activity;
import com.weltefen.activity.detail.IGDetailActivity;
import com.weltefen.activity.detail.PersonalDetailActivity;
import com.weltefen.activity.information.detail.InforDetailActivity;
import com.weltefen.activity.information.image.InformationImagePagerActivity;
import com.weltefen.activity.information.select.InforTranSelectDialogFragment;
import com.weltefen.adapter.infornearby.image.InformationGridAdapter;
import com.weltefen.controller.status.InformationController;
import com.weltefen.controller.status.like.InforLikeController;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.UserUtils;
import com.weltefen.utils.attext.AtTextUtils;
import com.weltefen.utils.calendar.CalendarUtils;
import com.weltefen.utils.dptransform.dpTransformUtils;
import com.weltefen.utils.locationtext.locationTextUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.widget.infophotoview.InformationNoScrollGridView;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class InforNearbyByIGNewAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read resources and preferences, and start activities; replaced on
     * every setData call.
     */
    Context context;
    /**
     * Post maps, one per row. Keys read here include _id, USER_ID, TEXT, ATMAPPING, IMG, LIKE,
     * COMMITS, DISTANCE, CREATEDATE, TYPE, EVENTINFO, BYID, LINKEDSTATE and IGID. likeHandler
     * replaces entries in place with maps returned by the server.
     */
    List<Map<String, Object>> list;
    /**
     * Parallel to list. getView reads name, icon, college and school at the same position, so this
     * list must be at least as long as list for every row shown.
     */
    List<Map<String, Object>> userInforList;
    String icon = null;
    /**
     * Screen size in pixels, as passed to setData; getView converts the width to dp to derive the
     * widths of the divider line, card, picture grid and repost box.
     */
    int screenWidth, screenHeight;
    /**
     * Image count of the URL array most recently built by getView or by one of the image browser
     * methods; each of them overwrites it.
     */
    int size = 0;
    /**
     * Set first to the bound post's URLs and then, for a repost row, to the reposted post's URLs,
     * so after a bind it holds whichever was built last.
     */
    String[] urls = null;
     /**
      * A new grid adapter is created for every bound row that has at least one image.
      */
     InformationGridAdapter igdAdapter;
    /**
     * Holder of the view most recently passed through getView; likeHandler writes the like label
     * through this field.
     */
    ViewHolder holder;
    /**
     * Read from preferences only when a row is inflated, then passed to every like, unlike and
     * liked-list request.
     */
    private String transkey;
    dpTransformUtils dptransform;
    InforLikeController inforLikeController;
    UserInfoController userInfoController;
    InformationController informationController;
    /**
     * Replaced with a new handler on each like click, bound to that row's position, post id and
     * button.
     */
    Handler likeHandler;
    /**
     * LINKEDSTATE map of the row currently being bound; null when the reposted post no longer
     * exists.
     */
    Map<String, Object> tranMap;
    /**
     * Id of the post last clicked or bound into a like request; each click case that needs it
     * overwrites it before use.
     */
    private String inforId;
    public static final String FROM_WHO = "isFromTran";// 判断是从哪里进入转发框

    /**
     * Caches the child views of one inflated row so they are looked up once; stored as the row
     * view's tag and read back when the view is recycled.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView location;
        TextView textBody;
        InformationNoScrollGridView gridView;
        InformationNoScrollGridView tran_gridView;
        TextView college;
        TextView school;
        TextView time;
        TextView comment;
        ImageView tranGrid;
        TextView likeTextView;
        Button like;
        Button commentButton;
        Button share;
        ImageView user_photo;
        TextView delete;
        TextView activityTime;
        ImageView activityImageView;
        LinearLayout tran_infor_lin;
        TextView tran_infor_username;
        TextView tran_infor_text_body;
        RelativeLayout tran_infor_text_rel;
        FrameLayout tran_infor_activity_image_fr;
        ImageView tranActivityGrid;
        TextView tran_infor_activity_text;
        View line;
    }

    /**
     * With no list yet, or when isRefresh is true, the caller's list object itself becomes the
     * data. Otherwise its items are appended to the existing list; for example, a first call with
     * 10 posts and a later non-refresh call with 10 more gives 20 rows. No change notification is
     * sent here, so the caller has to trigger a redraw.
     */
    public void setData(Context context, List<Map<String, Object>> list, int screenWidth, int screenHeight, boolean isRefresh) {
        this.context = context;
        if (this.list == null || isRefresh) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Follows the same replace-or-append rule as setData, and must be called with the same
     * isRefresh value and matching items so that both lists stay aligned by index.
     */
    public void setUserInforData(List<Map<String, Object>> userInforList, boolean isRefresh) {
        if (this.userInforList == null || isRefresh) {
            this.userInforList = userInforList;
        } else {
            this.userInforList.addAll(userInforList);
        }
    }

    /**
     * Zero before the first setData call, so an attached list view draws nothing until data
     * arrives.
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the post map at that index; list.get throws for an index out of range, and fails
     * before setData has run.
     */
    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Binds one row in a fixed order: layout widths, author info, like label, distance, text,
     * college badge, delete control, date, picture grid, like icon, click listeners, repost box
     * and event info. Every branch sets visibility both ways, because a recycled view keeps
     * whatever the previous post left on it.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // These helpers are constructed again on every bind; the like requests in this class use
        // static methods of InforLikeController.
        dptransform = new dpTransformUtils();
        inforLikeController = new InforLikeController();
        userInfoController = new UserInfoController();
        informationController = new InformationController();
        // A row is inflated and its views are looked up only when no recycled view is supplied;
        // transkey is refreshed only on that path.
        if (view == null) {
            holder = new ViewHolder();

            transkey = PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();

            // Inflated without a parent, so the layout parameters written later by this method are
            // what size the row's parts.
            view = LayoutInflater.from(context).inflate(R.layout.infor_nearby_ig_item_new_list, null);
            holder.line = (View) view.findViewById(R.id.infor_nearby_line);

            holder.gridView = (InformationNoScrollGridView) view.findViewById(R.id.gridView);

            holder.nameView = (TextView) view.findViewById(R.id.information_card_name);
            holder.location = (TextView) view.findViewById(R.id.information_card_distance);
            holder.textBody = (TextView) view.findViewById(R.id.information_card_text_body);

            holder.college = (TextView) view.findViewById(R.id.information_card_college);
            holder.school = (TextView) view.findViewById(R.id.infor_card_school);

            holder.time = (TextView) view.findViewById(R.id.information_card_time);
            holder.comment = (TextView) view.findViewById(R.id.information_card_comment);
            holder.user_photo = (ImageView) view.findViewById(R.id.information_cover_user_photo);
            holder.likeTextView = (TextView) view.findViewById(R.id.infor_nearby_item_like);
            holder.like = (Button) view.findViewById(R.id.infor_nearby_item_likebutton);
            holder.share = (Button) view.findViewById(R.id.infor_nearby_item_tranbutton);
            holder.delete = (TextView) view.findViewById(R.id.infor_card_delete);
            holder.activityTime = (TextView) view.findViewById(R.id.infor_activity_text);
            holder.activityImageView = (ImageView) view.findViewById(R.id.infor_activity_image);
            holder.tran_infor_lin = (LinearLayout) view.findViewById(R.id.tran_infor_lin);
            holder.tran_infor_text_body = (TextView) view.findViewById(R.id.tran_infor_text_body);
            holder.tranGrid = (ImageView) view.findViewById(R.id.tran_infor_gridView);
            holder.tran_infor_username = (TextView) view.findViewById(R.id.tran_infor_username);
            holder.tran_infor_text_rel = (RelativeLayout) view.findViewById(R.id.tran_infor_text_rel);
            holder.tran_infor_activity_image_fr = (FrameLayout) view.findViewById(R.id.tran_infor_activity_image_fr);
            holder.tranActivityGrid = (ImageView) view.findViewById(R.id.tran_infor_activity_image);
            holder.tran_infor_activity_text = (TextView) view.findViewById(R.id.tran_infor_activity_text);
            holder.commentButton = (Button) view.findViewById(R.id.infor_nearby_item_commentbutton);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }




        // Divider width is the screen width in dp minus 50 dp, converted back to pixels; if Px2Dp
        // yields 360 for the screen, the line is set to Dp2Px(310).
        int lineWidth=dpTransformUtils.Px2Dp(context, screenWidth)-50;
        LinearLayout.LayoutParams holderLineParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        holderLineParams.width = dpTransformUtils.Dp2Px(context, lineWidth);
        holder.line.setLayoutParams(holderLineParams);
        // 设置头像
        holder.user_photo.setOnClickListener(new MyClickListenerbyPosition(position));
        // Author name comes from the parallel user list at the same index, not from the post map.
        holder.nameView.setText((String) userInforList.get(position).get("name"));
        System.out.println("------->InformationNearbyAdapterLIKE:" + list.get(position).get("LIKE"));
        // A null or empty LIKE list shows the label without a number; otherwise the count is put
        // in front, so a LIKE list of 3 ids shows "3赞".
        if (list.get(position).get("LIKE") == null || ((List) list.get(position).get("LIKE")).size() == 0) {
            holder.likeTextView.setText(" 赞");
        } else {
            holder.likeTextView.setText(((List) list.get(position).get("LIKE")).size() + "赞");
        }


        // 加载头像
        UserUtils.setUserAvatar(context, (String) list.get(position).get("USER_ID"), holder.user_photo, (String) userInforList.get(position).get("icon"));

        // DISTANCE must be a Double to be shown; a String value marks a distance that is not
        // known, and likeHandler writes "" for that case.
        if ((list.get(position).get("DISTANCE") == null) || (list.get(position).get("DISTANCE") instanceof String)) {
            // 如果没有或者距离不明确
            holder.location.setText("");
        } else {
            String locationString = locationTextUtils.locationText((Double) list.get(position).get("DISTANCE"));
            holder.location.setText(locationString);
        }

        // Only visibility is decided here; the text itself is set further down through AtTextUtils
        // with a two-space indent.
        if ((list.get(position).get("TEXT") == null) || (list.get(position).get("TEXT").equals(""))) {
            // 如果文字为空
            holder.textBody.setVisibility(View.GONE);
        } else {
            holder.textBody.setVisibility(View.VISIBLE);
        }

        // college is compared to a fixed label; a match gets a 10 px left margin, white text and
        // the shape_same_college background. Any other value gets no margin and grey text on
        // white. Both branches reset all three so a recycled row does not keep the badge. A
        // missing college value throws here.
        if (userInforList.get(position).get("college").equals("同校")) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
            rl.leftMargin = 10;
            holder.college.setLayoutParams(rl);
            holder.college.setTextColor(context.getResources().getColor(R.color.white));
            holder.college.setBackground( context.getResources().getDrawable(R.drawable.shape_same_college));
        } else {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
            rl.leftMargin = 0;
            holder.college.setLayoutParams(rl);
            holder.college.setTextColor(context.getResources().getColor(R.color.grey));
            holder.college.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Delete is offered only when the post's USER_ID equals the stored user id; its listener
        // is attached only in that case.
        String myId = PreferenceUtils.getInstance(context).getSettingUserID();
        if (((String) list.get(position).get("USER_ID")).equals(myId)) {// 如果是用户自己的帖子
            // 设置可删除的标志
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new MyClickListenerbyPosition(position));
        } else {// 如果不是用户自己的帖子
            // 设置不可删除的标志
            holder.delete.setVisibility(View.GONE);

        }

        holder.college.setText((String) userInforList.get(position).get("college"));
        holder.school.setText((String) userInforList.get(position).get("school"));
        // CREATEDATE must be a Long for the cast; CalendarUtils turns it into the displayed date
        // text.
        String dateString = CalendarUtils.getStandardDate((Long) list.get(position).get("CREATEDATE"));
        holder.time.setText(dateString);

        // ATMAPPING may be null here; it and the indented text are both passed to AtTextUtils,
        // which sets the text body.
        Map<String, Object> atMapping = (Map<String, Object>) list.get(position).get("ATMAPPING");
        AtTextUtils.setText(atMapping, "　　" + (String) list.get(position).get("TEXT"), holder.textBody);

        System.out.println("InformationNearbyAdapterlistIMG:" + list.get(position).get("IMG"));
        // COMMITS is joined as it is, so a missing value shows as "null" before the label.
        holder.comment.setText(list.get(position).get("COMMITS") + " 评论");

        // IMG entries may be maps holding a URL key or plain strings; both forms become one URL
        // list. IMG must be present, even if empty, because this loop reads its size before the
        // null check below.
        urls = null;
        List<String> IMGList = new ArrayList<String>();
        for (int i = 0; i < ((List) list.get(position).get("IMG")).size(); i++) {

            if (((List) list.get(position).get("IMG")).get(i) instanceof Map) {
                System.out.println("-------->TRANURLTEST:" + ((Map) ((List) list.get(position).get("IMG")).get(i)).get("URL"));
                IMGList.add((String) ((Map) ((List) list.get(position).get("IMG")).get(i)).get("URL"));
            } else {
                IMGList.add((String) ((List) list.get(position).get("IMG")).get(i));

            }
        }

        // Each URL is replaced in the array by the value urlUtils.isHttp returns for it before the
        // grid uses the array.
        if (list.get(position).get("IMG") != null) {
            size = IMGList.size();
            urls = IMGList.toArray(new String[size]);
            System.out.println("InformationURLS:" + urls);

            for (int i = 0; i < urls.length; i++) {
                String info = urls[i] = urlUtils.isHttp(urls[i]);
                System.out.println("------->InformationafterURLS" + info);
            }
        }

        // The grid is shown only when at least one URL exists; otherwise it is hidden.
        if (urls != null && urls.length > 0) {
            holder.gridView.setVisibility(View.VISIBLE);

            System.out.println("widttt   " + view.findViewById(R.id.infor_nearby_line).getWidth());
            // A single image is fitted into a box as wide as the screen in dp minus 50, with a
            // height budget of three quarters of that, so the box is about 4:3.
            if (size == 1) {
                int imgMaxLengthDp =dpTransformUtils.Px2Dp(context, screenWidth)-50;
                int imgMaxwidthDp =imgMaxLengthDp *3/4;

                holder.gridView.setNumColumns(1);
                // The single-image path requires the first IMG entry to be a map with Integer
                // WIDTH and HEIGHT; a plain URL string here throws a ClassCastException.
                int singleTranPicWidth = (Integer) ((Map) ((List) list.get(position).get("IMG")).get(0)).get("WIDTH");
                int singleTranPicHeight = (Integer) ((Map) ((List) list.get(position).get("IMG")).get(0)).get("HEIGHT");
                System.out.println(holder.gridView.getWidth());

                // Example: on a 360 dp screen the box is 310 by 232 dp (310*3/4 rounded down). A
                // 1200x600 picture has ratio 2.0, above 310/232, so it gets full width and
                // 600*310/1200 = 155 dp height. An 800x800 picture falls to the else branch and
                // fills 310x232. The ratio is computed in doubles, so a zero HEIGHT does not
                // throw.
                if ((double) singleTranPicWidth / (double) singleTranPicHeight > (double) imgMaxLengthDp / (double) imgMaxwidthDp) {
                    // 如果取得的图片长边是宽

                    LinearLayout.LayoutParams ltrp = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();

                    ltrp.height = dpTransformUtils.Dp2Px(context, singleTranPicHeight * imgMaxLengthDp / singleTranPicWidth);

                    ltrp.width = dpTransformUtils.Dp2Px(context, imgMaxLengthDp);
                    holder.gridView.setLayoutParams(ltrp);

                } else {
                    LinearLayout.LayoutParams ltrp = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();

                    ltrp.width = dpTransformUtils.Dp2Px(context, imgMaxLengthDp);
                    ltrp.height = dpTransformUtils.Dp2Px(context, imgMaxwidthDp);
                    holder.gridView.setLayoutParams(ltrp);

                }
            } else if (size == 2) {
                // Two pictures share one row of two columns.
                holder.gridView.setNumColumns(2);
                holder.gridView.setHorizontalSpacing(0);
            } else if (size == 3) {
                holder.gridView.setNumColumns(3);
                holder.gridView.setHorizontalSpacing(0);
            } else if (size == 5 || size == 6 || size == 7 || size == 8 || size == 9 || size == 4) {
                holder.gridView.setNumColumns(3);
                holder.gridView.setHorizontalSpacing(0);
                holder.gridView.setVerticalSpacing(0);

            }

            // A row first used for a single image keeps its fixed size unless it is reset.
            if (size != 1) {
                LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
                gridParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                gridParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.gridView.setLayoutParams(gridParams);
            }
            // One picture passes the raw IMG list of maps to the grid adapter; several pass the
            // cleaned URL array.
            if (size == 1) {
                igdAdapter = new InformationGridAdapter((List<Map<String, Object>>) list.get(position).get("IMG"), context, 50);
            } else {
                igdAdapter = new InformationGridAdapter(urls, context, 50);
            }
            igdAdapter.setData(screenWidth, screenHeight);
            holder.gridView.setAdapter(igdAdapter);
            // Grid cell taps open the image pager for this row's own pictures at the tapped index.
            holder.gridView.setOnItemClickListener(new OnItemClickListenerbyPosition(position));

        } else {
            holder.gridView.setVisibility(View.GONE);

        }

        // The card container is looked up on every bind instead of being cached in the holder;
        // tapping it opens the post detail.
        LinearLayout relativeLayout = (LinearLayout) view.findViewById(R.id.information_card_relativelayout);

        // The empty icon is set first in both branches so a recycled row never keeps a filled
        // icon. It becomes filled only if one of the LIKE entries, read as Strings, equals the
        // current user id.
        if (list.get(position).get("LIKE") == null || ((List) list.get(position).get("LIKE")).size() == 0) {

            holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
        } else {

            holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
            for (String like : ((List<String>) list.get(position).get("LIKE"))) {
                if (like.equals(myId)) {
                    holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_filled));
                }
            }
        }

        //分享点击事件
        holder.share.setOnClickListener(new MyClickListenerbyPosition(position));
        // 点击赞
        holder.like.setOnClickListener(new MyClickListenerbyPosition(position, holder.like));

        relativeLayout.setClickable(true);
        relativeLayout.setOnClickListener(new MyClickListenerbyPosition(position));

        holder.tran_infor_lin.setClickable(true);
        holder.tran_infor_lin.setOnClickListener(new MyClickListenerbyPosition(position));

        // Card width is the screen width in dp minus 20; on a 360 dp screen this gives 340 dp.
        int cardWidth=dpTransformUtils.Px2Dp(context, screenWidth)-20;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        lp.width = dpTransformUtils.Dp2Px(context, cardWidth);
        relativeLayout.setLayoutParams(lp);
        int tranImgLenDp;//转发图片边长dp
        // A non-null BYID marks a repost. Example on a 360 dp screen: the box is 310 dp wide, the
        // square thumbnail and event frame are 340/3 = 113 dp, and the text area is 310-113-20 =
        // 177 dp wide and 93 dp high.
        if (list.get(position).get("BYID") != null) {
            //计算转发框宽度
            int tranLinDp = dpTransformUtils.Px2Dp(context, screenWidth)-50;
            LinearLayout.LayoutParams tranLp = (LinearLayout.LayoutParams) holder.tran_infor_lin.getLayoutParams();
            tranLp.width = dpTransformUtils.Dp2Px(context, tranLinDp);
            holder.tran_infor_lin.setLayoutParams(tranLp);
            //设置转发图片大小
            tranImgLenDp = cardWidth / 3;
            LinearLayout.LayoutParams tranGridParams = (LinearLayout.LayoutParams) holder.tranGrid.getLayoutParams();
            tranGridParams.width = dpTransformUtils.Dp2Px(context, tranImgLenDp);
            tranGridParams.height= dpTransformUtils.Dp2Px(context, tranImgLenDp);
            holder.tranGrid.setLayoutParams(tranGridParams);
            //设置活动照片大小
            FrameLayout.LayoutParams tranActivityGrid = (FrameLayout.LayoutParams) holder.tranActivityGrid.getLayoutParams();
            tranActivityGrid.width = dpTransformUtils.Dp2Px(context, tranImgLenDp);
            tranActivityGrid.height = dpTransformUtils.Dp2Px(context, tranImgLenDp);
            holder.tranActivityGrid.setLayoutParams(tranActivityGrid);
            //设置活动照片fram大小
            LinearLayout.LayoutParams tran_infor_activity_image_fr = (LinearLayout.LayoutParams) holder.tran_infor_activity_image_fr.getLayoutParams();
            tran_infor_activity_image_fr.width = dpTransformUtils.Dp2Px(context, tranImgLenDp);
            tran_infor_activity_image_fr.height= dpTransformUtils.Dp2Px(context, tranImgLenDp);
            holder.tran_infor_activity_image_fr.setLayoutParams(tran_infor_activity_image_fr);

            //设置text大小
            LinearLayout.LayoutParams tran_infor_text_rel =(LinearLayout.LayoutParams) holder.tran_infor_text_rel.getLayoutParams();
            tran_infor_text_rel.width =dpTransformUtils.Dp2Px(context, tranLinDp-tranImgLenDp-20);
            tran_infor_text_rel.height=dpTransformUtils.Dp2Px(context, tranImgLenDp-20);
            holder.tran_infor_text_rel.setLayoutParams(tran_infor_text_rel);


            // The box is shown for every repost, including one whose original is gone and is drawn
            // by the else branch below.
            holder.tran_infor_lin.setVisibility(View.VISIBLE);
            tranMap = (Map<String, Object>) list.get(position).get("LINKEDSTATE");
            System.out.println("------------>TRANMAP:" + tranMap);
            if (tranMap != null) {
                // AtTextUtils is used only when the reposted post has a non-empty ATMAPPING;
                // otherwise the indented text is set directly.
                if (tranMap.get("ATMAPPING") == null || ((Map<String, Object>) tranMap.get("ATMAPPING")).size() == 0) {

                    holder.tran_infor_text_body.setText("　　" + (String) tranMap.get("TEXT"));

                } else {
                    AtTextUtils.setText(((Map<String, Object>) tranMap.get("ATMAPPING")), "　　" + (String) tranMap.get("TEXT"), holder.tran_infor_text_body);
                }
                holder.tran_infor_username.setText("by : " + (String) tranMap.get("USER_NAME"));
                // From here the shared urls and size fields describe the reposted post's pictures
                // rather than this row's own.
                urls = null;
                List<String> IMGList1 = new ArrayList<String>();


                // Unlike the loop for the row's own pictures, this loop checks IMG for null, so a
                // repost without IMG simply gets no URLs.
                for (int i = 0; tranMap.get("IMG") != null && i < ((List) tranMap.get("IMG")).size(); i++) {
                    if (((List) tranMap.get("IMG")).get(i) instanceof Map) {
                        System.out.println("-------->TRANURLTEST:" + ((Map) ((List) tranMap.get("IMG")).get(i)).get("URL"));
                        IMGList1.add((String) ((Map) ((List) tranMap.get("IMG")).get(i)).get("URL"));
                    } else {
                        IMGList1.add((String) ((List) tranMap.get("IMG")).get(i));
                    }
                }

                if (tranMap.get("IMG") != null) {
                    size = IMGList1.size();
                    urls = IMGList1.toArray(new String[size]);

                    System.out.println("InformationURLS:" + urls);

                    for (int i = 0; i < urls.length; i++) {
                        String info = urls[i] = urlUtils.isHttp(urls[i]);
                        System.out.println("------->InformationafterURLS" + info);
                    }

                }


                // Only the first reposted picture is shown as a thumbnail; with no pictures the
                // icon_word drawable is shown instead.
                if (urls != null && urls.length > 0) {

                    urls[0] = urlUtils.isHttp(urls[0]);
                    XOImageLoader.getInstance().load(urls[0], holder.tranGrid);
                } else {
                    holder.tranGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_word));
                }
                // A reposted event (TYPE 1) hides the thumbnail and shows the event frame and
                // date. Otherwise the reverse is set, so recycled rows switch cleanly. TYPE must
                // be present, because unboxing a null Integer throws.
                if ((Integer) tranMap.get("TYPE") == 1) {
                    //动态是活动

                    holder.tranGrid.setVisibility(View.GONE);
                    holder.tran_infor_activity_image_fr.setVisibility(View.VISIBLE);
                    holder.tranActivityGrid.setVisibility(View.VISIBLE);
                    holder.tran_infor_activity_text.setVisibility(View.VISIBLE);
                    // EVENTINFO.DATE is read as epoch milliseconds and formatted as yyyy-MM-dd
                    // HH:mm in the device's default time zone.
                    long timeDate = (Long) ((Map<String, Object>) tranMap.get("EVENTINFO")).get("DATE");
                    System.out.println("------>INFORTRANACTIVITYDATE:" + timeDate);
                    Date date1 = new Date(timeDate);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String time = format.format(date1);
                    holder.tran_infor_activity_text.setText(time);

                    // EVENTINFO.TYPE values 0 to 9 each pick an event background picture; any
                    // other value leaves the picture the recycled view already had.
                    switch ((Integer) ((Map<String, Object>) tranMap.get("EVENTINFO")).get("TYPE")) {
                        case 0:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_ktv));
                            break;
                        case 1:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_meal));
                            break;
                        case 2:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_computergame));
                            break;
                        case 3:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_movie));
                            break;
                        case 4:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_shopping));
                            break;
                        case 5:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_sports));
                            break;
                        case 6:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_study));
                            break;
                        case 7:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_tablecards));
                            break;
                        case 8:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_travel));
                            break;
                        case 9:
                            holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_welfare));
                            break;
                    }
                } else {
                    holder.tran_infor_activity_image_fr.setVisibility(View.GONE);
                    holder.tranActivityGrid.setVisibility(View.GONE);
                    holder.tran_infor_activity_text.setVisibility(View.GONE);
                    holder.tranGrid.setVisibility(View.VISIBLE);
                }



            } else {

                //如果转发的帖子被删除
                holder.tran_infor_username.setText("此状态已被删除");
                // Deleted original: the username line shows a placeholder message, the body is
                // cleared and the word icon replaces any thumbnail.
                holder.tran_infor_text_body.setText("");
                holder.tranGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_word));
            }
        } else {
            // Rows without BYID hide the whole repost box.
            holder.tran_infor_lin.setVisibility(View.GONE);
        }

        // The row's own event info uses the same 0 to 9 mapping and date format as the reposted
        // event above.
        if ((Integer) list.get(position).get("TYPE") == 1) {
            holder.activityImageView.setVisibility(View.VISIBLE);
            holder.activityTime.setVisibility(View.VISIBLE);
            long timeDate = (Long) ((Map<String, Object>) list.get(position).get("EVENTINFO")).get("DATE");
            Date date1 = new Date(timeDate);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time = format.format(date1);
            holder.activityTime.setText(time);

            switch ((Integer) ((Map<String, Object>) list.get(position).get("EVENTINFO")).get("TYPE")) {
                case 0:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_ktv));
                    break;
                case 1:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_meal));
                    break;
                case 2:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_computergame));
                    break;
                case 3:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_movie));
                    break;
                case 4:

                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_shopping));
                    break;
                case 5:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_sports));
                    break;
                case 6:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_study));
                    break;
                case 7:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_tablecards));
                    break;
                case 8:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_travel));
                    break;
                case 9:
                    holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_welfare));
                    break;
            }
        } else {
            holder.activityImageView.setVisibility(View.GONE);
            holder.activityTime.setVisibility(View.GONE);
        }

        // The comment button opens the same detail screen as the card, with an extra that asks for
        // the edit view.
        holder.commentButton.setOnClickListener(new MyClickListenerbyPosition(position));


        return view;
    }

    /**
     * Rebuilds the URL list from the row's IMG entries; the urls argument is not read. The URLs
     * are sent as extracted, without the urlUtils.isHttp step that getView applies. Index
     * `position` is the tapped grid cell and becomes image_index. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work even when context is not an Activity.
     */
    private void imageBrower(int itemPosition, int position, String[] urls) {
        Intent intent = new Intent(context, InformationImagePagerActivity.class);

        String[] urls1 = null;
        List<String> IMGList = new ArrayList<String>();

        for (int i = 0; i < ((List) list.get(itemPosition).get("IMG")).size(); i++) {

            if (((List) list.get(itemPosition).get("IMG")).get(i) instanceof Map) {
                System.out.println("-------->TRANURLTEST:" + ((Map) ((List) list.get(itemPosition).get("IMG")).get(i)).get("URL"));
                IMGList.add((String) ((Map) ((List) list.get(itemPosition).get("IMG")).get(i)).get("URL"));
            } else {
                IMGList.add((String) ((List) list.get(itemPosition).get("IMG")).get(i));

            }
        }

        if (list.get(itemPosition).get("IMG") != null) {
            size = IMGList.size();
            urls1 = IMGList.toArray(new String[size]);

            System.out.println("InformationURLS:" + urls1);
        }


        intent.putExtra("image_urls", urls1);
        intent.putExtra("image_index", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Same as imageBrower but for the reposted post's pictures in LINKEDSTATE.
     */
    private void imageBrowerForTran(int itemPosition, int position, String[] urls) {
        // Reads LINKEDSTATE.IMG of the row, so that map and its IMG list must both be non-null.
        // URLs pass through urlUtils.isHttp before being sent, and the shared size field is
        // overwritten.
        Intent intent = new Intent(context, InformationImagePagerActivity.class);


        String[] urls1 = null;
        List<String> IMGList = new ArrayList<String>();

        for (int i = 0; i < ((List) ((Map) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).size(); i++) {

            if (((List) ((Map) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i) instanceof Map) {
                System.out.println("-------->TRANURLTEST:" + ((Map) ((List) ((Map) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i)).get("URL"));
                IMGList.add((String) ((Map) ((List) ((Map) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i)).get("URL"));
            } else {
                IMGList.add((String) ((List) ((Map) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i));
            }
        }

        if (((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG") != null) {
            size = IMGList.size();
            urls1 = IMGList.toArray(new String[size]);

            System.out.println("InformationURLS:" + urls1);

            for (int i = 0; i < urls1.length; i++) {
                String info = urls1[i] = urlUtils.isHttp(urls1[i]);
                System.out.println("------->InformationafterURLS" + info);
            }

        }


        intent.putExtra("image_urls", urls1);
        intent.putExtra("image_index", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //ITEM里面的图片点击事件
    class OnItemClickListenerbyPosition implements AdapterView.OnItemClickListener {
        private int itemPosition;

        public OnItemClickListenerbyPosition(int itemPosition) {
            this.itemPosition = itemPosition;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            imageBrower(itemPosition, position, urls);
        }

    }
//转发转发框的图片点击事件
    class OnItemClickListenerbyPositionForTran implements AdapterView.OnItemClickListener {
        /**
         * Holds the row whose LINKEDSTATE pictures are opened; the tapped cell becomes the pager's
         * starting index.
         */
        private int itemPosition;

        public OnItemClickListenerbyPositionForTran(int itemPosition) {
            this.itemPosition = itemPosition;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            imageBrowerForTran(itemPosition, position, urls);
        }

    }

    //item内各控件的点击事件
    class MyClickListenerbyPosition implements View.OnClickListener {
        private int itemPosition;
        /**
         * Set only by the two-argument constructor, which getView uses for the like button; null
         * for every other view.
         */
        private Button likeButton;


        public MyClickListenerbyPosition(int itemPosition) {

            this.itemPosition = itemPosition;

        }

        public MyClickListenerbyPosition(int itemPosition, Button likeButton) {

            this.likeButton = likeButton;
            this.itemPosition = itemPosition;


        }

        public void onClick(View v) {
            // Created up front for the card and comment cases, which fill it with extras; the
            // other cases build their own intents.
            Intent intent = new Intent(context, InforDetailActivity.class);
            switch (v.getId()) {
                // Sends the detail screen the row position, post id, formatted distance and date,
                // like count and comment count. LIKE must be a non-null list and COMMITS an
                // Integer, or this case throws.
                case R.id.information_card_relativelayout:
//跳转到InforDetailActivity

                    inforId = (String) list.get(itemPosition).get("_id");
                    String distance;
                    if ((list.get(itemPosition).get("DISTANCE") == null) || (list.get(itemPosition).get("DISTANCE") instanceof String)) {
                        // 如果没有或者距离不明确
                        distance = "";

                    } else {
                        distance = locationTextUtils.locationText((Double) list.get(itemPosition).get("DISTANCE"));
                    }
                    String dateString = CalendarUtils.getStandardDate((Long) list.get(itemPosition).get("CREATEDATE"));


                    intent.putExtra("position", itemPosition);//将当前position传递到InforDetailact里
                    intent.putExtra("inforId", inforId);//将infor id传入

                    intent.putExtra("distance", distance);
                    intent.putExtra("date", dateString);
                    intent.putExtra("likeText", ((List) list.get(itemPosition).get("LIKE")).size());
                    intent.putExtra("commentText", ((Integer) list.get(itemPosition).get("COMMITS")).intValue());

                    if ((Integer) list.get(itemPosition).get("TYPE") == 1) {//如果是活动类型的info
                        intent.putExtra("isActivity", true);
                        long timeDate = (Long) ((Map<String, Object>) list.get(itemPosition).get("EVENTINFO")).get("DATE");
                        Date date1 = new Date(timeDate);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String time = format.format(date1);
                        intent.putExtra("activityDate", time);
                        intent.putExtra("activityType", ((Integer) ((Map<String, Object>) list.get(itemPosition).get("EVENTINFO")).get("TYPE")).intValue());
                    } else {
                        intent.putExtra("isActivity", false);

                    }


                    // For a repost whose original is missing, the intent is started early with
                    // isTran "true", url "noUrl" and no event, and the break leaves the switch.
                    // This skips the second start below.
                    if (list.get(itemPosition).get("BYID") != null) {
                        Map<String, Object> tranmap = (Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE");
                        if (tranmap != null && tranmap.size() != 0) {
                            intent.putExtra("isTran", "true");//动态是转发动态
                            intent.putExtra("tranText", (String) tranmap.get("TEXT"));//传入被转发动态标题
                            intent.putExtra("byName", (String) tranmap.get("USER_NAME"));//传入被转发动态userName
                            //传入被转发动态图片
                            if ((List) tranmap.get("IMG") == null || ((List) tranmap.get("IMG")).size() == 0) {
                                intent.putExtra("url", "noUrl");
                            } else {
                                List<String> IMGList = new ArrayList<String>();

                                for (int i = 0; i < ((List) tranmap.get("IMG")).size(); i++) {

                                    if (((List) tranmap.get("IMG")).get(i) instanceof Map) {
                                        System.out.println("-------->TRANURLTEST:" + ((Map) ((List) tranmap.get("IMG")).get(i)).get("URL"));
                                        IMGList.add((String) ((Map) ((List) tranmap.get("IMG")).get(i)).get("URL"));
                                    } else {
                                        IMGList.add((String) ((List) tranmap.get("IMG")).get(i));
                                    }
                                }

                                if (((List) tranmap.get("IMG")).size() != 0 && ((List) tranmap.get("IMG")).get(0) instanceof Map) {
                                    intent.putExtra("url", (Serializable) ((List) tranmap.get("IMG")));
                                } else {
                                    intent.putExtra("url", (Serializable) IMGList);
                                }
                            }


                            if ((Integer) tranmap.get("TYPE") == 1) {//如果转发动态是活动动态
                                intent.putExtra("isActivityForTranDetail", true);
                                long timeDate = (Long) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("DATE");
                                Date date1 = new Date(timeDate);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String time = format.format(date1);
                                intent.putExtra("activityDateForTranDetail", time);
                                intent.putExtra("activityTypeForTranDetail", ((Integer) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("TYPE")).intValue());
                            } else {
                                intent.putExtra("isActivityForTranDetail", false);

                            }
                        } else {
                            intent.putExtra("isTran", "true");//动态是转发动态
                            intent.putExtra("url", "noUrl");
                            intent.putExtra("isActivityForTranDetail", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        }
                    } else {
                        intent.putExtra("isTran", "false");//动态不是转发动态
                    }
                    System.out.println("------>informationgetitemidposition" + itemPosition);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                // Posts of TYPE 2 open the IG detail by IGID; every other type opens the author's
                // personal page by USER_ID.
                case R.id.information_cover_user_photo:

                    if ((Integer) list.get(itemPosition).get("TYPE") == 2) {//如果是IG类型的info
                        Intent intent2 = new Intent(context, IGDetailActivity.class);

                        intent2.putExtra("IGId", (String) list.get(itemPosition).get("IGID"));
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    } else {
                        Intent intent1 = new Intent(context, PersonalDetailActivity.class);
                        intent1.putExtra("userId", (String) list.get(itemPosition).get("USER_ID"));
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }
                    break;
                // Nothing is removed here; a confirmation dialog activity is started with the post
                // id and isInforDelete flag, and the list is left unchanged.
                case R.id.infor_card_delete:
                    inforId = (String) list.get(itemPosition).get("_id");
                    String str = context.getResources().getString(R.string.sure_to_delete);
                    Intent informationAlertDialog = new Intent(context, AlertDialog.class);
                    informationAlertDialog.putExtra("cancel", true);
                    informationAlertDialog.putExtra("titleIsCancel", true);
                    informationAlertDialog.putExtra("msg", str);
                    informationAlertDialog.putExtra("inforId", inforId);
                    informationAlertDialog.putExtra("isInforDelete", true);
                    informationAlertDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(informationAlertDialog);
                    break;
                // Opens the reposted post's own detail with isTran "false" and no distance, like
                // or comment extras. A missing or empty LINKEDSTATE makes the tap do nothing.
                case R.id.tran_infor_lin:
                    //点击转发框跳转到转发的主帖
                    Map<String, Object> tranmap = (Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE");

                    if (tranmap != null && tranmap.size() != 0) {
                        System.out.println("-------->tranmapdetails:" + tranmap);
                        inforId = (String) tranmap.get("_id");
                        String tranDateString = CalendarUtils.getStandardDate((Long) tranmap.get("CREATEDATE"));
                        intent = new Intent(context, InforDetailActivity.class);
                        intent.putExtra("position", itemPosition);//将当前position传递到InforDetailact里
                        intent.putExtra("inforId", inforId);//将infor id传入
                        intent.putExtra("isTran", "false");
                        intent.putExtra("date", tranDateString);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ((Integer) tranmap.get("TYPE") == 1) {//如果是活动类型的info
                            intent.putExtra("isActivity", true);
                            long timeDate = (Long) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("DATE");
                            Date date1 = new Date(timeDate);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String time = format.format(date1);
                            intent.putExtra("activityDate", time);
                            intent.putExtra("activityType", ((Integer) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("TYPE")).intValue());
                        } else {
                            intent.putExtra("isActivity", false);

                        }
                        context.startActivity(intent);
                    }
                    break;
                // The repost dialog receives the full post and user lists plus the row index. Both
                // lists must be Serializable, and context must be a Status_Tab2Activity for the
                // fragment manager cast.
                case R.id.infor_nearby_item_tranbutton:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putSerializable("userList", (Serializable) userInforList);
                    bundle.putInt("position", itemPosition);
                    System.out.println("------>Informationposition:" + itemPosition);
                    InforTranSelectDialogFragment diag = new InforTranSelectDialogFragment();
                    diag.setArguments(bundle);
                    diag.show(((Status_Tab2Activity) context).getFragmentManager(), "TranSelectDialog");


                    break;
                // Starts a like toggle in two steps. The current user's liked posts are requested
                // first, with message code 3, and likeHandler decides from that reply whether to
                // like or unlike. LIKE must be non-null because its size is printed.
                case R.id.infor_nearby_item_likebutton:

                    inforId = (String) list.get(itemPosition).get("_id");
                    // 点赞事件
                    likeHandler = new likeHandler(itemPosition, inforId, likeButton);
                    System.out.println("------>LIKESIZE:" + ((List) list.get(itemPosition).get("LIKE")).size());
                    InforLikeController.getMyLikeForOther(transkey, likeHandler, 3);
                    break;
                // Builds the same extras as the card case, including the early start and break for
                // a repost whose original is missing, plus toWhere "editView".
                case R.id.infor_nearby_item_commentbutton:
                    //跳转到InforDetailActivity

                    intent.putExtra("toWhere", "editView");
                    inforId = (String) list.get(itemPosition).get("_id");
                    String distance1;
                    if ((list.get(itemPosition).get("DISTANCE") == null) || (list.get(itemPosition).get("DISTANCE") instanceof String)) {
                        // 如果没有或者距离不明确
                        distance1 = "";

                    } else {
                        distance1 = locationTextUtils.locationText((Double) list.get(itemPosition).get("DISTANCE"));
                    }
                    String dateString1 = CalendarUtils.getStandardDate((Long) list.get(itemPosition).get("CREATEDATE"));


                    intent.putExtra("position", itemPosition);//将当前position传递到InforDetailact里
                    intent.putExtra("inforId", inforId);//将infor id传入

                    intent.putExtra("distance", distance1);
                    intent.putExtra("date", dateString1);
                    intent.putExtra("likeText", ((List) list.get(itemPosition).get("LIKE")).size());
                    intent.putExtra("commentText", ((Integer) list.get(itemPosition).get("COMMITS")).intValue());

                    if ((Integer) list.get(itemPosition).get("TYPE") == 1) {//如果是活动类型的info
                        intent.putExtra("isActivity", true);
                        long timeDate = (Long) ((Map<String, Object>) list.get(itemPosition).get("EVENTINFO")).get("DATE");
                        Date date1 = new Date(timeDate);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String time = format.format(date1);
                        intent.putExtra("activityDate", time);
                        intent.putExtra("activityType", ((Integer) ((Map<String, Object>) list.get(itemPosition).get("EVENTINFO")).get("TYPE")).intValue());
                    } else {
                        intent.putExtra("isActivity", false);

                    }

                    if (list.get(itemPosition).get("BYID") != null) {
                        Map<String, Object> tranmap1 = (Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE");
                        if (tranmap1 != null && tranmap1.size() != 0) {
                            intent.putExtra("isTran", "true");//动态是转发动态
                            intent.putExtra("tranText", (String) tranmap1.get("TEXT"));//传入被转发动态标题
                            intent.putExtra("byName", (String) tranmap1.get("USER_NAME"));//传入被转发动态userName
                            if ((List) tranmap1.get("IMG") == null || ((List) tranmap1.get("IMG")).size() == 0) {
                                intent.putExtra("url", "noUrl");
                            } else {
                                List<String> IMGList = new ArrayList<String>();
                                for (int i = 0; i < ((List) tranmap1.get("IMG")).size(); i++) {
                                    if (((List) tranmap1.get("IMG")).get(i) instanceof Map) {
                                        System.out.println("-------->TRANURLTEST:" + ((Map) ((List) tranmap1.get("IMG")).get(i)).get("URL"));
                                        IMGList.add((String) ((Map) ((List) tranmap1.get("IMG")).get(i)).get("URL"));
                                    } else {
                                        IMGList.add((String) ((List) tranmap1.get("IMG")).get(i));
                                    }
                                }

                                if (((List) tranmap1.get("IMG")).size() != 0 && ((List) tranmap1.get("IMG")).get(0) instanceof Map) {

                                    intent.putExtra("url", (Serializable) ((List) tranmap1.get("IMG")));
                                } else {
                                    intent.putExtra("url", (Serializable) IMGList);
                                }
                            }

                            if ((Integer) tranmap1.get("TYPE") == 1) {//如果转发动态是活动动态
                                intent.putExtra("isActivityForTranDetail", true);
                                long timeDate = (Long) ((Map<String, Object>) tranmap1.get("EVENTINFO")).get("DATE");
                                Date date1 = new Date(timeDate);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String time = format.format(date1);
                                intent.putExtra("activityDateForTranDetail", time);
                                intent.putExtra("activityTypeForTranDetail", ((Integer) ((Map<String, Object>) tranmap1.get("EVENTINFO")).get("TYPE")).intValue());
                            } else {
                                intent.putExtra("isActivityForTranDetail", false);

                            }
                        } else {
                            intent.putExtra("isTran", "true");//动态是转发动态
                            intent.putExtra("isActivityForTranDetail", false);
                            intent.putExtra("url", "noUrl");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        }
                    } else {
                        intent.putExtra("isTran", "false");//动态不是转发动态

                    }

                    System.out.println("------>informationgetitemidposition" + itemPosition);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
            }
        }

    }

//Handler
    class likeHandler extends Handler {
        private String inforId;
        private Button likeButton;
        private int itemPosition;
        /**
         * Only this constructor sets likeButton; the other two leave it null, so an instance that
         * receives message 3 must come from here.
         */
        public likeHandler(int itemPosition, String inforId, Button likeButton) {
            this.likeButton = likeButton;
            this.itemPosition = itemPosition;
            this.inforId = inforId;
        }
        public likeHandler(int itemPosition, String inforId) {

            this.itemPosition = itemPosition;
            this.inforId = inforId;

        }

        public likeHandler(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        /**
         * Moves the handler to another row; later replies then update that index in list.
         */
        public void setLikeData(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle likedata = msg.getData();
                    try {
                        // The reply is parsed with Jackson into a map; a missing RETCODE throws a
                        // NullPointerException at the equals call, and parse errors are only
                        // printed.
                        Map<String, Object> likeMap = new ObjectMapper().readValue(likedata.getString("json"), Map.class);
                        if (likeMap.get("RETCODE").equals("success")) {
                            // The returned post replaces the row. A numeric DISTANCE is copied
                            // over first so the distance label survives; otherwise "" is stored,
                            // which getView shows as unknown. The returned map must contain a LIKE
                            // list, because its size is read without a null check.
                            if ((list.get(itemPosition).get("DISTANCE") != null) && !(list.get(itemPosition).get("DISTANCE") instanceof String)) {

                                likeMap.put("DISTANCE", list.get(itemPosition).get("DISTANCE"));
                            } else {
                                likeMap.put("DISTANCE", "");
                            }
                            System.out.println("---------->InformationlikeMap11111:" + likeMap);
                            list.set(itemPosition, likeMap);
                            // Writes the label through the shared holder, then
                            // notifyDataSetChanged redraws the visible rows from list, so the
                            // final label comes from the replaced map.
                            holder.likeTextView.setText(((List) list.get(itemPosition).get("LIKE")).size() + "赞");
                            System.out.println("------>LIKESIZEAFTER:" + ((List) list.get(itemPosition).get("LIKE")).size());
                            notifyDataSetChanged();
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Bundle delLikedata = msg.getData();
                    try {
                        Map<String, Object> delLikeMap = new ObjectMapper().readValue(delLikedata.getString("json"), Map.class);
                        // Same replacement as the like reply, except that an empty or missing LIKE
                        // list is allowed here. notifyDataSetChanged runs even when RETCODE is not
                        // success.
                        if (delLikeMap.get("RETCODE").equals("success")) {
                            if ((list.get(itemPosition).get("DISTANCE") != null) && !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
                                delLikeMap.put("DISTANCE", list.get(itemPosition).get("DISTANCE"));
                            } else {
                                delLikeMap.put("DISTANCE", "");
                            }
                            System.out.println("---------->InformationlikeMap2222:" + delLikeMap);
                            list.set(itemPosition, delLikeMap);
                            if (list.get(itemPosition).get("LIKE") == null || ((List) list.get(itemPosition).get("LIKE")).size() == 0) {
                                holder.likeTextView.setText(" 赞");
                            } else {
                                System.out.println("------>LIKESIZEAFTER:" + ((List) list.get(itemPosition).get("LIKE")).size());
                                System.out.println("-------->LIKELIST:" + list);
                                holder.likeTextView.setText(((List) list.get(itemPosition).get("LIKE")).size() + "赞");
                            }
                        }
                        notifyDataSetChanged();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Bundle LikeForOtherdata = msg.getData();

                    try {
                        Map<String, Object> likeForOtherMap = new ObjectMapper().readValue(LikeForOtherdata.getString("json"), Map.class);

                        if (likeForOtherMap.get("RETCODE").equals("success")) {
                            // STATES lists the posts the user has already liked; their _id values
                            // are collected and checked for this handler's post id.
                            List<Map<String, Object>> likeForOtherList = (List<Map<String, Object>>) likeForOtherMap.get("STATES");
                            System.out.println("------>LIKEFOROTHERLIST:" + likeForOtherList);

                            List<String> likeForOtherIDList = new ArrayList<String>();
                            for (Map<String, Object> map : likeForOtherList) {

                                likeForOtherIDList.add((String) map.get("_id"));
                            }
                            System.out.println("contains:" + likeForOtherIDList.contains(inforId));


                            // Example: STATES ids [a, b] with inforId b sends an unlike with code
                            // 2 and shows the empty icon; inforId c sends a like with code 1 and
                            // shows the filled icon. The icon changes before the reply arrives,
                            // and passing this handler routes that reply back here with the same
                            // row and post.
                            if (likeForOtherIDList.contains(inforId)) {
                                // 取消点赞事件
                                InforLikeController.deleteLike2Infor(transkey, inforId, this, 2);
                                likeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
                            } else {


                                InforLikeController.like2Infor(transkey, inforId, this, 1);
                                likeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_like_filled));
                            }


                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    Bundle deletedata = msg.getData();
                    try {
                        Map<String, Object> deleteMap = new ObjectMapper().readValue(deletedata.getString("json"), Map.class);

                        // A successful delete reply only redraws the rows; no entry is removed
                        // from list here.
                        if (deleteMap.get("RETCODE").equals("success")) {
                            System.out.println("-------->deleteMap:" + deleteMap);
                            notifyDataSetChanged();

                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Request failure shows a long toast; message codes not listed above are ignored.
                case -1:
                    Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
