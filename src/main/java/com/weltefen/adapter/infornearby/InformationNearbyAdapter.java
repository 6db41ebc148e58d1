/*
 * Binds a scrolling list of status cards into recycled row views. Each card is a map from `list`,
 * paired by position with a user map from `userInforList`, and shows the author, text, an image
 * grid, likes and comments, plus an optional event date and an optional linked card built from the
 * row's LINKEDSTATE. Callers load rows through setData and setUserInforData before the list view
 * asks for views, and taps are routed through MyClickListenerbyPosition and
 * OnItemClickListenerbyPosition to the detail, profile, image pager, delete-confirm or selection
 * screens. A like tap goes through likeHandler, which first asks InforLikeController for the
 * user's liked states, then likes or unlikes and swaps the reply map into `list` before
 * notifyDataSetChanged redraws. The fields urls, size, holder, transkey and inforId are shared and
 * overwritten by the latest getView or click that sets them.
 */
package com.weltefen.adapter.infornearby;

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
import com.weltefen.activity.Status_Tab1Activity;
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

public class InformationNearbyAdapter extends BaseAdapter {
    InformationController informationController;
    /**
     * Row maps read by key: _id, USER_ID, TEXT, ATMAPPING, IMG, LIKE, COMMITS, CREATEDATE,
     * DISTANCE, TYPE, EVENTINFO, BYID, LINKEDSTATE and IGID. getCount is the size of this list,
     * and likeHandler replaces entries in it in place.
     */
    List<Map<String, Object>> list;
    /**
     * User maps matched to `list` by index and read for name, icon, college and school. getView
     * indexes this list with the same position as `list`, so it must hold at least as many
     * entries, in the same order.
     */
    List<Map<String, Object>> userInforList;
    Context context;
    InformationGridAdapter igdAdapter;
    /**
     * Holder of the row most recently created or recycled in getView. likeHandler writes the new
     * like count through it.
     */
    ViewHolder holder;
    String icon = null;
    UserInfoController userInfoController;
    /**
     * This and the other controller fields are replaced on every getView call. The like click and
     * likeHandler use whatever instance the latest getView left here.
     */
    InforLikeController inforLikeController;
    Handler likeHandler;
    private String inforId;
    /**
     * Read from PreferenceUtils only when getView inflates a new row, then passed to every like
     * request.
     */
    private String transkey;
    /**
     * Together with urls, holds the image count and URL array of the last image set that was
     * normalized. getView rewrites them for the row's own images and again for a linked card's
     * images, and imageBrower and imageBrowerForTran rewrite size.
     */
    int size = 0;
    String[] urls = null;
    /**
     * Screen size in pixels, as handed to setData. Widths are derived by converting to dp with
     * dpTransformUtils.Px2Dp, subtracting a margin and converting back with Dp2Px.
     */
    int screenWidth;
    int screenHeight;
    dpTransformUtils dptransform;
    /**
     * LINKEDSTATE map of the last row bound with a non-null BYID.
     */
    Map<String, Object> tranMap;

