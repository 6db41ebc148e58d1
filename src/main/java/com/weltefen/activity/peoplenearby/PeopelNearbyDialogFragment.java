/*
 * Shows a dialog with the details of a nearby user, taken from the fragment arguments, and lets
 * the viewer open a chat with that user or follow and unfollow them. onCreateView reads the
 * arguments, fills the views, loads the avatar and checks the local "MyAttention" document to see
 * whether this user is already followed. A follow tap calls UserInfoController with mainHandler
 * and a message code. The server reply comes back to mHandler, which updates the label and adds or
 * removes the user's map in the "infor" list of that same local document, using the fields that
 * onCreateView filled.
 */
package com.weltefen.activity.peoplenearby;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.R;
import com.weltefen.activity.ChatActivity;
import com.weltefen.controller.user.UserInfoController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.url.urlUtils;
import com.weltefen.utils.user.userUtils;
import com.weltefen.widget.circularicon.CircularImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class PeopelNearbyDialogFragment extends DialogFragment implements View.OnClickListener {
    public void back(View view) {
    }

    private ProgressDialog progressDialog;
    private Handler mainHandler;

    CircularImage icon;
    /**
     * Message codes passed to UserInfoController and matched in the switch of mHandler; the what
     * value of a reply selects the branch that handles it.
     */
    private static final int ATTENTION = 3, REMOVE_ATTENTION = 4;

    TextView name, sex, college, school, distance, attention;
    Button chatButton;
    ImageView sexImg;

    /*
     *一些 后台服务
     */

    private Couchdb couchdb;

    /*
     * 底部弹出框的参数
     */
    Drawable drawable;
    private InputMethodManager inputMethodManager;

    /**
     * Set to 1 in onCreateView when the local follow list already holds this user, otherwise left
     * at 0; the follow replies do not change it.
     */
    private int relation;
    /**
     * Flips on each tap of the follow label and, together with relation, decides which request
     * that tap sends.
     */
    private boolean isAttentioned = false;


    @Override
    public void onResume() {
        super.onResume();

    }

    String nameBundle;
    String sexBundle;
    String iconBundle;
    String collegeBundle;
    String schoolBundle;
    String distanceBundle;
    String userIdBundle;
    String backgroundBundle;
    String aboutBundle;
    String ageBundle;
    String enrollmentBundle;
    String educationBundle;
    List<String> interestBundle;
    /**
     * Read from preferences and passed as the first argument to every follow and unfollow request.
     */
    private String transkey;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.peoplenearby_desc_dialog_fragment, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the inflated layout shows, without a window
        // background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        /*
         * 初始化 后台服务
         */
        couchdb = new Couchdb(getActivity());
        // A Handler built without a Looper binds to the calling thread's looper, here the UI
        // thread, so handleMessage may touch the views directly.
        mainHandler = new mHandler();


        /*
         * 获取从peoplenearby 中 传过来的 参数
         */
        Bundle peopleNearbyDescBundle = getArguments();
        transkey = PreferenceUtils.getInstance(getActivity()).getSettingUserTRANSKEY();
        nameBundle = peopleNearbyDescBundle.getString("name");
        sexBundle = peopleNearbyDescBundle.getString("sex");
        iconBundle = peopleNearbyDescBundle.getString("icon");
        collegeBundle = peopleNearbyDescBundle.getString("college");
        schoolBundle = peopleNearbyDescBundle.getString("school");
        distanceBundle = peopleNearbyDescBundle.getString("distance");
        userIdBundle = peopleNearbyDescBundle.getString("userId");
        backgroundBundle = peopleNearbyDescBundle.getString("background");
        aboutBundle = peopleNearbyDescBundle.getString("about");
        ageBundle = peopleNearbyDescBundle.getString("age");
        enrollmentBundle = peopleNearbyDescBundle.getString("enrollment");
        educationBundle = peopleNearbyDescBundle.getString("education");
        // The interest list is read as a Serializable and cast; it is only passed on to
        // userUtils.setUserMap when a follow succeeds.
        interestBundle = (List<String>) peopleNearbyDescBundle.getSerializable("interest");
        System.out.println("----->peopleNearbybackground:" + backgroundBundle + "--about:"
                + aboutBundle + "--age:" + ageBundle + "--enrollment:" + enrollmentBundle + "--education:"
                + educationBundle + "--interest:" + interestBundle);

        name = (TextView) view.findViewById(R.id.peoplenearby_desc_name);
        sex = (TextView) view.findViewById(R.id.peoplenearby_desc_sex);
        college = (TextView) view.findViewById(R.id.peoplenearby_dese_college);
        school = (TextView) view.findViewById(R.id.peoplenearby_dese_school);
        distance = (TextView) view.findViewById(R.id.peoplenearby_dese_distance);
        icon = (CircularImage) view.findViewById(R.id.cover_user_photo);
        chatButton = (Button) view.findViewById(R.id.peoplenearby_desc_button);
        attention = (TextView) view.findViewById(R.id.peoplenearby_attention);
        sexImg = (ImageView) view.findViewById(R.id.peoplenearby_desc_sex_img);

        name.setText(nameBundle);
        college.setText(collegeBundle);
        school.setText(schoolBundle);
        distance.setText(distanceBundle);
        // The "sex" argument must be non-null because equals is called on it; a value equal to "男"
        // picks icon_male, and anything else, including an empty string, picks icon_female.
        if(sexBundle.equals("男")){
        	sexImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_male));
        }else{
        	sexImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_female));
        }
        sex.setText(sexBundle);
        
        // The rewritten URL replaces iconBundle, so the same value is both loaded here and later
        // saved as the icon of the local follow entry.
        iconBundle = urlUtils.isHttp(iconBundle, 300, 300, 90);
        XOImageLoader.getInstance().load(iconBundle, icon);

        try {
            couchdb.getExistingLocalDocumentById("MyAttention");
            System.out.println("------->PersonalDetailActivityATTENTION:" + couchdb.getExistingLocalDocumentById("MyAttention"));
            // The local document keeps a list under "infor" of user maps keyed by "_id"; a missing
            // or empty document counts as no follows.
            if (couchdb.getExistingLocalDocumentById("MyAttention") != null &&    couchdb.getExistingLocalDocumentById("MyAttention").size() != 0) {
                List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) couchdb.getExistingLocalDocumentById("MyAttention").get("infor");
                for (Map map : myAttentionList) {
                    // Every entry must carry "_id", since equals is called on it; a match sets the
                    // followed label and relation 1 before any tap.
                    if (map.get("_id").equals(userIdBundle)) {
                        attention.setText("已关注");
                        relation = 1;
                    }
                }
            }
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }


        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        icon.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The icon's current drawable is fetched on each focus change; gaining focus
                // multiplies it by gray and sets it back on the icon, while losing focus clears
                // the filter on that same drawable.
                drawable = icon.getDrawable();
                if (b) {
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);//对图片着色
                    icon.setImageDrawable(drawable);
                    Toast.makeText(getActivity(), "hasFocus", Toast.LENGTH_SHORT).show();

                } else {
                    drawable.clearColorFilter();
                    Toast.makeText(getActivity(), "has not Focus", Toast.LENGTH_SHORT).show();


                }

            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chat screen gets the target's id and display name as the extras "userId" and
                // "userName", and the dialog is dismissed once the activity is started.
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                String singleusername = nameBundle;
                String userId = userIdBundle;
                intent.putExtra("userId", userId);
                intent.putExtra("userName", singleusername);
                startActivity(intent);
                dismiss();
            }
        });
        attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: with relation 0 the first tap sends follow and sets the flag, the second
                // sends unfollow and clears it, and so on; with relation 1 the order starts with
                // unfollow. The flag flips when the request is sent, before any reply, so a failed
                // reply still changes what the next tap sends.
                if (!isAttentioned) {
                    if (relation == 1) {
                        UserInfoController.removeAttention(transkey, userIdBundle, mainHandler, REMOVE_ATTENTION);
                    } else {
                        UserInfoController.attention(transkey, userIdBundle, mainHandler, ATTENTION);
                    }
                    isAttentioned = true;
                } else {
                    if (relation == 1) {
                        UserInfoController.attention(transkey, userIdBundle, mainHandler, ATTENTION);
                    } else {
                        UserInfoController.removeAttention(transkey, userIdBundle, mainHandler, REMOVE_ATTENTION);
                    }

                    isAttentioned = false;
                }

            }
        });
        return view;
    }

    public interface NewGroupInputListener {
        public void NewGroupInputComplete(String GroupName, String GroupDescribe);
    }

    @Override
    public void onClick(View view) {

    }

    class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The ATTENTION and REMOVE_ATTENTION replies carry the server's JSON under "json" in
            // the message data; -1 only shows a failure toast, and any other code is ignored.
            switch (msg.what) {
                case ATTENTION:
                    Bundle bundle = msg.getData();
                    try {
                        // The reply is parsed into a map, and only a RETCODE equal to "success"
                        // counts; a parse failure is printed and leaves the label and local data
                        // unchanged.
                        Map<String, Object> attentionMap = new ObjectMapper().readValue(bundle.getString("json"), Map.class);
                        System.out.println("------>PersonalDetailuserId:" + attentionMap);
                        if (attentionMap.get("RETCODE") != null && attentionMap.get("RETCODE").equals("success")) {
                            attention.setText("已关注");
                           // The entry is built from the argument values, so its "_id" is this
                           // user's id, which is what onCreateView and the unfollow branch match
                           // on.
                           Map<String,Object> userMap = userUtils.setUserMap(userIdBundle, nameBundle, ageBundle, collegeBundle, schoolBundle, iconBundle, backgroundBundle, aboutBundle, sexBundle, enrollmentBundle, educationBundle, interestBundle);
                            try {
                                //如果本地有关注信息，获取之前的关注，把现在关注的加载上
                                Map<String, Object> myAttentionMap = couchdb.getExistingLocalDocumentById("MyAttention");

                                // With no local document yet, a new one is started, so the
                                // first follow is kept locally too.
                                if (myAttentionMap == null) {
                                    myAttentionMap = new HashMap<String, Object>();
                                    myAttentionMap.put("infor", new ArrayList<Map<String, Object>>());
                                }
                                List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) myAttentionMap.get("infor");
                                System.out.println("---------->PersonalMyAttentionMap:" + myAttentionMap);
                                // The new entry is appended without checking for an existing entry
                                // with the same "_id", and then the whole map is saved back under
                                // "MyAttention".
                                myAttentionList.add(userMap);
                                myAttentionMap.put("infor", myAttentionList);
                                couchdb.addLocalDocumentNoRepeat("MyAttention", myAttentionMap);
                            } catch (CouchbaseLiteException e) {
                                e.printStackTrace();
                            }


                        } else {
                            // getActivity returns null once the fragment is detached, so the toast
                            // is skipped if the reply arrives after the dialog is gone.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JsonParseException e1) {
                        e1.printStackTrace();
                    } catch (JsonMappingException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case REMOVE_ATTENTION:
                    Bundle RemoveAttentionData = msg.getData();
                    try {
                        Map<String, Object> RemoveAttentionMap = new ObjectMapper().readValue(RemoveAttentionData.getString("json"), Map.class);
                        System.out.println("------>PersonalDetailuserId:" + RemoveAttentionMap);
                        if (RemoveAttentionMap.get("RETCODE") != null && RemoveAttentionMap.get("RETCODE").equals("success")) {
                            // The label returns to the not-followed text before the local list is
                            // updated, so a local database failure leaves the label changed but
                            // the stored entry in place.
                            attention.setText("+ 关注");
                            try {
                                Map<String, Object> myAttentionMap = couchdb.getExistingLocalDocumentById("MyAttention");

                                if (myAttentionMap != null && myAttentionMap.size() != 0) {
                                    List<Map<String, Object>> myAttentionList = (List<Map<String, Object>>) myAttentionMap.get("infor");
                                    // Only the first entry whose "_id" matches is removed; the
                                    // break right after remove stops the for-each from advancing
                                    // over the changed list, which would throw
                                    // ConcurrentModificationException.
                                    for (Map<String, Object> infor : myAttentionList) {
                                        if (infor.get("_id").equals(userIdBundle)) {
                                           myAttentionList.remove(infor);
                                            break;
                                        }
                                    }

                                    myAttentionMap.put("infor", myAttentionList);

                                    // The shortened list is saved back under the same id; when no
                                    // local document exists, nothing is written.
                                    couchdb.addLocalDocumentNoRepeat("MyAttention", myAttentionMap);

                                }
                            } catch (CouchbaseLiteException e) {
                                e.printStackTrace();
                            }

                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "请求网络失败！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JsonParseException e1) {
                        e1.printStackTrace();
                    } catch (JsonMappingException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // A message with what -1 carries no data here and only shows a failure toast,
                // again skipped when the fragment is detached.
                case -1:
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }
}
