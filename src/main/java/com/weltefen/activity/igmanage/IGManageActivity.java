/*
 * Shows the management screen of one interest group and sends its admin and icon changes to the
 * server. onCreate reads the group map from the "IGManage" extra and fills in the name, the
 * college, the major's name and up to four admin rows, looking names up in the local "UserInfor"
 * document. Taps either start a pick screen or send a delete request. onActivityResult turns a
 * pick into a set-major or add-admin request, or it shrinks and uploads a chosen image and then
 * asks for an icon update. Replies come back on mHandler (admin and major changes) or on an
 * MMHandler (icon), and the fields adminsList, delUserId, userIdResult, userNameResult and imageId
 * carry state from each request to the handler that reads its reply.
 */
package com.weltefen.activity.igmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.R;
import com.weltefen.activity.BaseActivity;
import com.weltefen.activity.activities.details.ImageSelectDialog;
import com.weltefen.activity.group.FileUtil;
import com.weltefen.controller.interestgroup.InterestGroupController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.HttpUtil;
import com.weltefen.utils.HandlerResponseHandler;
import com.weltefen.utils.PreferenceUtils;
import com.weltefen.utils.intent.SerializableMap;
import com.weltefen.utils.url.BitmapUtils;
import com.weltefen.utils.url.urlUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class IGManageActivity extends BaseActivity {

    private ImageView IGIcon;
    private RelativeLayout majorRel, adminRel1, adminRel2, adminRel3, adminRel4;
    /**
     * IGInforMap is the group as received in the intent, read by the keys "_id", "NAME",
     * "COLLEGE", "ICON", "MAJOR" and "ADMINS". DBUserInforMap is the local "UserInfor" document,
     * whose "infor" list maps user ids to names; it stays null if reading it fails.
     */
    private Map<String, Object> IGInforMap, DBUserInforMap;
    /**
     * These fields pass values between a request and its reply. delUserId is the id sent in the
     * last delete, imageId is the last uploaded file id, and userIdResult with userNameResult is
     * the last user returned from a pick screen.
     */
    private String major, transkey, imageId, delUserId, icon, userIdResult, userNameResult;
    private TextView IGMajor, IGName, IGCollege, adminName1, adminName2, adminName3, adminName4;
    /**
     * Index i in adminNames and in adminDels is the same on-screen row, so the row loops set the
     * name and the delete button's tag at one index.
     */
    private TextView[] adminNames;
    private ImageButton addButton, adminDel1, adminDel2, adminDel3, adminDel4;
    private ImageButton[] adminDels;
    private List<Map<String, Object>> DBUserInforList;
    /**
     * Ids of the group's admins with the major taken out. The handlers add and remove ids here, so
     * each redraw matches what the server accepted.
     */
    private List<String> adminsList;
    /**
     * myId is the logged-in user. Comparing it with the group's MAJOR decides who may add admins,
     * hand over the major role and delete admins.
     */
    private String IGId, myId;
    private Context context;
    private myOnClick onClick;
    private Couchdb couchdb;
    private ProgressDialog progressDialog;
    /**
     * Request code for both pick screens. The returned extra isIGChangeManagePick tells the two
     * answers apart.
     */
    private static final int PICK_ADMIN = 0;
    /**
     * These are the what codes for mainHandler replies. They differ from each other and from -1,
     * which mainHandler shows as a network failure.
     */
    private static final int CHANGE_IG_ADMIN = 10;
    private static final int DEL_IG_ADMIN = 20;
    private static final int SET_IG_MAJOR = 30;
    /**
     * Read once in onCreate and used for the image upload and the icon update. The separate
     * transkey field is read again before each admin request.
     */
    private String transKey;
    /**
     * Receives the replies to the add, delete and set-major requests on the main thread.
     */
    Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ig_manage_infor);
        context = this;
        // Opens the local Couchbase store that holds the cached user names read further down.
        couchdb = new Couchdb(getApplicationContext());
        onClick = new myOnClick();
        mainHandler = new mHandler();
        // 获得当前登录用户的transkey
        transKey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
        // 获取Intent中的Bundle对象
        Bundle bundle = this.getIntent().getExtras();
        // 获取Bundle中的SerializableMap对象
        SerializableMap serializableMap = (SerializableMap) bundle.get("IGManage");
        // 获取SerializableMap中的map集合
        IGInforMap = serializableMap.getMap();
        System.out.println("------>IGManageActivityserializableMap:" + IGInforMap);

        IGIcon = (ImageView) findViewById(R.id.cover_user_photo);
        IGIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ImageSelectDialog dialog = new ImageSelectDialog(context, R.style.SelectDialog);
                dialog.show();
                
            }
        });

        IGName = (TextView) findViewById(R.id.ig_manage_infor_name);
        IGCollege = (TextView) findViewById(R.id.ig_manage_infor_college);
        IGMajor = (TextView) findViewById(R.id.ig_manage_infor_major);
        majorRel = (RelativeLayout) findViewById(R.id.ig_manage_infor_major_rel);

        addButton = (ImageButton) findViewById(R.id.ig_manage_infor_admin_add);
        adminRel1 = (RelativeLayout) findViewById(R.id.ig_manage_infor_admin_1);
        adminRel2 = (RelativeLayout) findViewById(R.id.ig_manage_infor_admin_2);
        adminRel3 = (RelativeLayout) findViewById(R.id.ig_manage_infor_admin_3);
        adminRel4 = (RelativeLayout) findViewById(R.id.ig_manage_infor_admin_4);
        adminName1 = (TextView) findViewById(R.id.ig_manage_infor_admin_text_1);
        adminName2 = (TextView) findViewById(R.id.ig_manage_infor_admin_text_2);
        adminName3 = (TextView) findViewById(R.id.ig_manage_infor_admin_text_3);
        adminName4 = (TextView) findViewById(R.id.ig_manage_infor_admin_text_4);
        // The rows are held in arrays so the loops below can fill them by index. The layout has
        // four admin rows.
        adminNames = new TextView[4];
        adminNames[0] = adminName1;
        adminNames[1] = adminName2;
        adminNames[2] = adminName3;
        adminNames[3] = adminName4;
        adminDel1 = (ImageButton) findViewById(R.id.ig_manage_infor_admin_del_1);
        adminDel2 = (ImageButton) findViewById(R.id.ig_manage_infor_admin_del_2);
        adminDel3 = (ImageButton) findViewById(R.id.ig_manage_infor_admin_del_3);
        adminDel4 = (ImageButton) findViewById(R.id.ig_manage_infor_admin_del_4);
        adminDels = new ImageButton[4];
        adminDels[0] = adminDel1;
        adminDels[1] = adminDel2;
        adminDels[2] = adminDel3;
        adminDels[3] = adminDel4;

        // 获取当前登录用户的ID
        myId = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserID();

        // Only the major sees the add button. For anyone else it is hidden, although it still gets
        // the shared listener below.
        if (!IGInforMap.get("MAJOR").equals(myId)) {
            addButton.setVisibility(View.GONE);
        }

        // 设定点击事件
        if (IGInforMap.get("MAJOR").equals(myId)) {
            // Only the major gets a listener on the major row, so only they can open the hand-over
            // pick screen.
            majorRel.setOnClickListener(onClick);
        }
        addButton.setOnClickListener(onClick);
        // All four delete buttons share one listener, which tells them apart by view id.
        adminDel1.setOnClickListener(onClick);
        adminDel2.setOnClickListener(onClick);
        adminDel3.setOnClickListener(onClick);
        adminDel4.setOnClickListener(onClick);

        // 得到该兴趣组的ID
        IGId = (String) IGInforMap.get("_id");

        // 显示兴趣组头像
        icon = (String) IGInforMap.get("ICON");
        // A null or empty ICON skips loading, so the view keeps the image set by the layout.
        // Otherwise the value is passed through urlUtils.isHttp before XOImageLoader loads it.
        if (icon != null && !icon.equals("")) {
            icon = urlUtils.isHttp(icon, 100, 100, 90);
            XOImageLoader.getInstance().load(icon, IGIcon);
        }

        // 显示兴趣组名称
        String IGName1 = (String) IGInforMap.get("NAME");
        IGName.setText(IGName1);

        // 显示兴趣组所属学院
        String IGCollege1 = (String) IGInforMap.get("COLLEGE");
        IGCollege.setText(IGCollege1);

        // 显示了兴趣组的管理员
        major = (String) IGInforMap.get("MAJOR");

        // A failed read only prints the trace. DBUserInforMap then stays null, and every name
        // lookup below finds nothing.
        try {
            DBUserInforMap = couchdb.getExistingLocalDocumentById("UserInfor");
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }

        // The major's name stays empty when the cache is missing or has no entry with that id. If
        // several entries match, the last one wins.
        String majorName = "";
        if (DBUserInforMap != null && DBUserInforMap.size() != 0) {
            // The cache's "infor" entry is a list of user maps, each read through its "_id" and
            // "NAME" keys.
            DBUserInforList = (List<Map<String, Object>>) DBUserInforMap.get("infor");
            if (DBUserInforList != null && DBUserInforList.size() != 0) {
                for (Map<String, Object> infor : DBUserInforList) {
                    if (infor.get("_id").equals(major)) {
                        majorName = (String) infor.get("NAME");
                    }
                }
            }
        }
        IGMajor.setText(majorName);
        // A group without ADMINS gets an empty list, so the later contains, add and remove calls
        // have a list to work on.
        adminsList = (List<String>) IGInforMap.get("ADMINS");
        if (adminsList == null) {
            adminsList = new ArrayList<String>();
        }
        // The major is dropped so it never takes one of the four admin rows; it is shown in its
        // own row instead.
        adminsList.remove(major);
        List<Map<String, String>> adminNameList = new ArrayList<Map<String, String>>();

        // Names are collected one entry per cache entry with a matching _id. An admin with no
        // cached entry gets no row, so row positions can differ from adminsList positions, and the
        // button tag carries the id instead.
        if (adminsList != null && adminsList.size() != 0) {
            if (DBUserInforMap != null && DBUserInforMap.size() != 0) {
                DBUserInforList = (List<Map<String, Object>>) DBUserInforMap.get("infor");
                if (DBUserInforList != null && DBUserInforList.size() != 0) {
                    // The outer loop runs over the admins, so the rows keep adminsList order
                    // rather than cache order.
                    for (int i = 0; i < adminsList.size(); i++) {
                        for (Map<String, Object> infor : DBUserInforList) {
                            if (infor.get("_id").equals(adminsList.get(i))) {
                                String userName = (String) infor.get("NAME");
                                String userId = (String) infor.get("_id");
                                Map<String, String> userMap = new HashMap<String, String>();
                                userMap.put("NAME", userName);
                                userMap.put("_id", userId);
                                adminNameList.add(userMap);
                            }
                        }
                    }
                }
            }
        }

        // Example: adminNameList holds A and then B. A goes to row 1 and B to row 2, each delete
        // button is tagged with its id, and the ladder below shows rows 1 and 2 and hides rows 3
        // and 4.
        if (adminNameList != null & adminNameList.size() != 0) {
            int i = 0;
            for (Map<String, String> infor : adminNameList) {
                String textName = infor.get("NAME");
                String textId = infor.get("_id");
                // The major may delete any admin. Any other admin sees the delete button only on
                // their own row, so they can remove only themselves.
                if (IGInforMap.get("MAJOR").equals(myId)) {
                    adminDels[i].setVisibility(View.VISIBLE);
                } else {
                    if (textId.equals(myId)) {
                        adminDels[i].setVisibility(View.VISIBLE);
                    } else {
                        adminDels[i].setVisibility(View.GONE);
                    }
                }
                // The tag is the only link from a delete button to the user id sent in the
                // request.
                adminDels[i].setTag(textId);
                adminNames[i].setText(textName);
                i++;
            }
            // For n admins the first n rows are shown and the rest are hidden, so a row emptied by
            // a removal never shows a stale name.
            if (adminNameList.size() == 4) {
                adminRel1.setVisibility(View.VISIBLE);
                adminRel2.setVisibility(View.VISIBLE);
                adminRel3.setVisibility(View.VISIBLE);
                adminRel4.setVisibility(View.VISIBLE);
            } else if (adminNameList.size() == 3) {
                adminRel1.setVisibility(View.VISIBLE);
                adminRel2.setVisibility(View.VISIBLE);
                adminRel3.setVisibility(View.VISIBLE);
                adminRel4.setVisibility(View.GONE);
            } else if (adminNameList.size() == 2) {
                adminRel1.setVisibility(View.VISIBLE);
                adminRel2.setVisibility(View.VISIBLE);
                adminRel3.setVisibility(View.GONE);
                adminRel4.setVisibility(View.GONE);
            } else if (adminNameList.size() == 1) {
                adminRel1.setVisibility(View.VISIBLE);
                adminRel2.setVisibility(View.GONE);
                adminRel3.setVisibility(View.GONE);
                adminRel4.setVisibility(View.GONE);
            } else {
                adminRel1.setVisibility(View.GONE);
                adminRel2.setVisibility(View.GONE);
                adminRel3.setVisibility(View.GONE);
                adminRel4.setVisibility(View.GONE);
            }
        } else {
            adminRel1.setVisibility(View.GONE);
            adminRel2.setVisibility(View.GONE);
            adminRel3.setVisibility(View.GONE);
            adminRel4.setVisibility(View.GONE);
        }
    }
    /**
     * One listener for the add button, the major row and the four delete buttons, dispatched on
     * the view id.
     */
    class myOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Adding starts the plain admin pick screen, whose answer arrives in
                // onActivityResult under PICK_ADMIN.
                case R.id.ig_manage_infor_admin_add:
                    Intent pickIntent = new Intent(IGManageActivity.this, IGManagePickActivity.class);
                    startActivityForResult(pickIntent, PICK_ADMIN);
                    break;
                case R.id.ig_manage_infor_major_rel:
                    // Handing over the major role passes adminsList to the pick screen. It uses
                    // the same request code, and the result's isIGChangeManagePick flag sets it
                    // apart.
                    Intent managePickIntent = new Intent(IGManageActivity.this, IGChangeManagePickActivity.class);
                    managePickIntent.putExtra("adminsList", (Serializable) adminsList);
                    startActivityForResult(managePickIntent, PICK_ADMIN);
                    break;
                case R.id.ig_manage_infor_admin_del_1:
                    // The id comes from the button tag set when the rows were drawn. It is kept in
                    // delUserId because the DEL_IG_ADMIN reply reads that field to know which
                    // admin to drop.
                    delUserId = (String) adminDel1.getTag();

                    // 获得当前登录用户的transkey
                    transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
                    try {
                        // The request answers through mainHandler with what DEL_IG_ADMIN. A
                        // JsonProcessingException is only printed.
                        InterestGroupController.delIGAdmin(getApplicationContext(), transkey, IGId, delUserId,
                                mainHandler, DEL_IG_ADMIN);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ig_manage_infor_admin_del_2:
                    // Same as the first delete button, for the second row's tag.
                    delUserId = (String) adminDel2.getTag();

                    // 获得当前登录用户的transkey
                    transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
                    try {
                        InterestGroupController.delIGAdmin(getApplicationContext(), transkey, IGId, delUserId,
                                mainHandler, DEL_IG_ADMIN);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ig_manage_infor_admin_del_3:
                    // Same as the first delete button, for the third row's tag.
                    delUserId = (String) adminDel3.getTag();

                    // 获得当前登录用户的transkey
                    transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
                    try {
                        InterestGroupController.delIGAdmin(getApplicationContext(), transkey, IGId, delUserId,
                                mainHandler, DEL_IG_ADMIN);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ig_manage_infor_admin_del_4:
                    // Same as the first delete button, for the fourth row's tag.
                    delUserId = (String) adminDel4.getTag();

                    // 获得当前登录用户的transkey
                    transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
                    try {
                        InterestGroupController.delIGAdmin(getApplicationContext(), transkey, IGId, delUserId,
                                mainHandler, DEL_IG_ADMIN);
                    } catch (JsonProcessingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles both the admin pick screens and the image choice. Nothing at all happens when data
     * is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new MMHandler is made for each result. The upload task below captures it and passes it
        // to the icon update, so the reply reaches this instance.
        Handler handler = new MMHandler();
        if (data != null) {
            // The file path is worked out for every result, but only cases 1 and 2 read it.
            String path = FileUtil.getImageAbsolutePath(context, data.getData());
            Bitmap image = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Because inJustDecodeBounds is set here, the first decode in cases 1 and 2 reads only
            // the image size and returns no bitmap.
            options.inJustDecodeBounds = true;
            switch (requestCode) {
                case PICK_ADMIN:
                    switch (resultCode) {
                        // After this case runs, control falls through to default, which only
                        // breaks.
                        case Activity.RESULT_OK:
                            Bundle resultBundle = data.getExtras();
                            userIdResult = resultBundle.getString("userId");
                            userNameResult = resultBundle.getString("userName");
                            // When this flag is set, the picked user is sent as the new major;
                            // otherwise they are added as an admin.
                            boolean isIGChangeManagePick = resultBundle.getBoolean("isIGChangeManagePick");
                            // The transkey is read again, so each request uses the value stored at
                            // that moment.
                            transkey = PreferenceUtils.getInstance(getApplicationContext()).getSettingUserTRANSKEY();
                            if (isIGChangeManagePick) {
                                try {
                                    InterestGroupController.setIGMajor(getApplicationContext(), transkey, IGId,
                                            userIdResult, mainHandler, SET_IG_MAJOR);
                                } catch (JsonProcessingException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A pick equal to the major, or one already in adminsList, is
                                // refused with a toast and no request is sent. Example: with
                                // adminsList [u1, u2], a pick of u2 shows the toast.
                                if (userIdResult.equals(major)) {
                                    Toast.makeText(getApplicationContext(), "管理员已存在", Toast.LENGTH_LONG).show();
                                } else if (adminsList.contains(userIdResult)) {
                                    Toast.makeText(getApplicationContext(), "管理员已存在", Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        // userIdResult and userNameResult stay in fields because
                                        // the CHANGE_IG_ADMIN reply adds them to the rows.
                                        InterestGroupController.changeIGAdmin(getApplicationContext(), transkey, IGId,
                                                userIdResult, mainHandler, CHANGE_IG_ADMIN);
                                    } catch (JsonProcessingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        default:
                            break;
                    }
                    break;
                // Image result: the picked file is decoded, scaled down and turned into bytes,
                // then uploaded. Its id is then sent as the group icon.
                case 1:
                    try {
                        // The bounds-only decode fills outWidth, and the sample size then aims
                        // near 480 pixels wide. Example: 1920 wide gives 4 (about 480), 1000 wide
                        // gives round(2.08) = 2, and under 240 wide gives 0, which BitmapFactory
                        // treats as 1.
                        BitmapFactory.decodeStream(new FileInputStream(path), null, options);
                        options.inSampleSize = Math.round(options.outWidth / 480f);
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        // The real decode now runs with the sample size. RGB_565 uses two bytes
                        // per pixel.
                        options.inJustDecodeBounds = false;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        image = BitmapFactory.decodeStream(new FileInputStream(path), null, options);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the file is missing or cannot be decoded, the case ends before the
                    // progress dialog is shown, so no dialog is left open.
                    if (image == null) {
                        break;
                    }

                    byte[] bytes = BitmapUtils.Bitmap2Bytes(image);
                    // HttpUtil.upload takes an array of byte arrays; here it holds the single
                    // image.
                    final byte[][] uploadImageBytes = new byte[1][];
                    uploadImageBytes[0] = bytes;
                    // The dialog stays up until either onPostExecute finds no id or the MMHandler
                    // gets the icon reply.
                    progressDialog = ProgressDialog.show(IGManageActivity.this, "正在更换头像", "请稍后正在更换头像");

                    new AsyncTask<byte[][]/*传入*/, Void/*进度*/, ArrayList<String>/*返回*/>() {

                        @Override
                        protected ArrayList<String> doInBackground(byte[][]... params) {
                            // Runs off the UI thread. It reads the captured array rather than
                            // params, which hold the same array.
                            Map<String, Object> uploadImageID = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey,
                                    uploadImageBytes);
                            // A null reply and a reply without FIDS both end as a null result,
                            // which onPostExecute treats as failure.
                            if (uploadImageID == null) {
                                return null;
                            }
                            ArrayList<String> ids = (ArrayList<String>) uploadImageID.get("FIDS");
                            return ids;
                        }

                        @Override
                        protected void onPostExecute(ArrayList<String> result){
                            // Runs on the UI thread. The uploaded id is sent as the group's new
                            // icon. The reply goes to the MMHandler made in onActivityResult, with
                            // what = 1.
                            if (result == null || result.isEmpty()) {
                                progressDialog.dismiss();
                                return;
                            }
                            // Only the first returned id is used. It stays in imageId so the
                            // MMHandler can load it once the server accepts.
                            imageId = result.get(0);
                            InterestGroupController.updateIGIcon(context, IGId, transKey, imageId, handler, 1);
                        }

                    }.execute(uploadImageBytes);
                    break;

                case 2:
                    // Unlike case 1, this case also checks that the result carries a URI before
                    // reading the file.
                    if (data != null && data.getData() != null) {
                        try {
                            // Same bounds-first decode and 480-pixel sample size as case 1.
                            // Example: 2400 wide gives 5.
                            BitmapFactory.decodeStream(new FileInputStream(path), null, options);
                            options.inSampleSize = Math.round(options.outWidth / 480f);
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            options.inJustDecodeBounds = false;
                            options.inPurgeable = true;
                            options.inInputShareable = true;
                            image = BitmapFactory.decodeStream(new FileInputStream(path), null, options);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (image == null) {
                            break;
                        }

                        byte[] bytes2 = BitmapUtils.Bitmap2Bytes(image);
                        final byte[][] uploadImageBytes2 = new byte[1][];
                        uploadImageBytes2[0] = bytes2;
                        // Same flow as case 1: the dialog closes on an empty upload result in
                        // onPostExecute or when the MMHandler gets the reply.
                        progressDialog = ProgressDialog.show(IGManageActivity.this, "正在更换头像", "请稍后正在更换头像");
                        new AsyncTask<byte[][]/*传入*/, Void/*进度*/, ArrayList<String>/*返回*/>() {

                            @Override
                            protected ArrayList<String> doInBackground(byte[][]... params) {
                                // Runs off the UI thread and uploads the captured one-image array.
                                Map<String, Object> uploadImageID = HttpUtil.upload(Constant.UP_LOAD_MULTI_FILE, transKey,
                                        uploadImageBytes2);
                                if (uploadImageID == null) {
                                    return null;
                                }
                                ArrayList<String> ids = (ArrayList<String>) uploadImageID.get("FIDS");
                                return ids;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<String> result){
                                if (result == null || result.isEmpty()) {
                                    progressDialog.dismiss();
                                    return;
                                }
                                imageId = result.get(0);
                                // The reply goes to the MMHandler from this onActivityResult call,
                                // with what = 1.
                                InterestGroupController.updateIGIcon(context, IGId, transKey, imageId, handler, 1);
                            }

                        }.execute(uploadImageBytes2);
                    }
                    break;
                default:
                    break;

            }
        }
}
/**
 * Handles the reply to the icon update. It closes the progress dialog; when the server took the
 * icon it reports success and loads the new icon from the uploaded id, else it reports failure.
 */
@SuppressLint("HandlerLeak")
class MMHandler extends Handler {

    /**
     * Prints the message and always dismisses progressDialog, the dialog most recently shown by an
     * upload. Before loading, imageId is run through urlUtils.isHttp.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        System.out.println(msg);
        System.out.println(msg.getData());
        progressDialog.dismiss();
        // The 1 here is the same what code that onPostExecute passed with the icon update.
        if (!HandlerResponseHandler.isSuccess(msg, 1)) {
            Toast.makeText(context, "头像更换失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "头像更换成功", Toast.LENGTH_SHORT).show();
        // If imageId is null, only the toast is shown and the icon view is left as it is.
        if (imageId != null) {
            imageId = urlUtils.isHttp(imageId);
            XOImageLoader.getInstance().load(imageId, IGIcon);
        }
    }
}

    /**
     * Handles replies sent through mainHandler. A JSON reply is applied only when its RETCODE
     * equals "success"; otherwise the screen stays as it was.
     */
    @SuppressLint("HandlerLeak")
    class mHandler extends Handler{
     

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // -1 shows a network failure toast and changes nothing else.
                case -1:
                    Toast.makeText(IGManageActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                    break;
                case CHANGE_IG_ADMIN:
                    Bundle data = msg.getData();
                    try {
                        //服务器返回的JSON
                    Map<String, Object> map = new ObjectMapper().readValue(data.getString("json"), Map.class);
                    //返回码
                    if (map.get("RETCODE") != null && map.get("RETCODE").equals("success")) {
                        // The admin rows are rebuilt from adminsList and the cache, and the new
                        // pick is then added at the end, to adminsList and to the cached names too.
                        List<Map<String, String>> adminNameList = new ArrayList<Map<String, String>>();
                        // Example: adminsList is [u1] and the cache holds u1. The rebuild yields
                        // [u1], then the pick u3 is appended, giving rows u1 and u3.
                        if (adminsList != null && adminsList.size() != 0) {
                            if (DBUserInforMap != null && DBUserInforMap.size() != 0) {
                                // The list is read again from the cache document map, so an entry
                                // added below goes into the list held by that map.
                                DBUserInforList = (List<Map<String, Object>>) DBUserInforMap.get("infor");
                                if (DBUserInforList != null && DBUserInforList.size() != 0) {
                                    for (int i = 0; i < adminsList.size(); i++) {
                                        for (Map<String, Object> infor : DBUserInforList) {
                                            if (infor.get("_id").equals(adminsList.get(i))) {
                                                String userName = (String) infor.get("NAME");
                                                String userId = (String) infor.get("_id");
                                                Map<String, String> userMap = new HashMap<String, String>();
                                                userMap.put("NAME", userName);
                                                userMap.put("_id", userId);
                                                adminNameList.add(userMap);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        Map<String, String> userMap = new HashMap<String, String>();
                        userMap.put("_id", userIdResult);
                        userMap.put("NAME", userNameResult);
                        adminNameList.add(userMap);
                        // adminsList gets the id too, so the duplicate check in onActivityResult
                        // and the next redraw both see the new admin.
                        adminsList.add(userIdResult);
                        // A null cache list counts as cached, so nothing is added. Otherwise the
                        // pick is added when no entry has its id, so a later delete redraw can
                        // still find its name.
                        boolean isCached = DBUserInforList == null;
                        for (int i = 0; !isCached && i < DBUserInforList.size(); i++) {
                            isCached = DBUserInforList.get(i).get("_id").equals(userIdResult);
                        }
                        if (!isCached) {
                            DBUserInforList.add(new HashMap<String, Object>(userMap));
                        }

                        // Same drawing as in onCreate, now with the new admin in the last filled
                        // row.
                        if (adminNameList != null & adminNameList.size() != 0) {
                            int i = 0;
                            for (Map<String, String> infor : adminNameList) {
                                String textName = infor.get("NAME");
                                String textId = infor.get("_id");
                                if (IGInforMap.get("MAJOR").equals(myId)) {
                                    adminDels[i].setVisibility(View.VISIBLE);
                                } else {
                                    if (textId.equals(myId)) {
                                        adminDels[i].setVisibility(View.VISIBLE);
                                    } else {
                                        adminDels[i].setVisibility(View.GONE);
                                    }
                                }
                                adminDels[i].setTag(textId);
                                adminNames[i].setText(textName);
                                i++;
                            }
                            if (adminNameList.size() == 4) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.VISIBLE);
                                adminRel3.setVisibility(View.VISIBLE);
                                adminRel4.setVisibility(View.VISIBLE);
                            } else if (adminNameList.size() == 3) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.VISIBLE);
                                adminRel3.setVisibility(View.VISIBLE);
                                adminRel4.setVisibility(View.GONE);
                            } else if (adminNameList.size() == 2) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.VISIBLE);
                                adminRel3.setVisibility(View.GONE);
                                adminRel4.setVisibility(View.GONE);
                            } else if (adminNameList.size() == 1) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.GONE);
                                adminRel3.setVisibility(View.GONE);
                                adminRel4.setVisibility(View.GONE);
                            } else {
                                adminRel1.setVisibility(View.GONE);
                                adminRel2.setVisibility(View.GONE);
                                adminRel3.setVisibility(View.GONE);
                                adminRel4.setVisibility(View.GONE);
                            }
                        } else {
                            adminRel1.setVisibility(View.GONE);
                            adminRel2.setVisibility(View.GONE);
                            adminRel3.setVisibility(View.GONE);
                            adminRel4.setVisibility(View.GONE);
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
            case DEL_IG_ADMIN:
                Bundle delData = msg.getData();
                try {
                    // 服务器返回的JSON
                    Map<String, Object> delMap = new ObjectMapper().readValue(delData.getString("json"), Map.class);
                    // 返回码
                    if (delMap.get("RETCODE") != null && delMap.get("RETCODE").equals("success")) {
                        // The major is removed again before rebuilding, so it never takes a slot;
                        // the removed admin leaves adminsList too.
                        adminsList.remove(major);
                        // delUserId is the id stored when the delete button was tapped.
                        adminsList.remove(delUserId);

                        List<Map<String, String>> adminNameList = new ArrayList<Map<String, String>>();
                        if (adminsList != null && adminsList.size() != 0) {
                            if (DBUserInforMap != null && DBUserInforMap.size() != 0) {
                                // Names come from the cache as in onCreate, so an admin missing
                                // from the cache gets no row.
                                DBUserInforList = (List<Map<String, Object>>) DBUserInforMap.get("infor");
                                if (DBUserInforList != null && DBUserInforList.size() != 0) {
                                    for (int i = 0; i < adminsList.size(); i++) {
                                        for (Map<String, Object> infor : DBUserInforList) {
                                            if (infor.get("_id").equals(adminsList.get(i))) {
                                                String userName = (String) infor.get("NAME");
                                                String userId = (String) infor.get("_id");
                                                Map<String, String> userMap = new HashMap<String, String>();
                                                userMap.put("NAME", userName);
                                                userMap.put("_id", userId);
                                                adminNameList.add(userMap);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // If no entry has delUserId, tempMap stays an empty map. It equals none of
                        // the two-key entries, so the remove changes nothing.
                        Map<String, String> tempMap = new HashMap<String, String>();
                        for (Map<String, String> infor : adminNameList) {
                            if (infor.get("_id").equals(delUserId)) {
                                tempMap = infor;
                            }
                        }
                        adminNameList.remove(tempMap);

                        // The remaining admins shift up one row each. Example: rows u1, u2 and u3
                        // with u2 deleted redraw as u1 and u3, and row 3 is hidden.
                        if (adminNameList != null & adminNameList.size() != 0) {
                            int i = 0;
                            for (Map<String, String> infor : adminNameList) {
                                String textName = infor.get("NAME");
                                String textId = infor.get("_id");
                                if (IGInforMap.get("MAJOR").equals(myId)) {
                                    adminDels[i].setVisibility(View.VISIBLE);
                                } else {
                                    if (textId.equals(myId)) {
                                        adminDels[i].setVisibility(View.VISIBLE);
                                    } else {
                                        adminDels[i].setVisibility(View.GONE);
                                    }
                                }
                                adminDels[i].setTag(textId);
                                adminNames[i].setText(textName);
                                i++;
                            }
                            if (adminNameList.size() == 4) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.VISIBLE);
                                adminRel3.setVisibility(View.VISIBLE);
                                adminRel4.setVisibility(View.VISIBLE);
                            } else if (adminNameList.size() == 3) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.VISIBLE);
                                adminRel3.setVisibility(View.VISIBLE);
                                adminRel4.setVisibility(View.GONE);
                            } else if (adminNameList.size() == 2) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.VISIBLE);
                                adminRel3.setVisibility(View.GONE);
                                adminRel4.setVisibility(View.GONE);
                            } else if (adminNameList.size() == 1) {
                                adminRel1.setVisibility(View.VISIBLE);
                                adminRel2.setVisibility(View.GONE);
                                adminRel3.setVisibility(View.GONE);
                                adminRel4.setVisibility(View.GONE);
                            } else {
                                adminRel1.setVisibility(View.GONE);
                                adminRel2.setVisibility(View.GONE);
                                adminRel3.setVisibility(View.GONE);
                                adminRel4.setVisibility(View.GONE);
                            }
                        } else {
                            adminRel1.setVisibility(View.GONE);
                            adminRel2.setVisibility(View.GONE);
                            adminRel3.setVisibility(View.GONE);
                            adminRel4.setVisibility(View.GONE);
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
            case SET_IG_MAJOR:
                Bundle setMajorData = msg.getData();
                try {
                    // 服务器返回的JSON
                    Map<String, Object> setMajorMap = new ObjectMapper().readValue(setMajorData.getString("json"),
                            Map.class);
                    // 返回码
                    if (setMajorMap.get("RETCODE") != null && setMajorMap.get("RETCODE").equals("success")) {
                        // On success only the major name text changes. The major field, adminsList
                        // and the button visibility keep their current values.
                        IGMajor.setText(userNameResult);
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        }
    }
}