    public static final String FROM_WHO="isFromTran";
    /**
     * Stores the context and screen size, then either replaces or extends the row list. The first
     * call, or any call with isRefresh true, keeps the caller's list object itself. Later calls
     * append into that same object, so a caller still holding it sees the appended rows too. The
     * screen size is overwritten on every call.
     */
    public void setData(Context context, List<Map<String, Object>> list, int screenWidth, int screenHeight, boolean isRefresh) {
        this.context = context;
        if(this.list == null || isRefresh) {
            this.list=list;
        }else {
            this.list.addAll(list);
        }
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Follows the same replace-or-append rule as setData, for the user list. It has to be called
     * in step with setData so that both lists stay index-aligned.
     */
    public void setUserInforData(List<Map<String, Object>> userInforList, boolean isRefresh) {
        if(this.userInforList == null || isRefresh) {
            this.userInforList=userInforList;
        }else {
            this.userInforList.addAll(userInforList);
        }
    }

    @Override
    public int getCount() {
        // Counts only `list`; before setData has run, the list is null and the view is empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row map itself, so changes made to it through this reference show up the
        // next time getView binds the row.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions, not content: a row replaced by likeHandler keeps the same id.
        return (long)position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fresh helper and controller instances are created on every call, replacing the shared
        // fields that the click listeners read later.
        dptransform=new dpTransformUtils();
        inforLikeController = new InforLikeController();
        userInfoController = new UserInfoController();
        informationController = new InformationController();
        // View lookups are inflated and cached only for a new row; a recycled row reuses its
        // holder from the tag. Every visible property set below therefore has to be set on both
        // paths, or a recycled row shows the previous row's state.
        if (convertView == null) {
            holder = new ViewHolder();
            transkey = PreferenceUtils.getInstance(context).getSettingUserTRANSKEY();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.infor_nearby_item_list, null);
            holder.line = (View) convertView.findViewById(R.id.infor_nearby_line);
            holder.gridView = (InformationNoScrollGridView) convertView.findViewById(R.id.gridView);
            holder.nameView = (TextView)convertView.findViewById(R.id.information_card_name);
            holder.location = (TextView)convertView.findViewById(R.id.information_card_distance);
            holder.textBody = (TextView) convertView.findViewById(R.id.information_card_text_body);
            holder.college = (TextView)convertView.findViewById(R.id.information_card_college);
            holder.school = (TextView)convertView.findViewById(R.id.infor_card_school);
            holder.time = (TextView) convertView.findViewById(R.id.information_card_time);
            holder.comment = (TextView)convertView.findViewById(R.id.information_card_comment);
            holder.user_photo = (CircularImage) convertView.findViewById(R.id.information_cover_user_photo);
            holder.likeTextView = (TextView) convertView.findViewById(R.id.infor_nearby_item_like);
            holder.like = (Button) convertView.findViewById(R.id.infor_nearby_item_likebutton);
            holder.share = (Button) convertView.findViewById(R.id.infor_nearby_item_tranbutton);
            holder.delete = (TextView) convertView.findViewById(R.id.infor_card_delete);
            holder.activityTime = (TextView) convertView.findViewById(R.id.infor_activity_text);
            holder.activityImageView = (ImageView) convertView.findViewById(R.id.infor_activity_image);
            holder.tran_infor_lin = (LinearLayout) convertView.findViewById(R.id.tran_infor_lin);
            holder.tran_infor_text_body = (TextView)convertView.findViewById(R.id.tran_infor_text_body);
            holder.tranGrid = (ImageView) convertView.findViewById(R.id.tran_infor_gridView);
            holder.tran_infor_username = (TextView) convertView.findViewById(R.id.tran_infor_username);
            holder.tran_infor_text_rel = (RelativeLayout)convertView.findViewById(R.id.tran_infor_text_rel);
            holder.tran_infor_activity_image_fr = (FrameLayout)convertView.findViewById(R.id.tran_infor_activity_image_fr);
            holder.tranActivityGrid = (ImageView) convertView.findViewById(R.id.tran_infor_activity_image);
            holder.tran_infor_activity_text = (TextView)convertView.findViewById(R.id.tran_infor_activity_text);
            holder.commentButton = (Button) convertView.findViewById(R.id.infor_nearby_item_commentbutton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //Calculation the line width
        int lineWidth = dpTransformUtils.Px2Dp(context, screenWidth) - 50;
        // The divider width is the screen width in dp less 50, converted back to pixels. For
        // example, if Px2Dp gives 360, the divider is set to 310 dp.
        LinearLayout.LayoutParams holderLineParams = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
        holderLineParams.width = dpTransformUtils.Dp2Px(context, lineWidth);
        holder.line.setLayoutParams(holderLineParams);

        holder.user_photo.setOnClickListener(new MyClickListenerbyPosition(position));
        // The name comes from the parallel user map at the same index.
        holder.nameView.setText((String)userInforList.get(position).get("name"));
        System.out.println("------->InformationNearbyAdapterLIKE:"+list.get(position).get("LIKE"));

        // LIKE is a list of user ids and its size is the count. Three ids show "3赞"; null or empty
        // shows " 赞" with a leading space.
        if (list.get(position).get("LIKE") != null && ((List)list.get(position).get("LIKE")).size() != 0) {
            holder.likeTextView.setText(""+((List)list.get(position).get("LIKE")).size()+"赞");
        } else {
            holder.likeTextView.setText(" 赞");
        }

        // The avatar is set from the row's USER_ID and the user map's icon through UserUtils.
        UserUtils.setUserAvatar(context,(String)(list.get(position)).get("USER_ID"),holder.user_photo,(String)userInforList.get(position).get("icon"));

        // DISTANCE may be absent or a String, and both are shown blank. Any other value must be a
        // Double so that locationTextUtils can format it.
        if (list.get(position).get("DISTANCE") == null || list.get(position).get("DISTANCE") instanceof String) {
            holder.location.setText("");
        } else {
            String locationString = locationTextUtils.locationText((Double) list.get(position).get("DISTANCE"));
            holder.location.setText(locationString);
        }
        // Only visibility is decided here; the body text itself is set further down from TEXT and
        // ATMAPPING.
        if (list.get(position).get("TEXT") == null || list.get(position).get("TEXT").equals("")) {
            holder.textBody.setVisibility(View.GONE);
        } else {
            holder.textBody.setVisibility(View.VISIBLE);
        }

            // The college value must be non-null, since equals is called on it. The 同校 value gets
            // a 10-pixel left margin, white text and the same-college shape; every other value
            // gets zero margin and grey text on white. Both branches set all three properties, so
            // a recycled row never keeps the other style.
            if(userInforList.get(position).get("college").equals("同校")) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
                rl.leftMargin = 10;
                holder.college.setLayoutParams(rl);
                holder.college.setTextColor(context.getResources().getColor(R.color.white));
                holder.college.setBackground(context.getResources().getDrawable(R.drawable.shape_same_college));
            }else {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.college.getLayoutParams();
                rl.leftMargin = 0;
                holder.college.setLayoutParams(rl);
                holder.college.setTextColor(context.getResources().getColor(R.color.grey));
                holder.college.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        // Delete is offered only when the row's USER_ID equals the stored user id. USER_ID must be
        // non-null for the equals call.
        String myId = PreferenceUtils.getInstance(context).getSettingUserID();
        if (((String) list.get(position).get("USER_ID")).equals(myId)) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new MyClickListenerbyPosition(position));
        } else {
            holder.delete.setVisibility(View.GONE);
        }
        holder.college.setText((String) userInforList.get(position).get("college"));
        holder.school.setText((String) userInforList.get(position).get("school"));

        // CREATEDATE must be a Long; CalendarUtils.getStandardDate turns it into the displayed
        // time.
        String dateString = CalendarUtils.getStandardDate((Long)list.get(position).get("CREATEDATE"));

        holder.time.setText(dateString);
        Map<String, Object> atMapping = (Map<String, Object>) list.get(position).get("ATMAPPING");
        // The body is prefixed with two ideographic spaces and handed to AtTextUtils together with
        // the row's ATMAPPING.
        AtTextUtils.setText(atMapping,"　　"+(String) list.get(position).get("TEXT"),
                holder.textBody);
        System.out.println("InformationNearbyAdapterlistIMG:" + list.get(position).get("IMG"));
        holder.comment.setText(list.get(position).get("COMMITS") + " 评论");
        // urls starts null for each row, so a row without images never inherits the previous row's
        // array.
        urls = null;
        List<String> IMGList = new ArrayList<String>();
        // IMG entries may be maps, whose URL value is taken, or plain strings, which are used
        // directly; both shapes end up as strings in IMGList. IMG must be present for size() to be
        // called.
        for (int i = 0; i < ((List<?>) list.get(position).get("IMG")).size(); i++) {
            if (((List<?>) list.get(position).get("IMG")).get(i) instanceof Map) {
                System.out.println("-------->TRANURLTEST:" + ((Map<String, Object>) ((List<?>) list.get(position).get("IMG")).get(i)).get("URL"));
                IMGList.add((String) ((Map<String, Object>) ((List<?>) list.get(position).get("IMG")).get(i)).get("URL"));
            } else {
                IMGList.add((String) ((List<?>) list.get(position).get("IMG")).get(i));
            }
        }
        // Each URL is replaced in place by the result of urlUtils.isHttp, so urls holds the
        // processed strings that the grid adapter receives.
        if (list.get(position).get("IMG") != null) {
            size = IMGList.size();
            urls = (String[]) IMGList.toArray(new String[size]);
            System.out.println("InformationURLS:" + urls);
            for (int i = 0; i < urls.length; i++) {

                String info = urls[i] = urlUtils.isHttp(urls[i]);
                System.out.println("------->InformationafterURLS" + info);
            }
        }
        if (urls != null && urls.length > 0) {
            holder.gridView.setVisibility(View.VISIBLE);
            System.out.println("widttt   "
                    + convertView.findViewById(R.id.infor_nearby_line).getWidth());
            // The column count follows the image count. One to three images use that many columns;
            // four to nine use three columns with no spacing, so five images lay out as a row of
            // three and a row of two. Counts above nine match no branch and keep whatever column
            // count the recycled grid already had.
            if (size == 1 || size == 2 || size == 3) {
                if (size == 1) {
                    // A single image is boxed in a 4:3 frame as wide as the screen dp less 50, and
                    // the first IMG entry must be a map with Integer WIDTH and HEIGHT. With a 310
                    // by 232 dp frame, an 800 by 400 image is wider (2.0 against about 1.34), so
                    // the grid becomes 310 by 400*310/800 = 155 dp. A 300 by 600 image is taller
                    // and gets the full 310 by 232 frame.
                    int width = dpTransformUtils.Px2Dp(context, screenWidth) -50;
                    int height = width * 3 / 4;
                    holder.gridView.setNumColumns(1);

                    int imageWidth = (Integer) ((Map)((List<?>) list.get(position).get("IMG")).get(0)).get("WIDTH");
                    int imageHeight = (Integer)((Map)((List<?>) list.get(position).get("IMG")).get(0)).get("HEIGHT");
                    System.out.println(holder.gridView.getWidth());
                    if ((double)(imageWidth) / (double)(imageHeight) > (double)(width) / (double)(height)) {
                        LinearLayout.LayoutParams RelativeLayout1 = (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
                        RelativeLayout1.height = dpTransformUtils.Dp2Px(context, imageHeight * width / imageWidth);
                        RelativeLayout1.width = dpTransformUtils.Dp2Px(context, width);
                        holder.gridView.setLayoutParams(RelativeLayout1);
                    } else {
                        LinearLayout.LayoutParams RelativeLayout1 = (LinearLayout.LayoutParams)holder.gridView.getLayoutParams();
                        RelativeLayout1.width = dpTransformUtils.Dp2Px(context, width);
                        RelativeLayout1.height = dpTransformUtils.Dp2Px(context, height);
                        holder.gridView.setLayoutParams(RelativeLayout1);
                    }
                } else if (size == 2) {
                    holder.gridView.setNumColumns(2);
                    holder.gridView.setHorizontalSpacing(0);
                } else if (size == 3) {
                    holder.gridView.setNumColumns(3);
                    holder.gridView.setHorizontalSpacing(0);
                }
            } else if (size == 5 || size == 6 || size == 7 || size == 8
                    || size == 9 || size == 4) {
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
            // A single image gets the raw IMG list with its entries as maps, while several images
            // get the processed URL array. The 50 is passed unchanged to InformationGridAdapter in
            // both cases.
            if(size == 1) {
                igdAdapter = new InformationGridAdapter((List<Map<String, Object>>) list.get(position).get("IMG"),context,50);
            }else {
                igdAdapter = new InformationGridAdapter(urls, context,50);
            }
            // A new grid adapter is built for each bind and given the screen size before being
            // attached. The item listener records this row's position for the image pager.
            igdAdapter.setData(screenWidth, screenHeight);
            holder.gridView.setAdapter(igdAdapter);
            holder.gridView.setOnItemClickListener(new OnItemClickListenerbyPosition(position));
        } else {
            holder.gridView.setVisibility(View.GONE);
        }

        // The card container is looked up on each bind rather than held in the holder. It opens
        // the detail screen on tap and is sized further down.
        LinearLayout relativeLayout = (LinearLayout) convertView.findViewById(R.id.information_card_relativelayout);
        // The like button starts empty and turns filled only when the current user's id is in
        // LIKE; resetting it first matters for recycled rows. Entries of LIKE must be Strings
        // here.
        if (list.get(position).get("LIKE") != null && ((List)list.get(position).get("LIKE")).size() != 0) {
            holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
            for (String userId: (List<String>)list.get(position).get("LIKE")) {
                if (userId.equals(myId)) {
                    holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_filled));
                }
            }
        } else {
            holder.like.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
        }

        holder.share.setOnClickListener(new MyClickListenerbyPosition(position));
        // The like listener carries the button so that likeHandler can swap its background once
        // the server replies.
        holder.like.setOnClickListener(new MyClickListenerbyPosition(position,holder.like));

        relativeLayout.setClickable(true);
        relativeLayout.setOnClickListener(new MyClickListenerbyPosition(position));

        holder.tran_infor_lin.setClickable(true);
        holder.tran_infor_lin.setOnClickListener(new MyClickListenerbyPosition(position));

        // The card width is the screen dp less 20, for example 340 dp when Px2Dp gives 360. The
        // linked thumbnail below is a third of this value.
        int width = dpTransformUtils.Px2Dp(context, screenWidth) -20;
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams)relativeLayout.getLayoutParams();
        linearLayoutParams.width = dpTransformUtils.Dp2Px(context,width);
        relativeLayout.setLayoutParams(linearLayoutParams);

