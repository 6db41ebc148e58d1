/*
 * Binds a feed of posts into recycled rows of infor_attention_new_item_list. Each post is a map in
 * list, and its author's map sits at the same index in userInforList. getView fills the author,
 * school tag, like state, distance, time, mention-aware text and an image grid sized by picture
 * count. It also fills an optional card for a forwarded original (LINKEDSTATE) and an optional
 * event banner when TYPE is 1. Buttons and card areas get a MyClickListenerbyPosition that opens
 * detail, profile, delete-confirm or share screens, and the grid gets an item listener that opens
 * the image pager. Liking is a two-step exchange through likeHandler: look up which posts the user
 * already liked, then like or unlike and swap in the returned row.
 */
package com.weltefen.adapter.infornearby.attention;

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
import com.weltefen.activity.Status_Tab3Activity;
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
import com.weltefen.widget.circularicon.CircularImage;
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

/**
 * Some row state lives in fields shared by all rows (holder, urls, size, tranMap, igdAdapter).
 * Each getView call overwrites them, so after binding they describe only the row bound most
 * recently.
 */
public class InforAttentionNewAdapter extends BaseAdapter {
    /**
     * Read from preferences only when a new row is inflated, and passed by likeHandler to every
     * InforLikeController call. A row must therefore be inflated before any like click, which is
     * always the case when the click comes from a row.
     */
    private String transkey;
    /**
     * Overwritten by the detail, delete, forwarded-card and like clicks with the relevant _id just
     * before use; likeHandler keeps its own copy, so later clicks do not disturb a pending like.
     */
    private String inforId;
    /**
     * Caches the views of one inflated row so a recycled convertView skips the findViewById
     * lookups; it is stored as the row's tag and read back in getView.
     */
    private static class ViewHolder {
        CircularImage user_photo;
        TextView college, school, nameView, time, location, textBody, comment, tran_infor_text_body, tran_infor_username, tran_infor_activity_text;

        ImageView tranGrid,activityImageView,tranActivityGrid;
        FrameLayout tran_infor_activity_image_fr;
        LinearLayout tran_infor_lin;
        InformationNoScrollGridView tran_gridView;
        RelativeLayout tran_infor_text_rel;
        Button like, share, commentButton;
        View line;
        TextView likeTextView, delete, activityTime;

        InformationNoScrollGridView gridView;
    }

    UserInfoController userInfoController;
    /**
     * Post maps keyed by upper-case server fields such as _id, USER_ID, TEXT, IMG, LIKE, COMMITS,
     * CREATEDATE, TYPE, EVENTINFO, BYID and LINKEDSTATE; likeHandler may replace an entry
     * wholesale with a parsed server reply.
     */
    List<Map<String, Object>> list;
    /**
     * Author data (name, icon, college, school) read with the same position as list, so both lists
     * need the same order and at least the same length.
     */
    List<Map<String, Object>> userInforList;
    InformationController informationController;
    Handler likeHandler;
    /**
     * Holder of the row bound last; likeHandler writes the new like count through it and then
     * calls notifyDataSetChanged, which rebinds the visible rows from list.
     */
    ViewHolder holder;
    /**
     * Replaced by a new instance on every getView; the like click and likeHandler call through
     * this field, so they use whichever instance the latest bind created.
     */
    InforLikeController inforLikeController;
    InformationGridAdapter igdAdapter;
    Context context;