        // A non-null BYID makes this a card with a linked state below the body. With Px2Dp giving
        // 360, the linked card is 310 wide and the square thumbnail is 340/3 = 113. The text box
        // is 310-113-20 = 177 wide by 113-20 = 93 high, and all of these are converted back to
        // pixels.
        if (list.get(position).get("BYID") != null) {
            int tranCardWidth = dpTransformUtils.Px2Dp(context, screenWidth) -50;
            LinearLayout.LayoutParams tranCardParams = (LinearLayout.LayoutParams)holder.tran_infor_lin.getLayoutParams();
            tranCardParams.width = dpTransformUtils.Dp2Px(context, tranCardWidth);
            holder.tran_infor_lin.setLayoutParams(tranCardParams);

            int tranGridWidth = width/3;
            LinearLayout.LayoutParams tranGridParams = (LinearLayout.LayoutParams)holder.tranGrid.getLayoutParams();
            tranGridParams.width = dpTransformUtils.Dp2Px(context, tranGridWidth);
            tranGridParams.height = dpTransformUtils.Dp2Px(context, tranGridWidth);
            holder.tranGrid.setLayoutParams(tranGridParams);

            FrameLayout.LayoutParams tranActivityGridParams = (FrameLayout.LayoutParams)holder.tranActivityGrid.getLayoutParams();
            tranActivityGridParams.width = dpTransformUtils.Dp2Px(context, tranGridWidth);
            tranActivityGridParams.height = dpTransformUtils.Dp2Px(context, tranGridWidth);
            holder.tranActivityGrid.setLayoutParams(tranActivityGridParams);

            LinearLayout.LayoutParams tranImageFrParams = (LinearLayout.LayoutParams)holder.tran_infor_activity_image_fr.getLayoutParams();
            tranImageFrParams.width = dpTransformUtils.Dp2Px(context, tranGridWidth);
            tranImageFrParams.height = dpTransformUtils.Dp2Px(context, tranGridWidth);
            holder.tran_infor_activity_image_fr.setLayoutParams(tranImageFrParams);

            LinearLayout.LayoutParams tranTextParams = (LinearLayout.LayoutParams)holder.tran_infor_text_rel.getLayoutParams();
            tranTextParams.width = dpTransformUtils.Dp2Px(context, tranCardWidth-tranGridWidth-20);
            tranTextParams.height = dpTransformUtils.Dp2Px(context, tranGridWidth-20);
            holder.tran_infor_text_rel.setLayoutParams(tranTextParams);
            holder.tran_infor_lin.setVisibility(View.VISIBLE);
            // LINKEDSTATE carries the linked state's own TEXT, ATMAPPING, USER_NAME, IMG, TYPE and
            // EVENTINFO. When it is null, the placeholder branch below runs instead.
            tranMap=(Map<String,Object>)list.get(position).get("LINKEDSTATE");
            System.out.println("------------>TRANMAP:"+tranMap);
            //被转发的状态是否存在
                if(tranMap!=null){
                    // AtTextUtils is used only when ATMAPPING has entries; otherwise the indented
                    // text is set directly.
                    if((Map<String,Object>)tranMap.get("ATMAPPING")!=null&&((Map<String,Object>)tranMap.get("ATMAPPING")).size()!=0) {
                        AtTextUtils.setText((Map<String, Object>) tranMap.get("ATMAPPING"), "　　" + (String) tranMap.get("TEXT"),
                                holder.tran_infor_text_body);
                    }else{
                        holder.tran_infor_text_body.setText("　　" + (String) tranMap.get("TEXT"));
                    }
                    holder.tran_infor_username.setText("by : "+(String) tranMap.get("USER_NAME"));

                    //Transfor Grid
                    urls = null;
                    // Uses the same map-or-string normalization as the row's own images, but
                    // overwrites the shared urls and size fields with the linked state's images.
                    // After such a row is bound, those fields no longer describe the row's own
                    // grid.
                    List<String> IMGList1 = new ArrayList<String>();
                    for (int i = 0; i < ((List<?>) tranMap.get("IMG")).size(); i++) {
                        if (((List<?>) tranMap.get("IMG")).get(i) instanceof Map) {
                            System.out.println("-------->TRANURLTEST:" + ((Map<String, Object>) ((List<?>) tranMap.get("IMG")).get(i)).get("URL"));
                            IMGList1.add((String) ((Map<String, Object>) ((List<?>) tranMap.get("IMG")).get(i)).get("URL"));
                        } else {
                            IMGList1.add((String) ((List<?>) tranMap.get("IMG")).get(i));
                        }
                    }
                    if (tranMap.get("IMG") != null) {
                        size = IMGList1.size();
                        urls = (String[]) IMGList1.toArray(new String[size]);
                        System.out.println("InformationURLS:" + urls);
                        for (int i = 0; i < urls.length; i++) {

                            String info = urls[i] = urlUtils.isHttp(urls[i]);
                            System.out.println("------->InformationafterURLS" + info);
                        }
                    }
                    // Only the first linked image is shown, loaded by XOImageLoader into the
                    // square thumbnail. With no images, the icon_word drawable is shown instead.
                    if (urls != null && urls.length > 0) {
                        urls[0] = urlUtils.isHttp(urls[0]);
                        XOImageLoader.getInstance().load(urls[0], holder.tranGrid);
                    }else {
                        holder.tranGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_word));
                    }