    Map<String, Object> tranMap;
    dpTransformUtils dptransform;
    public static final String FROM_WHO = "isFromTran";
    /**
     * Screen size in pixels from setData. Widths in getView come from screenWidth by converting it
     * to dp, subtracting a margin and converting back to pixels.
     */
    int screenWidth,screenHeight;
    /**
     * Appends when a list is already held and isRefresh is false, otherwise adopts the given list.
     * With 10 rows held and 10 passed, isRefresh false gives 20 and true gives the new 10. On
     * adoption the caller's list object itself is kept, so a later append also grows that object.
     */
    public void setData(Context context,List<Map<String, Object>> list,int width,int height,boolean isRefresh) {
        this.context = context;
        if(this.list != null && !isRefresh){
            this.list.addAll(list);
        }else{
            this.list = list;
        }
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Mirrors setData for the author list; call it with the same isRefresh and a list of matching
     * length so author i still belongs to post i.
     */
    public void setUserInforData(List<Map<String, Object>> userinforList,boolean isRefresh) {
        if (userInforList != null && !isRefresh) {
            userInforList.addAll(userinforList);
        }else{
            userInforList = userinforList;
        }
    }

    /**
     * Counts posts only; getView indexes userInforList with the same positions, so that list must
     * keep pace with list.
     */
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so an id follows the slot, not the post, when rows are
     * appended or replaced.
     */
    public long getItemId(int position) {
        return position;
    }
    /**
     * Scratch values for the row being bound: urls holds the normalized image URLs and size their
     * count. Both are recomputed for the post's own pictures and again for a forwarded original's
     * pictures, so after a bind they hold the last set computed.
     */
    String icon = null;
    int size = 0;
    String[] urls = null;

    /**
     * Binds one row in a fixed order: recycle or inflate, size the divider, fill author and text,
     * build the image grid, set like state and listeners, then the forwarded card and the event
     * banner. Most branches set both the shown and hidden states because a recycled view still
     * carries the previous row's visibility, sizes and drawables.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        dptransform = new dpTransformUtils();

        final int itemPosition = position;
        // Fresh controllers on every bind; of the three, only inforLikeController is read
        // afterwards, by the like click and likeHandler.
        inforLikeController = new InforLikeController();
        userInfoController = new UserInfoController();
        informationController = new InformationController();
        // A new row is inflated without a parent, so its root ignores the XML layout params. The
        // transkey is fetched here, once per inflated row, rather than on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            transkey = PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();
            convertView = LayoutInflater.from(context).inflate(R.layout.infor_attention_new_item_list, null);
            holder.line = convertView.findViewById(R.id.infor_nearby_line);

            holder.gridView = (InformationNoScrollGridView) convertView.findViewById(R.id.gridView);

            holder.nameView = (TextView) convertView.findViewById(R.id.information_card_name);

            holder.location = (TextView) convertView.findViewById(R.id.information_card_distance);
            holder.textBody = (TextView) convertView.findViewById(R.id.information_card_text_body);
            holder.college = (TextView) convertView.findViewById(R.id.information_card_college);
            holder.school = (TextView) convertView.findViewById(R.id.infor_card_school);
            holder.time = (TextView) convertView.findViewById(R.id.information_card_time);
            holder.comment = (TextView) convertView.findViewById(R.id.information_card_comment);
            holder.user_photo = (CircularImage) convertView.findViewById(R.id.information_cover_user_photo);
            holder.likeTextView = (TextView) convertView.findViewById(R.id.infor_nearby_item_like);
            holder.like = (Button) convertView.findViewById(R.id.infor_nearby_item_likebutton);
            holder.share = (Button) convertView.findViewById(R.id.infor_nearby_item_tranbutton);
            holder.delete = (TextView) convertView.findViewById(R.id.infor_card_delete);
            holder.activityTime = (TextView)convertView.findViewById(R.id.infor_activity_text);
            holder.activityImageView = (ImageView) convertView.findViewById(R.id.infor_activity_image);

            holder.tran_infor_lin = (LinearLayout) convertView.findViewById(R.id.tran_infor_lin);
            holder.tran_infor_text_body = (TextView) convertView.findViewById(R.id.tran_infor_text_body);
            holder.tranGrid = (ImageView) convertView.findViewById(R.id.tran_infor_gridView);
            holder.tran_infor_username = (TextView) convertView.findViewById(R.id.tran_infor_username);
            holder.tran_infor_text_rel = (RelativeLayout) convertView.findViewById(R.id.tran_infor_text_rel);
            holder.tran_infor_activity_image_fr = (FrameLayout) convertView.findViewById(R.id.tran_infor_activity_image_fr);
            holder.tranActivityGrid = (ImageView) convertView.findViewById(R.id.tran_infor_activity_image);
            holder.tran_infor_activity_text = (TextView) convertView.findViewById(R.id.tran_infor_activity_text);
            holder.commentButton = (Button) convertView.findViewById(R.id.infor_nearby_item_commentbutton);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Divider and grid width is the screen width in dp less 50, converted back to pixels. For
        // example, if Px2Dp turns 1080 px into 360 dp, viewWidth is 310 dp.
        int viewWidth = dpTransformUtils.Px2Dp(context,screenWidth) - 50;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        layoutParams.width = dpTransformUtils.Dp2Px(context,viewWidth);
        holder.line.setLayoutParams(layoutParams);
        // Each listener captures this row's position, and every rebind installs a new one, so a
        // click acts on the post currently shown in the view.
        holder.user_photo.setOnClickListener(new MyClickListenerbyPosition(itemPosition));

        holder.nameView.setText((String) userInforList.get(position).get("name"));
        System.out.println("------->InformationNearbyAdapterLIKE:"+list.get(position).get("LIKE"));
        // LIKE holds user ids; its size is shown before the like suffix, while a missing or empty
        // list shows the suffix alone after a space.
        if (null != list.get(position).get("LIKE") && ((List) list.get(position).get("LIKE")).size() != 0) {
            holder.likeTextView.setText(String.valueOf(((List) list.get(position).get("LIKE")).size()) + "赞");
        } else {
            holder.likeTextView.setText(" 赞");
        }

        UserUtils.setUserAvatar(context, (String) list.get(position).get("USER_ID"), holder.user_photo,(String)userInforList.get(position).get("icon"));

        // A numeric DISTANCE must be a Double for the cast. likeHandler stores an empty string
        // when there is no number, so a String here means no distance and the label is cleared.
        if (list.get(position).get("DISTANCE") != null && !(list.get(position).get("DISTANCE") instanceof String)) {
            String location = locationTextUtils.locationText((Double) list.get(position).get("DISTANCE"));
            holder.location.setText(location);
        } else {
            holder.location.setText("");
        }
        // The body view is hidden for a null or empty TEXT, though it still receives text a few
        // lines below.
        if(list.get(position).get("TEXT")!=null&&!list.get(position).get("TEXT").equals("")){
            holder.textBody.setVisibility(View.VISIBLE);
        }else{
            holder.textBody.setVisibility(View.GONE);
        }
        // Only the same-school value gets the highlighted style: white text, shaped background, 10
        // px margin. Both branches reset margin, colour and background because the view may carry
        // the other style from a recycled row. college must be non-null for equals.
        if ((userInforList.get(position).get("college").equals("同校"))) {

            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
            rl.leftMargin = 10;
            holder.college.setLayoutParams(rl);
            holder.college.setTextColor(context.getResources().getColor(R.color.white));
            holder.college.setBackground(context.getResources().getDrawable(R.drawable.shape_same_college));
        } else {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
            rl.leftMargin = 0;
            holder.college.setLayoutParams(rl);
            holder.college.setTextColor(context.getResources().getColor(R.color.grey));
            holder.college.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // Only the signed-in user's own posts show the delete control, found by comparing USER_ID
        // with the stored user id; other rows hide it.
        String myId = PreferenceUtils.getInstance(context).getSettingUserID();
        if(((String)list.get(position).get("USER_ID")).equals(myId)){
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new MyClickListenerbyPosition(itemPosition));
        }else{
            holder.delete.setVisibility(View.GONE);
        }

        holder.college.setText((String) userInforList.get(position).get("college"));
        holder.school.setText((String) userInforList.get(position).get("school"));
        // CREATEDATE must be a Long for the cast; CalendarUtils formats it into the time label.
        String dateString = CalendarUtils.getStandardDate((Long) list.get(position).get("CREATEDATE"));
        holder.time.setText(dateString);
        // @信息化
        Map<String, Object> atMapping = (Map<String, Object>) list.get(position).get("ATMAPPING");
        // Two full-width spaces form a first-line indent; the ATMAPPING map and the text go to
        // AtTextUtils, which writes the result into textBody.
        AtTextUtils.setText(atMapping, "　　"+(String) list.get(position).get("TEXT"), holder.textBody);

        System.out.println("InformationNearbyAdapterlistIMG:" + list.get(position).get("IMG"));

        // The comment count is shown straight from COMMITS followed by the comment suffix.
        holder.comment.setText(list.get(position).get("COMMITS") + " 评论");

        // IMG entries come in two shapes: maps carrying URL (plus WIDTH and HEIGHT), or plain URL
        // strings. Both are flattened here into one list of strings. The loop reads IMG's size
        // directly, so each row is expected to carry an IMG list, empty when the post has no
        // pictures.
        urls = null;
        List<String> IMGList = new ArrayList<String>();
        for(int i = 0;i < ((List)list.get(position).get("IMG")).size();i++){
            if(((List)list.get(position).get("IMG")).get(i) instanceof Map){
                System.out.println("-------->TRANURLTEST:"+((Map)((List)list.get(position).get("IMG")).get(i)).get("URL"));
                IMGList.add((String)((Map)((List)list.get(position).get("IMG")).get(i)).get("URL"));
            }else {
                IMGList.add((String)((List)list.get(position).get("IMG")).get(i));

            }
        }
        // Each URL is passed through urlUtils.isHttp and written back in place, so urls holds the
        // normalized forms.
        if (list.get(position).get("IMG") != null) {
            size = IMGList.size();
            urls = IMGList.toArray(new String[size]);
            System.out.println("InformationURLS:" + urls);
            for (int i = 0; i < urls.length; i++) {
                String info = urls[i] = urlUtils.isHttp(urls[i]);
                System.out.println("------->InformationafterURLS"+info);
            }
        }


        // Layout by picture count. One picture gets a single column shaped by its aspect ratio.
        // Two or three pictures get that many columns. Four to nine get three columns with no
        // spacing. Counts above nine keep the column setting the recycled grid already had.
        if (urls != null && urls.length > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            View line = (View)convertView.findViewById(R.id.infor_nearby_line);
            System.out.println("widttt   " + line.getWidth());
            // One picture fits a box viewWidth wide with a 4:3 height, e.g. 310 by 232 dp. An
            // 800x400 picture has ratio 2.0, wider than 310/232 ≈ 1.34, so the grid becomes 310
            // wide and 400*310/800 = 155 tall. A 300x600 picture is narrower and takes the full
            // 310 by 232 box.
            if (size == 1) {
                int gridViewWidth = dpTransformUtils.Px2Dp(context,screenWidth) - 50;
                int gridViewHeight = gridViewWidth*3/4;
                holder.gridView.setNumColumns(1);
                // This path requires the first IMG entry to be a map with Integer WIDTH and HEIGHT
                // values.
                int oriImgWidth = (Integer)((Map)((List)list.get(position).get("IMG")).get(0)).get("WIDTH");
                int oriImgHeight = (Integer)((Map)((List)list.get(position).get("IMG")).get(0)).get("HEIGHT");
                System.out.println(holder.gridView.getWidth());
                if((double)oriImgWidth/oriImgHeight>(double)gridViewWidth/gridViewHeight) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
                    params.height = dpTransformUtils.Dp2Px(context, oriImgHeight * gridViewWidth / oriImgWidth);
                    params.width = dpTransformUtils.Dp2Px(context, gridViewWidth);
                    holder.gridView.setLayoutParams(params);
                }else{
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
                    params.width = dpTransformUtils.Dp2Px(context, gridViewWidth);
                    params.height = dpTransformUtils.Dp2Px(context, gridViewHeight);
                    holder.gridView.setLayoutParams(params);

                }
            } else if (size == 2) {

                holder.gridView.setNumColumns(2);

                holder.gridView.setHorizontalSpacing(0);
            } else if (size == 3) {

                holder.gridView.setNumColumns(3);

                holder.gridView.setHorizontalSpacing(0);
            } else if (size == 5 || size == 6 || size == 7 || size == 8 || size == 9 ||size == 4) {
                holder.gridView.setNumColumns(3);
                holder.gridView.setHorizontalSpacing(0);
                holder.gridView.setVerticalSpacing(0);
            }
            // Grids with several pictures take the full viewWidth and wrap their content height;
            // the single-picture case keeps the size computed above.
            if (size != 1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.gridView.getLayoutParams();
                params.width = dpTransformUtils.Dp2Px(context, viewWidth);
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.gridView.setLayoutParams(params);
            }
            // A single picture hands the raw IMG maps, with their sizes, to
            // InformationGridAdapter, while several pictures hand over the normalized URL strings;
            // both also pass 50 and then the screen size.
            if(size == 1){
                igdAdapter = new InformationGridAdapter((List<Map<String, Object>>) list.get(position).get("IMG"), context, 50);
            }else {
                igdAdapter = new InformationGridAdapter(urls, context, 50);
            }
            igdAdapter.setData(screenWidth, screenHeight);
            holder.gridView.setAdapter(igdAdapter);
            // Tapping a picture opens the pager for this row, starting at the tapped cell.
            holder.gridView.setOnItemClickListener(new OnItemClickListenerbyPosition(itemPosition));


        } else {
            holder.gridView.setVisibility(View.GONE);
        }

        //判断是否赞过
        LinearLayout relativeLayout = (LinearLayout) convertView.findViewById(R.id.information_card_relativelayout);
        // The like button starts empty and switches to filled if any id in LIKE equals the
        // signed-in user's id; LIKE entries must be strings for this loop.
        if (null != list.get(position).get("LIKE") && ((List) list.get(position).get("LIKE")).size() != 0) {
            holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
            for (String likeID : (List<String>) list.get(position).get("LIKE")) {
                if (likeID.equals(myId)) {
                    holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_filled));
                }
            }
        } else {
            holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
        }

        // Share, like, card body, forwarded card and comment button all go to
        // MyClickListenerbyPosition, which dispatches on the view id. Only the like listener also
        // carries the button, so the handler can flip its drawable.
        holder.share.setOnClickListener(new MyClickListenerbyPosition(itemPosition));
        //点赞绑定事件
        holder.like.setOnClickListener(new MyClickListenerbyPosition(itemPosition, holder.like));
        relativeLayout.setClickable(true);
        relativeLayout.setOnClickListener(new MyClickListenerbyPosition(itemPosition));

        holder.tran_infor_lin.setClickable(true);
        holder.tran_infor_lin.setOnClickListener(new MyClickListenerbyPosition(itemPosition));
        // The card body is the screen width in dp less 20, e.g. 360 → 340 dp. A third of that, 113
        // dp in integer division, is the side of the square thumbnail used below.
        int viewWidth2 = dpTransformUtils.Px2Dp(context,screenWidth) - 20;
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams2.width = dpTransformUtils.Dp2Px(context,viewWidth2);
        relativeLayout.setLayoutParams(layoutParams2);

        // BYID marks a forwarded post, and the inner card shows LINKEDSTATE. With the numbers
        // above, the card is 310 dp wide and the thumbnail and event frame are 113 by 113. The
        // text area is 310-113-20 = 177 wide and 113-20 = 93 tall.
        if (list.get(position).get("BYID") != null) {
            int tranCardWidth = dpTransformUtils.Px2Dp(context,screenWidth) - 50;
            int tranGridWidth = viewWidth2/3;


            LinearLayout.LayoutParams tranCardParams = (LinearLayout.LayoutParams)holder.tran_infor_lin.getLayoutParams();
            tranCardParams.width = dpTransformUtils.Dp2Px(context,tranCardWidth);
            holder.tran_infor_lin.setLayoutParams(tranCardParams);

            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.tranGrid.getLayoutParams();
            layoutParams3.width = dpTransformUtils.Dp2Px(context,tranGridWidth);
            layoutParams3.height = dpTransformUtils.Dp2Px(context,tranGridWidth);
            holder.tranGrid.setLayoutParams(layoutParams3);

            FrameLayout.LayoutParams layoutParams4 = (FrameLayout.LayoutParams) holder.tranActivityGrid.getLayoutParams();
            layoutParams4.width = dpTransformUtils.Dp2Px(context,tranGridWidth);
            layoutParams4.height = dpTransformUtils.Dp2Px(context,tranGridWidth);
            holder.tranActivityGrid.setLayoutParams(layoutParams4);

            LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) holder.tran_infor_activity_image_fr.getLayoutParams();
            layoutParams5.width = dpTransformUtils.Dp2Px(context,tranGridWidth);
            layoutParams5.height = dpTransformUtils.Dp2Px(context,tranGridWidth);
            holder.tran_infor_activity_image_fr.setLayoutParams(layoutParams5);

            LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) holder.tran_infor_text_rel.getLayoutParams();
            layoutParams6.width = dpTransformUtils.Dp2Px(context,tranCardWidth - tranGridWidth - 20);
            layoutParams6.height = dpTransformUtils.Dp2Px(context,tranGridWidth - 20);
            holder.tran_infor_text_rel.setLayoutParams(layoutParams6);


            holder.tran_infor_lin.setVisibility(View.VISIBLE);
            // tranMap is a shared field, overwritten on each bind of a forwarded post.
            tranMap = (Map<String, Object>) list.get(position).get("LINKEDSTATE");
            System.out.println("------------>TRANMAP:"+tranMap);
            //当已被删除时显示的TEXT
            String error = "此状态已被删除";
            // A null LINKEDSTATE shows the deleted notice in the name line, blank text and the
            // word icon in the thumbnail.
            if (tranMap != null) {
                // Mentions are applied only when the original has a non-empty ATMAPPING; otherwise
                // the indented text is set plainly.
                if (tranMap.get("ATMAPPING")!=null&& ((Map<String, Object>) tranMap.get("ATMAPPING")).size() != 0) {
                    AtTextUtils.setText((Map<String, Object>) tranMap.get("ATMAPPING"), "　　"+(String) tranMap.get("TEXT"), holder.tran_infor_text_body);
                }else{
                    holder.tran_infor_text_body.setText("　　"+(String)tranMap.get("TEXT"));
                }
                holder.tran_infor_username.setText("by : "+(String) tranMap.get("USER_NAME"));

                // urls and size are reused for the original's pictures, replacing the values just
                // computed for the post itself. Only the first URL is loaded into the thumbnail; a
                // text-only original gets the word icon.
                urls = null;
                List<String> tranImgList = new ArrayList<String>();
                for(int i = 0;i < ((List)tranMap.get("IMG")).size();i++){
                    if(((List)tranMap.get("IMG")).get(i) instanceof Map){
                        System.out.println("-------->TRANURLTEST:"+((Map)((List)tranMap.get("IMG")).get(i)).get("URL"));
                        tranImgList.add((String)((Map)((List)tranMap.get("IMG")).get(i)).get("URL"));
                    }else {
                        tranImgList.add((String)((List)tranMap.get("IMG")).get(i));

                    }
                }
                if (tranMap.get("IMG") != null) {
                    size = tranImgList.size();
                    urls = tranImgList.toArray(new String[size]);
                    System.out.println("InformationURLS:" + urls);
                    for (int i = 0; i < urls.length; i++) {
                        String info = urls[i] = urlUtils.isHttp(urls[i]);
                        System.out.println("------->InformationafterURLS"+info);
                    }
                }
                if (urls != null && urls.length > 0) {
                    urls[0] = urlUtils.isHttp(urls[0]);
                    XOImageLoader.getInstance().load(urls[0],holder.tranGrid);
                }else{
                    holder.tranGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_word));
                }
                // TYPE 1 marks an event. The event frame, with its date and category background,
                // then replaces the picture thumbnail. EVENTINFO must carry a Long DATE and an
                // Integer TYPE.
                if((int)tranMap.get("TYPE") == 1){
                    holder.tranGrid.setVisibility(View.GONE);
                    holder.tran_infor_activity_image_fr.setVisibility(View.VISIBLE);
                    holder.tranActivityGrid.setVisibility(View.VISIBLE);
                    holder.tran_infor_activity_text.setVisibility(View.VISIBLE);
                    long date = (long)((Map)tranMap.get("EVENTINFO")).get("DATE");
                    System.out.println("------>INFORTRANACTIVITYDATE:"+date);
                    // DATE is taken as epoch milliseconds and formatted as year-month-day
                    // hour:minute in the device's default time zone; 0 in UTC gives 1970-01-01
                    // 00:00.
                    java.sql.Date date1 = new Date(date);
                    java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String activityDate = sdf.format(date1);

                    holder.tran_infor_activity_text.setText(activityDate);
                    // Category codes 0 to 9 each pick a background drawable; any other code leaves
                    // whatever image the view held from its previous binding.
                    switch ((int)((Map)tranMap.get("EVENTINFO")).get("TYPE")){
                        case 0:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_ktv));break;
                        case 1:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_meal));break;
                        case 2:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_computergame));break;
                        case 3:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_movie));break;
                        case 4:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_shopping));break;
                        case 5:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_sports));break;
                        case 6:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_study));break;
                        case 7:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_tablecards));break;
                        case 8:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_travel));break;
                        case 9:holder.tranActivityGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_welfare));break;
                        default:break;
                    }
                }else{
                    holder.tran_infor_activity_image_fr.setVisibility(View.GONE);
                    holder.tranActivityGrid.setVisibility(View.GONE);
                    holder.tran_infor_activity_text.setVisibility(View.GONE);
                    holder.tranGrid.setVisibility(View.VISIBLE);
                }

            } else {
                holder.tran_infor_username.setText(error);
                holder.tran_infor_text_body.setText("");
                holder.tranGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_word));
            }

        } else {
            holder.tran_infor_lin.setVisibility(View.GONE);
        }
        // The post's own TYPE must be an Integer. A value of 1 shows the inline event image and
        // time, using the same date format and category table as the forwarded card.
        if((int)list.get(position).get("TYPE") == 1){
            holder.activityImageView.setVisibility(View.VISIBLE);
            holder.activityTime.setVisibility(View.VISIBLE);
            long date = (long)((Map)list.get(position).get("EVENTINFO")).get("DATE");
            java.sql.Date date1 = new Date(date);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            String activityDate = sdf.format(date1);
            holder.activityTime.setText(activityDate);
            switch ((int)((Map)list.get(position).get("EVENTINFO")).get("TYPE")){
                case 0:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_ktv));break;
                case 1:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_meal));break;
                case 2:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_computergame));break;
                case 3:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_movie));break;
                case 4:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_shopping));break;
                case 5:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_sports));break;
                case 6:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_study));break;
                case 7:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_tablecards));break;
                case 8:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_travel));break;
                case 9:holder.activityImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_back_welfare));break;
                default:break;
            }
        }else{
            holder.activityImageView.setVisibility(View.GONE);
            holder.activityTime.setVisibility(View.GONE);
        }
        holder.commentButton.setOnClickListener(new MyClickListenerbyPosition(itemPosition));
        return convertView;
    }

    /**
     * One class serves several controls by switching on the clicked view's id. itemPosition
     * indexes list when the click happens, so it reads whatever entry sits at that index then,
     * including one replaced by likeHandler.
     */
    class MyClickListenerbyPosition implements View.OnClickListener {
        private int itemPosition;
        private Button likeButton;

        public MyClickListenerbyPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        /**
         * The like button is kept so likeHandler can switch its drawable as soon as the
         * liked-state lookup answers.
         */
        public MyClickListenerbyPosition(int itemPosition, Button likeButton) {
            this.likeButton = likeButton;
            this.itemPosition = itemPosition;
        }

        public void onClick(View v) {
            // Built before the switch so the comment case can add its editView extra and fall
            // through to share all the detail extras.
            Intent intent = new Intent(context, InforDetailActivity.class);

            switch (v.getId()) {
                // the comment button falls through and opens the detail view in edit mode
                case R.id.infor_nearby_item_commentbutton:
                    intent.putExtra("toWhere","editView");
                case R.id.information_card_relativelayout:
                    inforId = (String) list.get(itemPosition).get("_id");

                    String location;
                    if (list.get(itemPosition).get("DISTANCE") != null && !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
                        location = locationTextUtils.locationText((Double) list.get(itemPosition).get("DISTANCE"));
                    } else {
                        location = "";
                    }
                    // Distance and date are recomputed here the same way getView does, so the
                    // detail screen receives the same labels the card shows.
                    String date = CalendarUtils.getStandardDate((Long) list.get(itemPosition).get("CREATEDATE"));
                    intent.putExtra("position", itemPosition);
                    intent.putExtra("inforId", inforId);
                    intent.putExtra("distance", location);
                    intent.putExtra("date", date);
                    // likeText carries a number: the LIKE size, or 0 when LIKE is absent.
                    // commentText needs COMMITS to be an Integer.
                    intent.putExtra("likeText", list.get(itemPosition).get("LIKE") == null ? 0 : ((List<Object>)list.get(itemPosition).get("LIKE")).size());
                    intent.putExtra("commentText", (int)list.get(itemPosition).get("COMMITS"));
                    if ((int) list.get(itemPosition).get("TYPE") == 1) {
                        intent.putExtra("isActivity",true);
                        long eventdate = (long) ((Map) list.get(itemPosition).get("EVENTINFO")).get("DATE");
                        java.sql.Date date1 = new Date(eventdate);
                        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String activityDate = sdf.format(date1);
                        intent.putExtra("activityDate", activityDate);
                        intent.putExtra("activityType", (int) ((Map) list.get(itemPosition).get("EVENTINFO")).get("TYPE"));
                    }else{
                        intent.putExtra("isActivity",false);
                    }
                    // For a forwarded post the original's text, author name and pictures travel in
                    // the intent. The url extra is the raw IMG list when its first entry is a map,
                    // the flattened URL strings otherwise, or the string noUrl when there are
                    // none. So it may be a list of maps, a list of strings or a string.
                    if (list.get(itemPosition).get("BYID") != null) {
                        Map<String, Object> tranmap = (Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE");
                        if (tranmap != null && tranmap.size() != 0) {
                            intent.putExtra("isTran", "true");
                            intent.putExtra("tranText", (String) tranmap.get("TEXT"));
                            intent.putExtra("byName", (String) tranmap.get("USER_NAME"));
                            if ((List<String>) tranmap.get("IMG") != null && ((List<String>) tranmap.get("IMG")).size() != 0) {


                                List<String> IMGList = new ArrayList<String>();
                                for(int i = 0;i < ((List<String>)tranmap.get("IMG")).size();i++){
                                    if(((List)tranmap.get("IMG")).get(i) instanceof Map){
                                        System.out.println("-------->TRANURLTEST:"+((Map)((List)tranmap.get("IMG")).get(i)).get("URL"));
                                        IMGList.add((String)((Map)((List)tranmap.get("IMG")).get(i)).get("URL"));
                                    }else {
                                        IMGList.add((String)((List)tranmap.get("IMG")).get(i));

                                    }
                                }
                                if ( ((List<String>) tranmap.get("IMG")).size() != 0 && ((List) tranmap.get("IMG")).get(0) instanceof Map) {

                                    intent.putExtra("url", (Serializable) (List<String>) tranmap.get("IMG"));
                                }else{
                                    intent.putExtra("url", (Serializable) IMGList);
                                }

                            } else {
                                intent.putExtra("url", "noUrl");
                            }
                            if ((int) tranmap.get("TYPE") == 1) {
                                intent.putExtra("isActivityForTranDetail",true);
                                long eventdate = (long) ((Map) tranmap.get("EVENTINFO")).get("DATE");
                                java.sql.Date date1 = new Date(eventdate);
                                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String activityDate = sdf.format(date1);
                                intent.putExtra("activityDateForTranDetail", activityDate);
                                intent.putExtra("activityTypeForTranDetail", (int) ((Map) tranmap.get("EVENTINFO")).get("TYPE"));
                            }else{
                                intent.putExtra("isActivityForTranDetail",false);
                            }
                        } else {
                            // With a missing or empty LINKEDSTATE the post is still flagged as
                            // forwarded but carries no original content. The detail screen starts
                            // here and the case breaks out, skipping the start below.
                            intent.putExtra("isTran", "true");
                            intent.putExtra("url", "noUrl");
                            intent.putExtra("isActivityForTranDetail",false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        }
                    } else {
                        intent.putExtra("isTran", "false");
                    }

                    System.out.println("------>informationgetitemidposition"+itemPosition);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                    // Activity, which Android requires in that case.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;
                case R.id.information_cover_user_photo:
                    // Posts with TYPE 2 open IGDetailActivity for their IGID; all others open the
                    // author's PersonalDetailActivity by USER_ID.
                    if((int)list.get(itemPosition).get("TYPE")==2){
                        Intent iGPersonalIntent = new Intent(context,IGDetailActivity.class);
                        iGPersonalIntent.putExtra("IGId",(String)list.get(itemPosition).get("IGID"));
                        iGPersonalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(iGPersonalIntent);
                    }else {
                        Intent personalIntent = new Intent(context, PersonalDetailActivity.class);
                        personalIntent.putExtra("userId", (String) list.get(itemPosition).get("USER_ID"));
                        personalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(personalIntent);
                    }
                    break;
                case R.id.infor_card_delete:
                    // Deletion is only requested here. AlertDialog starts as an activity carrying
                    // the post id and isInforDelete, and this adapter's list is left unchanged.
                    inforId = (String) list.get(itemPosition).get("_id");
                    String msg = context.getResources().getString(R.string.sure_to_delete);
                    Intent intent1 =new Intent(context, AlertDialog.class);
                    intent1.putExtra("cancel",true);
                    intent1.putExtra("titleIsCancel",true);
                    intent1.putExtra("msg",msg);
                    intent1.putExtra("inforId",inforId);
                    intent1.putExtra("isInforDelete",true);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent1);
                    break;
                case R.id.tran_infor_lin:
                    // Opens the forwarded original as a post of its own, with its own _id,
                    // creation date and event data and isTran false. Nothing happens when
                    // LINKEDSTATE is null or empty.
                    Map<String,Object> tranmap = (Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE");
                    if(tranmap!= null && tranmap.size()!=0){
                        System.out.println("-------->tranmapdetails:"+tranmap);
                        inforId = (String)tranmap.get("_id");
                        String date1 = CalendarUtils.getStandardDate((Long)tranmap.get("CREATEDATE"));
                        Intent tranDetailsIntent = new Intent(context, InforDetailActivity.class);
                        tranDetailsIntent.putExtra("position", itemPosition);
                        tranDetailsIntent.putExtra("inforId", inforId);
                        tranDetailsIntent.putExtra("isTran", "false");
                        tranDetailsIntent.putExtra("date", date1);
                        tranDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ((int)tranmap.get("TYPE") == 1) {
                            tranDetailsIntent.putExtra("isActivity",true);
                            long eventdate = (long) ((Map) tranmap.get("EVENTINFO")).get("DATE");
                            java.sql.Date date2 = new Date(eventdate);
                            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String activityDate = sdf.format(date2);
                            tranDetailsIntent.putExtra("activityDate", activityDate);
                            tranDetailsIntent.putExtra("activityType", (int) ((Map) tranmap.get("EVENTINFO")).get("TYPE"));
                        }else{
                            tranDetailsIntent.putExtra("isActivity",false);
                        }
                        context.startActivity(tranDetailsIntent);
                    }
                    break;
                // Sharing hands the whole post and user lists plus the position to the dialog. The
                // context must be a Status_Tab3Activity for the fragment manager cast.
                case R.id.infor_nearby_item_tranbutton:
                    Bundle bundle = new Bundle();
                    // The Serializable casts require the concrete list and map objects in both
                    // lists to be serializable.
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putSerializable("userList", (Serializable) userInforList);

                    bundle.putInt("position", itemPosition);
                    System.out.println("------>Informationposition:"+itemPosition);

                    InforTranSelectDialogFragment dialog = new InforTranSelectDialogFragment();
                    dialog.setArguments(bundle);
                    dialog.show(((Status_Tab3Activity) context).getFragmentManager(), "TranSelectDialog");
                    break;
                case R.id.infor_nearby_item_likebutton:
                    // Starts the like toggle. A new likeHandler records row, post id and button.
                    // getMyLikeForOther then receives that handler and 3, the code the lookup case
                    // below handles.
                    inforId = (String) list.get(itemPosition).get("_id");
                    likeHandler = new likeHandler(itemPosition, inforId, likeButton);
                    System.out.println("------>LIKESIZE:"+((List)list.get(itemPosition).get("LIKE")).size());
                    inforLikeController.getMyLikeForOther(transkey,likeHandler,3);
                    break;
            }

        }
    }
    /**
     * Rebuilds the URL strings from this row's IMG list rather than reading the urls argument, so
     * the pager gets this row's pictures whatever the shared field holds. These strings are not
     * passed through urlUtils.isHttp here; image_index is the tapped cell.
     */
    private void imageBrower(int itemPosition,int position, String[] urls) {
        Intent intent = new Intent(context, InformationImagePagerActivity.class);
        String[] urls1 = null;
        List<String> IMGList = new ArrayList<String>();
        for(int i = 0;i < ((List)list.get(itemPosition).get("IMG")).size();i++){
            if(((List)list.get(itemPosition).get("IMG")).get(i) instanceof Map){
                System.out.println("-------->TRANURLTEST:"+((Map)((List)list.get(itemPosition).get("IMG")).get(i)).get("URL"));
                IMGList.add((String)((Map)((List)list.get(itemPosition).get("IMG")).get(i)).get("URL"));
            }else {
                IMGList.add((String)((List)list.get(itemPosition).get("IMG")).get(i));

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
     * Same as imageBrower but for the forwarded original in LINKEDSTATE, which must be a map with
     * an IMG list. Each URL is normalized through urlUtils.isHttp before the pager is started.
     */
    private void imageBrowerForTran(int itemPosition,int position, String[] urls) {
        Intent intent = new Intent(context, InformationImagePagerActivity.class);
        String[] urls1 = null;
        List<String> IMGList = new ArrayList<String>();
        for(int i = 0;i < ((List)((Map<String,Object>)list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).size();i++){
            if(((List)((Map<String,Object>)list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i) instanceof Map){
                System.out.println("-------->TRANURLTEST:"+((Map)((List)((Map<String,Object>)list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i)).get("URL"));
                IMGList.add((String)((Map)((List)((Map<String,Object>)list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i)).get("URL"));
            }else {
                IMGList.add((String)((List)((Map<String,Object>)list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i));

            }
        }
        if (((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG") != null) {
            size = IMGList.size();
            urls1 = IMGList.toArray(new String[size]);
            System.out.println("InformationURLS:" + urls1);
            for (int i = 0; i < urls1.length; i++) {
                String info = urls1[i] = urlUtils.isHttp(urls1[i]);
                System.out.println("------->InformationafterURLS"+info);
            }
        }
        intent.putExtra("image_urls", urls1);
        intent.putExtra("image_index", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Grid taps pair the row index captured at bind time with the tapped cell index.
     */
    class OnItemClickListenerbyPosition implements AdapterView.OnItemClickListener {
        private int itemPosition;

        public OnItemClickListenerbyPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            imageBrower(itemPosition,position, urls);
        }
    }
    /**
     * Counterpart for a grid of the forwarded original's pictures, routing taps to
     * imageBrowerForTran.
     */
    class OnItemClickListenerbyPositionForTran implements AdapterView.OnItemClickListener {
        private int itemPosition;

        public OnItemClickListenerbyPositionForTran(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            imageBrowerForTran(itemPosition,position, urls);
        }
    }

    /**
     * Created during a click, so it runs replies on the UI thread's looper. msg.what selects the
     * case: 3 is the liked-states lookup, 1 and 2 the like and unlike results, 4 a delete result
     * and -1 a failed request. Replies carry their JSON in the json string of the message data.
     */
    class likeHandler extends Handler {
        private Button likeButton;
        private int itemPosition;
        private String inforId;

        public likeHandler(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        public likeHandler(int itemPosition, String inforId) {
            this.itemPosition = itemPosition;
            this.inforId = inforId;
        }

        public likeHandler(int itemPosition, String inforId, Button likeButton) {
            this.likeButton = likeButton;
            this.itemPosition = itemPosition;
            this.inforId = inforId;
        }

        /**
         * Points the handler at a different row, so a later reply updates that index instead.
         */
        public void setLikeData(int itemPosition){
            this.itemPosition = itemPosition;
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                //like
                case 1:
                    // Parse failures in any case are only printed, leaving the row and button as
                    // they were.
                    Bundle likedata = msg.getData();
                    try {
                        ObjectMapper obm2 = new ObjectMapper();
                        @SuppressWarnings("unchecked")
                        Map<String,Object> likeMap = obm2.readValue(likedata.getString("json"), Map.class);
                        // On success the parsed reply replaces the whole row at itemPosition, and
                        // getView then reads every field from it. DISTANCE is copied from the old
                        // row, or set to an empty string when it was not a number, so the distance
                        // label survives the swap.
                        if(likeMap.get("RETCODE").equals("success")){
                            if (list.get(itemPosition).get("DISTANCE") != null && !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
                                likeMap.put("DISTANCE",list.get(itemPosition).get("DISTANCE"));
                            } else {
                                likeMap.put("DISTANCE","");
                            }
                            System.out.println("---------->InformationlikeMap11111:"+likeMap);
                            list.set(itemPosition,likeMap);
                            holder.likeTextView.setText(String.valueOf(((List) list.get(itemPosition).get("LIKE")).size())+"赞");
                            System.out.println("------>LIKESIZEAFTER:"+((List)list.get(itemPosition).get("LIKE")).size());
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
                //deleteLike
                case 2:
                    Bundle delLikedata = msg.getData();
                    try {
                        ObjectMapper obm2 = new ObjectMapper();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> delLikeMap = obm2.readValue(delLikedata.getString("json"), Map.class);
                        // Same replacement as the like case, but the count text falls back to the
                        // bare suffix when the new LIKE list is missing or empty.
                        if (delLikeMap.get("RETCODE").equals("success")) {
                            if (list.get(itemPosition).get("DISTANCE") != null && !(list.get(itemPosition).get("DISTANCE") instanceof String)) {
                                delLikeMap.put("DISTANCE",list.get(itemPosition).get("DISTANCE"));
                            } else {
                                delLikeMap.put("DISTANCE","");
                            }

                            System.out.println("---------->InformationlikeMap2222:" + delLikeMap);
                            list.set(itemPosition, delLikeMap);
                            if ((list.get(itemPosition).get("LIKE"))!=null && ((List) list.get(itemPosition).get("LIKE")).size() != 0) {
                                System.out.println("------>LIKESIZEAFTER:" + ((List) list.get(itemPosition).get("LIKE")).size());
                                System.out.println("-------->LIKELIST:" + list);
                                holder.likeTextView.setText(String.valueOf(((List) list.get(itemPosition).get("LIKE")).size()) + "赞");
                            }else{
                                holder.likeTextView.setText(" 赞");
                            }
                        }
                        // Unlike the like case, the rebind is requested even when RETCODE is not
                        // success.
                        notifyDataSetChanged();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                //isLikeForOther
                case 3:
                    Bundle LikeForOtherdata = msg.getData();
                    try {
                        ObjectMapper obm2 = new ObjectMapper();
                        @SuppressWarnings("unchecked")
                        Map<String, Object> likeForOtherMap = obm2.readValue(LikeForOtherdata.getString("json"), Map.class);
                        if(likeForOtherMap.get("RETCODE").equals("success")){
                            // STATES lists the posts the user has liked, and this post's id being
                            // among them decides the toggle. If already liked, deleteLike2Infor is
                            // sent with code 2, otherwise like2Infor with code 1, both answering
                            // to this same handler. The button drawable flips immediately, before
                            // that second reply arrives.
                            List<Map<String,Object>> likeForOtherList = (List<Map<String,Object>>)likeForOtherMap.get("STATES");
                            System.out.println("------>LIKEFOROTHERLIST:"+likeForOtherList);
                            List<String> likeForOtherIDList = new ArrayList<String>();
                            for (Map<String,Object> map:likeForOtherList) {
                                likeForOtherIDList.add((String)map.get("_id"));
                            }
                            System.out.println("contains:"+likeForOtherIDList.contains(inforId));
                            if(likeForOtherIDList.contains(inforId)){
                                inforLikeController.deleteLike2Infor(transkey, inforId, this, 2);
                                likeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
                            }else{
                                inforLikeController.like2Infor(transkey, inforId, this, 1);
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
                //delete
                case 4:
                    Bundle deletedata = msg.getData();
                    try {
                        ObjectMapper obm2 = new ObjectMapper();
                        @SuppressWarnings("unchecked")
                        Map<String,Object> deleteMap = obm2.readValue(deletedata.getString("json"), Map.class);
                        // A successful delete only triggers a rebind; no entry is removed from
                        // list here.
                        if(deleteMap.get("RETCODE").equals("success")){
                            System.out.println("-------->deleteMap:"+deleteMap);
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
                // Shows a long toast reporting a failed network request; no state is changed.
                case -1:
                    Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
}