                    // A linked state of TYPE 1 swaps the thumbnail for the event frame, which
                    // shows the event date and a background for the event type. TYPE must be an
                    // Integer, and for type 1, EVENTINFO must carry a Long DATE and an integer
                    // TYPE.
                    if (((Integer)tranMap.get("TYPE")) == 1) {
                        holder.tranGrid.setVisibility(View.GONE);
                        holder.tran_infor_activity_image_fr.setVisibility(View.VISIBLE);
                        holder.tranActivityGrid.setVisibility(View.VISIBLE);
                        holder.tran_infor_activity_text.setVisibility(View.VISIBLE);
                        long activityDate = (Long) ((Map<String, Object>) tranMap.get("EVENTINFO")).get("DATE");
                        System.out.println("------>INFORTRANACTIVITYDATE:" + activityDate);
                        Date date = new Date(activityDate);
                        // DATE is epoch milliseconds, formatted as yyyy-MM-dd HH:mm in the
                        // device's default time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String activityDateString = sdf.format(date);
                        holder.tran_infor_activity_text.setText(activityDateString);
                        // EVENTINFO TYPE values 0 to 9 each pick a background drawable. Any other
                        // value matches no case and leaves the image view's current drawable.
                        switch ((int) ((Map<String, Object>) tranMap.get("EVENTINFO")).get("TYPE")) {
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
                    }else {
                        holder.tran_infor_activity_image_fr.setVisibility(View.GONE);
                        holder.tranActivityGrid.setVisibility(View.GONE);
                        holder.tran_infor_activity_text.setVisibility(View.GONE);
                        holder.tranGrid.setVisibility(View.VISIBLE);
                    }
            }else {
                    // With no LINKEDSTATE, the card stays visible with the 此状态已被删除 text, an empty
                    // body and the icon_word thumbnail.
                    holder.tran_infor_username.setText("此状态已被删除");
                    holder.tran_infor_text_body.setText("");
                    holder.tranGrid.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_word));
            }
        } else {
            // Rows without BYID hide the linked card entirely.
            holder.tran_infor_lin.setVisibility(View.GONE);
        }

        // A row's own TYPE 1 event uses the same date format and type-to-drawable mapping as the
        // linked card. Other TYPE values hide both event views.
        if (((Integer) list.get(position).get("TYPE")) == 1) {
            holder.activityImageView.setVisibility(View.VISIBLE);
            holder.activityTime.setVisibility(View.VISIBLE);
            long activityDate = (Long)((Map<String, Object>) list.get(position).get("EVENTINFO")).get("DATE");
            Date date = new Date(activityDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String activityDateString = sdf.format(date);
            holder.activityTime.setText(activityDateString);
            switch ((int)((Map<String, Object>) list.get(position).get("EVENTINFO")).get("TYPE")) {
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

        // The comment button shares the listener class; its id case falls through into the card
        // case, so both open the detail screen.
        holder.commentButton.setOnClickListener(new MyClickListenerbyPosition(position));

        return convertView;
    }

    /**
     * Caches view lookups for each inflated row. It is stored as the row's tag, so recycled rows
     * skip findViewById.
     */
    private static class ViewHolder {
        InformationNoScrollGridView gridView;
        InformationNoScrollGridView tran_gridView;
        TextView nameView;
        TextView location;
        TextView time;
        TextView college;
        TextView school;
        TextView comment;
        TextView textBody;
        CircularImage user_photo;
        TextView likeTextView;
        Button like;
        Button share;
        TextView delete;
        ImageView activityImageView;
        TextView activityTime;
        LinearLayout tran_infor_lin;
        TextView tran_infor_username;
        TextView tran_infor_text_body;
        RelativeLayout tran_infor_text_rel;
        ImageView tranGrid;
        FrameLayout tran_infor_activity_image_fr;
        ImageView tranActivityGrid;
        TextView tran_infor_activity_text;
        View line;
        Button commentButton;
    }

    /**
     * Opens InformationImagePagerActivity on the linked state's images, starting at the tapped
     * index. The URLs are rebuilt from LINKEDSTATE's IMG with the same map-or-string rule, and
     * each one is passed through urlUtils.isHttp. LINKEDSTATE and its IMG must be present.
     */
    private void imageBrowerForTran(int itemPosition, int position, String[] urls) {
        // 启动图片浏览器
        Intent intent = new Intent(context,
                InformationImagePagerActivity.class);
        String[] urls1 = null;
        List<String> IMGList = new ArrayList<String>();
        for (int i = 0; i < ((List<?>) ((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).size(); i++) {
            if (((List<?>) ((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i) instanceof Map) {
                System.out.println("-------->TRANURLTEST:" + ((Map<String, Object>) ((List<?>) ((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i)).get("URL"));
                IMGList.add((String) ((Map<String, Object>) ((List<?>) ((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i)).get("URL"));
            } else {
                IMGList.add((String) ((List<?>) ((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG")).get(i));
            }
        }
        // This also updates the shared size field.
        if (((Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE")).get("IMG") != null) {
            size = IMGList.size();
            urls1 = (String[]) IMGList.toArray(new String[size]);
            System.out.println("InformationURLS:" + urls1);
            for (int i = 0; i < urls1.length; i++) {

                String info = urls1[i] = urlUtils.isHttp(urls1[i]);
                System.out.println("------->InformationafterURLS" + info);
            }
        }
        intent.putExtra("image_urls", urls1);
        intent.putExtra("image_index", position);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity. Every startActivity in this class adds it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Row-image counterpart of imageBrowerForTran: it gathers the row's IMG entries into strings
     * and passes them as image_urls, with the tapped grid index as image_index. The strings are
     * sent as stored, without urlUtils.isHttp.
     */
    private void imageBrower(int itemPosition, int position, String[] urls) {
        // 启动图片浏览器
        Intent intent = new Intent(context,
                InformationImagePagerActivity.class);
        String[] urls1 = null;
        List<String> IMGList = new ArrayList<String>();
        for (int i = 0; i < ((List<?>) list.get(itemPosition).get("IMG")).size(); i++) {
            if (((List<?>) list.get(itemPosition).get("IMG")).get(i) instanceof Map) {
                System.out.println("-------->TRANURLTEST:" + ((Map<String, Object>) ((List<?>) list.get(itemPosition).get("IMG")).get(i)).get("URL"));
                IMGList.add((String) ((Map<String, Object>) ((List<?>) list.get(itemPosition).get("IMG")).get(i)).get("URL"));
            } else {
                IMGList.add((String) ((List<?>) list.get(itemPosition).get("IMG")).get(i));
            }
        }
        if (list.get(itemPosition).get("IMG") != null) {
            // Also overwrites the shared size field with this row's image count.
            size = IMGList.size();
            urls1 = (String[]) IMGList.toArray(new String[size]);
            System.out.println("InformationURLS:" + urls1);
        }
        intent.putExtra("image_urls", urls1);
        intent.putExtra("image_index", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * One listener class serves every tappable view in a row. onClick chooses the action by the
     * clicked view's id and reads the row through the captured itemPosition, so the row must still
     * be at that index in `list` when the tap happens.
     */
    class MyClickListenerbyPosition implements View.OnClickListener {

        private int itemPosition;
        private Button likeButton;

        public MyClickListenerbyPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        /**
         * Used only for the like button, so that likeHandler can change that button's background.
         */
        public MyClickListenerbyPosition(int itemPosition, Button likeButton) {
            this.likeButton = likeButton;
            this.itemPosition = itemPosition;
        }

        @Override
        public void onClick(View v) {
            // Built up front for the detail cases; the other cases create their own intents.
            Intent intent = new Intent(context, InforDetailActivity.class);
            switch (v.getId()) {
                // There is no break here: the comment button adds toWhere=editView and then runs
                // the card case, which fills and starts the same detail intent.
                case R.id.infor_nearby_item_commentbutton:
                    intent.putExtra("toWhere", "editView");
                case R.id.information_card_relativelayout:
                    inforId = (String)list.get(itemPosition).get("_id");
                    String locationString;
                    // Distance and date are formatted the same way as in getView, so the detail
                    // screen shows matching text.
                    if (list.get(itemPosition).get("DISTANCE") == null || list.get(itemPosition).get("DISTANCE") instanceof String) {
                        locationString = "";
                    } else {
                        locationString = locationTextUtils.locationText((Double) list.get(itemPosition).get("DISTANCE"));
                    }

                    String dateString = CalendarUtils.getStandardDate((Long)list.get(itemPosition).get("CREATEDATE"));
                    intent.putExtra("position", itemPosition);
                    intent.putExtra("inforId",inforId);
                    intent.putExtra("distance",locationString);
                    intent.putExtra("date",dateString);
                    // LIKE must be a non-null list and COMMITS an Integer here, since size() and
                    // the int cast run unconditionally.
                    intent.putExtra("likeText",((List)list.get(itemPosition).get("LIKE")).size());
                    intent.putExtra("commentText", (int) list.get(itemPosition).get("COMMITS"));

                    // Event posts send the isActivity flag, the formatted date and the event type;
                    // other posts send isActivity false.
                    if ((int)list.get(itemPosition).get("TYPE") == 1) {
                        intent.putExtra("isActivity", true);
                        long activityDate = (Long)((Map<String, Object>) list.get(itemPosition).get("EVENTINFO")).get("DATE");
                        Date date = new Date(activityDate);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        String activityDateString = sdf.format(date);
                        intent.putExtra("activityDate", activityDateString);
                        intent.putExtra("activityType", (int)((Map<String, Object>) list.get(itemPosition).get("EVENTINFO")).get("TYPE"));
                    } else {
                        intent.putExtra("isActivity", false);
                    }

                    // isTran is sent as the String "true" or "false", not as a boolean. A linked
                    // card whose LINKEDSTATE is missing or empty gets url "noUrl" and starts the
                    // activity right away. Its break skips the common start at the end of the
                    // case.
                    if (list.get(itemPosition).get("BYID") != null) {
                        Map<String, Object> tranmap = (Map<String, Object>)list.get(itemPosition).get("LINKEDSTATE");
                        if(tranmap==null||tranmap.size()==0){
                            intent.putExtra("isTran", "true");
                            intent.putExtra("url", "noUrl");
                            intent.putExtra("isActivityForTranDetail", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            break;
                        }else {
                            intent.putExtra("isTran", "true");
                            intent.putExtra("tranText", (String) tranmap.get("TEXT"));
                            intent.putExtra("byName", (String) tranmap.get("USER_NAME"));
                            if ((List) tranmap.get("IMG") != null && ((List) tranmap.get("IMG")).size() != 0) {
                                List<String> IMGList = new ArrayList<String>();
                                for (int i = 0; i < ((List<?>) tranmap.get("IMG")).size(); i++) {
                                    if (((List<?>) tranmap.get("IMG")).get(i) instanceof Map) {
                                        System.out.println("-------->TRANURLTEST:" + ((Map<String, Object>) ((List<?>) tranmap.get("IMG")).get(i)).get("URL"));
                                        IMGList.add((String) ((Map<String, Object>) ((List<?>) tranmap.get("IMG")).get(i)).get("URL"));
                                    } else {
                                        IMGList.add((String) ((List<?>) tranmap.get("IMG")).get(i));
                                    }
                                }
                                // When the first IMG entry is a map, the raw list of maps is sent
                                // as url; otherwise the list of plain URL strings is sent. url is
                                // "noUrl" when IMG is null or empty, so the receiver finds either
                                // a String or a List under the same key.
                                if (((List<?>) tranmap.get("IMG")).size() != 0 && ((List<?>) tranmap.get("IMG")).get(0) instanceof Map) {
                                    intent.putExtra("url", (Serializable) (List<?>) tranmap.get("IMG"));
                                } else {
                                    intent.putExtra("url", (Serializable) IMGList);
                                }
                            } else {
                                intent.putExtra("url", "noUrl");
                            }

                            // Linked event details go under their own ...ForTranDetail keys,
                            // separate from the row's own isActivity, activityDate and
                            // activityType extras.
                            if ((int) tranmap.get("TYPE") == 1) {
                                intent.putExtra("isActivityForTranDetail", true);
                                long activityDate = (Long) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("DATE");
                                Date date = new Date(activityDate);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                String activityDateString = sdf.format(date);
                                intent.putExtra("activityDateForTranDetail", activityDateString);
                                intent.putExtra("activityTypeForTranDetail", (int) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("TYPE"));
                            } else {
                                intent.putExtra("isActivityForTranDetail", false);
                            }
                        }
                    } else {
                        intent.putExtra("isTran", "false");
                    }
                    System.out.println("------>informationgetitemidposition"+(int) itemPosition);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

                // Like toggling starts by fetching the user's liked states rather than reading the
                // button's look. A likeHandler bound to this row, its id and its button receives
                // the reply. The number passed with the handler in this class (3 here, then 2 and
                // 1 inside the handler) matches one of its message cases.
                case R.id.infor_nearby_item_likebutton:
                    inforId = (String)list.get(itemPosition).get("_id");
                    likeHandler = new likeHandler(itemPosition, inforId, likeButton);
                    if (list.get(itemPosition).get("LIKE") != null) {
                        System.out.println("------>LIKESIZE:" + ((List)list.get(itemPosition).get("LIKE")).size());
                    }
                    inforLikeController.getMyLikeForOther(transkey, likeHandler, 3);
                    break;
                // Delete only opens the AlertDialog activity with the post id and flags; this
                // listener itself removes nothing from `list`.
                case R.id.infor_card_delete:
                    inforId = (String)list.get(itemPosition).get("_id");
                    String st9 = context.getResources().getString(R.string.sure_to_delete);
                    Intent deleteIntent = new Intent(context,AlertDialog.class);
                    deleteIntent.putExtra("cancel",true);
                    deleteIntent.putExtra("titleIsCancel",true);
                    deleteIntent.putExtra("msg",st9);
                    deleteIntent.putExtra("inforId",inforId);
                    deleteIntent.putExtra("isInforDelete",true);
                    deleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(deleteIntent);
                    break;
                // Avatar tap: TYPE 2 posts open IGDetailActivity with IGID, and all others open
                // PersonalDetailActivity with USER_ID.
                case R.id.information_cover_user_photo:
                    if ((int)list.get(itemPosition).get("TYPE") == 2) {
                        Intent iGPersonalIntent = new Intent(context, IGDetailActivity.class);
                        iGPersonalIntent.putExtra("IGId", (String) list.get(itemPosition).get("IGID"));
                        iGPersonalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(iGPersonalIntent);
                    } else {
                        Intent personalIntent = new Intent(context, PersonalDetailActivity.class);
                        personalIntent.putExtra("userId", (String) list.get(itemPosition).get("USER_ID"));
                        personalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(personalIntent);
                    }
                    break;
                // Hands the whole row list, the user list and the position to
                // InforTranSelectDialogFragment. Both lists must be Serializable implementations,
                // and context must be a Status_Tab1Activity, or the casts throw.
                case R.id.infor_nearby_item_tranbutton:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) list);
                    bundle.putSerializable("userList", (Serializable) userInforList);
                    bundle.putInt("position",itemPosition);
                    System.out.println("------>Informationposition:" + itemPosition);
                    InforTranSelectDialogFragment dialog = new InforTranSelectDialogFragment();
                    dialog.setArguments(bundle);
                    dialog.show(((Status_Tab1Activity) context).getFragmentManager(), "TranSelectDialog");
                    break;

                // Tapping the linked card opens the detail of the linked state itself, using its
                // own _id and CREATEDATE with isTran "false". It also overwrites the shared
                // inforId. Nothing happens when LINKEDSTATE is missing or empty.
                case R.id.tran_infor_lin:
                    Map<String, Object> tranmap =(Map<String, Object>) list.get(itemPosition).get("LINKEDSTATE");
                    if(tranmap != null && tranmap.size() != 0) {
                        System.out.println("-------->tranmapdetails:" + tranmap);
                        inforId = (String) tranmap.get("_id");
                        String tranDateString = CalendarUtils.getStandardDate((Long) tranmap.get("CREATEDATE"));
                        intent = new Intent(context, InforDetailActivity.class);
                        intent.putExtra("position", itemPosition);
                        intent.putExtra("inforId", inforId);
                        intent.putExtra("isTran","false");
                        intent.putExtra("date", tranDateString);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if ((int) tranmap.get("TYPE") == 1) {
                            intent.putExtra("isActivity", true);
                            long activityDate = (Long) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("DATE");
                            Date date = new Date(activityDate);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String activityDateString = sdf.format(date);
                            intent.putExtra("activityDate", activityDateString);
                            intent.putExtra("activityType", (int) ((Map<String, Object>) tranmap.get("EVENTINFO")).get("TYPE"));
                        } else {
                            intent.putExtra("isActivity", false);
                        }
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Handles a tap on the row's own image grid: itemPosition picks the row, and the tapped cell
     * position becomes the start index in the pager.
     */
    class OnItemClickListenerbyPosition implements
            AdapterView.OnItemClickListener {
        private int itemPosition;

        public OnItemClickListenerbyPosition(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            imageBrower(itemPosition, position, urls);
        }
    }

    /**
     * Counterpart of the row-image listener that opens the linked state's images through
     * imageBrowerForTran.
     */
    class OnItemClickListenerbyPositionForTran implements
            AdapterView.OnItemClickListener {
        private int itemPosition;

        public OnItemClickListenerbyPositionForTran(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            imageBrowerForTran(itemPosition, position, urls);
        }
    }

    /**
     * Runs on the thread that created it, which is the UI thread here because it is built inside a
     * click callback, so handleMessage may touch views. Each instance remembers one row index,
     * post id and like button, and carries a whole toggle. The liked-states reply (case 3)
     * triggers a like (1) or an unlike (2), each sent with this same handler.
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

        public void setLikeData(int itemPosition) {
            this.itemPosition = itemPosition;
        }

        public void handleMessage(Message msg) {

            // msg.what chooses the step. Replies carry a JSON string under the "json" key of the
            // message data, which Jackson parses into a Map. Parse failures are only printed and
            // leave the row unchanged.
            switch (msg.what) {
                // A failed request shows a long toast with the network-failure text.
                case -1:
                    Toast toast = Toast.makeText(context, "网络请求失败",
                            Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 1:
                    Bundle likedata = msg.getData();
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> likeMap = mapper.readValue(
                                likedata.getString("json"), Map.class);
                        // On success the reply map replaces the row. It is given the row's current
                        // DISTANCE, or "" when that was missing or a String, so getView keeps
                        // showing the same distance. The reply must contain a LIKE list, whose
                        // size becomes the count text.
                        if (likeMap.get("RETCODE").equals("success")) {
                            if(list.get(itemPosition).get("DISTANCE")==null||list.get(itemPosition).get("DISTANCE") instanceof String){
                                likeMap.put("DISTANCE","");
                            }else {
                                likeMap.put("DISTANCE", list.get(itemPosition).get("DISTANCE"));
                            }
                            System.out.println("---------->InformationlikeMap11111:"+likeMap);
                            list.set(itemPosition,likeMap);
                            // notifyDataSetChanged makes the list view rebind its visible rows, so
                            // getView redraws this row's count and button from the new map.
                            holder.likeTextView.setText((((List)list.get(itemPosition).get("LIKE")).size())+"赞");
                            System.out.println("------>LIKESIZEAFTER:" + ((List)list.get(itemPosition).get("LIKE")).size());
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
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> delLikeMap = mapper.readValue(
                                delLikedata.getString("json"), Map.class);
                        // Unlike case 1, the count text here handles an empty LIKE list with " 赞".
                        // notifyDataSetChanged runs even when RETCODE is not success.
                        if (delLikeMap.get("RETCODE").equals("success")) {
                            if(list.get(itemPosition).get("DISTANCE")==null||list.get(itemPosition).get("DISTANCE") instanceof String){
                                delLikeMap.put("DISTANCE","");
                            }else {
                                delLikeMap.put("DISTANCE", list.get(itemPosition).get("DISTANCE"));
                            }
                            System.out.println("---------->InformationlikeMap2222:"+delLikeMap);
                            list.set(itemPosition,delLikeMap);
                            if(list.get(itemPosition).get("LIKE")!=null&&((List)list.get(itemPosition).get("LIKE")).size()!=0) {
                                System.out.println("------>LIKESIZEAFTER:" + ((List)list.get(itemPosition).get("LIKE")).size());
                                System.out.println("-------->LIKELIST:" + list);
                                holder.likeTextView.setText(((List)list.get(itemPosition).get("LIKE")).size()+"赞");
                            }else {
                                holder.likeTextView.setText(" 赞");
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
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> likeForOtherMap = mapper.readValue(
                                LikeForOtherdata.getString("json"), Map.class);
                        // STATES is the list of states the user has liked, and their _id values
                        // are collected. If this handler's inforId is among them the post is
                        // unliked; otherwise it is liked. The button's background flips right
                        // away, before the like or unlike reply arrives, and that reply then
                        // updates the row in case 1 or 2.
                        if (likeForOtherMap.get("RETCODE").equals("success")) {
                            List<Map<String, Object>> likeForOtherList = (List<Map<String, Object>>)likeForOtherMap.get("STATES");
                            System.out.println("------>LIKEFOROTHERLIST:" + likeForOtherList);
                            List<String> likeForOtherIDList = new ArrayList<String>();
                            for (Map<String, Object> map: likeForOtherList) {
                                likeForOtherIDList.add((String)map.get("_id"));
                            }
                            System.out.println("contains:" + likeForOtherIDList.contains(inforId));
                            if (likeForOtherIDList.contains(inforId)) {
                                inforLikeController.deleteLike2Infor(transkey, inforId, this, 2);
                                likeButton.setBackground(context.getResources().getDrawable(R.drawable.icon_like_empty));
                            } else  {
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

                case 4:
                    Bundle deletedata = msg.getData();
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> deleteMap = mapper.readValue(
                                deletedata.getString("json"), Map.class);
                        // On success this only redraws; `list` is not changed here.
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
            }
        }
    }

}
