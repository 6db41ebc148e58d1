/*
 * Turns a push payload into a system notification in two steps. dispatch checks the payload, and
 * if the user's push setting is on it asks NotificationController to fetch the full message by id,
 * passing a new mHandler and GET_NOTIFICATION_MSG. The handler later gets the reply JSON, picks
 * text and a tap action by funcId, and posts the notification; for funcId 401 it also removes a
 * group from the locally stored "MyGroup" document. The single shared instance keeps the handler,
 * builder and manager in fields that each dispatch or reply overwrites.
 */
package com.weltefen.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.couchbase.lite.CouchbaseLiteException;
import com.weltefen.R;
import com.weltefen.activity.mine.message.MessageListActivity;
import com.weltefen.controller.notification.NotificationController;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.utils.PreferenceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint("HandlerLeak")
public class PushMessageDispatcher {
    /**
     * Rebuilt for every reply the handler accepts; only the latest one is kept.
     */
    private Notification.Builder notification;
    /**
     * Replaced on each dispatch that passes the key check.
     */
    private Handler mainHandler;
    private NotificationManager manager;
    /**
     * The message code the fetch is asked to reply with and that handleMessage matches.
     */
    public static final int GET_NOTIFICATION_MSG = 1;

    /**
     * The nested holder class is loaded only on first use, and the JVM runs its static initializer
     * once, so one instance is created without explicit locking.
     */
    public static PushMessageDispatcher getInstance() {
        return inner.dispatcher;
    }

    static class inner {
        public static PushMessageDispatcher dispatcher = new PushMessageDispatcher();
    }

    public void dispatch(Context context, Map<String, Object> message) {
        System.out.println("PushMessageDispatcher - message:" + message);
        // Payloads without both keys are ignored; msgid must be a String for the cast below.
        if (message.get("funcId") != null && message.get("msgid") != null) {
            // A Handler built with no Looper binds to the calling thread's Looper, so dispatch
            // must run on a thread that has one, such as the main thread.
            mainHandler = new mHandler(context);
            String msgId = (String) message.get("msgid");

            boolean isPush = PreferenceUtils.getInstance(context)
                    .getSettingPush();
            // With push turned off nothing is fetched and no notification appears.
            if (isPush) {
                // The handler below expects the reply as GET_NOTIFICATION_MSG with a "json" string
                // in its data, or as -1 on a network failure.
                NotificationController.getNotificationMessage(msgId,
                        mainHandler, GET_NOTIFICATION_MSG);
            }

        }
    }

    /**
     * Holds the Context needed to build notifications, start activities and read the local store
     * when the reply arrives.
     */
    class mHandler extends Handler {

        Context context;

        public mHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1://网络请求失败
                Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show();
                break;
            case GET_NOTIFICATION_MSG:
                Map<String, Object> map = null;
                Bundle data = msg.getData();
                try {
                    // Any parse failure is caught at the end and only logged, so no notification
                    // is shown.
                    map = new ObjectMapper().readValue(data.getString("json"),
                            Map.class);
                    // Replies whose RETCODE is missing or not "success" are dropped without a
                    // message.
                    if (map.get("RETCODE") != null
                            && map.get("RETCODE").equals("success")) {
                        System.out.println("----->PushMessagemap:" + map);
                        Map<String, Object> message;
                        // The reply nests the payload: MESSAGE carries the ticker title, and its
                        // inner "message" map carries funcId, userName and, for 401, groupId.
                        Map<String, Object> MESSAGE = (Map<String, Object>) map
                                .get("MESSAGE");
                        message = (Map<String, Object>) MESSAGE.get("message");
                        // Jackson maps a JSON number that fits an int to Integer when reading into
                        // an untyped Map, so the cast holds for numeric funcIds.
                        int funcId = (Integer) message.get("funcId");
                        // Unlike the other branches, 100 sets no content intent, so tapping does
                        // not open the message list.
                        if (funcId == 100) {
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            // String concatenation turns a missing userName into the text "null".
                            notification.setContentText(message.get("userName")
                                    + " 评论您的状态");
                            notification.setAutoCancel(true);
                            notification
                                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        } else if (funcId == 101) {
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            notification.setContentText(message.get("userName")
                                    + " 给您点赞");
                            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                            notification.setAutoCancel(true);
                            Intent intent = new Intent(context,
                                    MessageListActivity.class);
                            // All branches ask for a PendingIntent with the same target and
                            // request code 0, so the system may hand back one already made;
                            // FLAG_ONE_SHOT lets it be sent only once.
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            notification.setContentIntent(pendingIntent);
                        } else if (funcId == 102) {
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            notification.setContentText(message.get("userName")
                                    + " 转发了您的状态");
                            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                            notification.setAutoCancel(true);
                            Intent intent = new Intent(context,
                                    MessageListActivity.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            notification.setContentIntent(pendingIntent);
                        } else if (funcId == 103) {
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            notification.setContentText(message.get("userName")
                                    + " 有人@了你");
                            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                            notification.setAutoCancel(true);
                            Intent intent = new Intent(context,
                                    MessageListActivity.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            notification.setContentIntent(pendingIntent);
                        } else if (funcId == 200) {
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            notification.setContentText(message.get("userName")
                                    + " 有人关注了你");
                            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                            notification.setAutoCancel(true);
                            Intent intent = new Intent(context,
                                    MessageListActivity.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            notification.setContentIntent(pendingIntent);
                        } else if (funcId == 301) {
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            notification.setContentText(message.get("userName")
                                    + " 有人评论了你的社团活动");
                            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                            notification.setAutoCancel(true);
                            Intent intent = new Intent(context,
                                    MessageListActivity.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            notification.setContentIntent(pendingIntent);
                        } else if (funcId == 401) {

                            // This branch shows no user name and also changes local data before
                            // posting.
                            notification = new Notification.Builder(context);
                            notification.setTicker((String) MESSAGE
                                    .get("title"));
                            notification.setSmallIcon(R.drawable.icon_test);
                            notification.setContentTitle("友趣儿");
                            notification.setContentText(" 趣团已被解散");
                            notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                            notification.setAutoCancel(true);
                            // Compared below against each stored entry's "_id" field.
                            String groupId = (String) message.get("groupId");
                            
                            // drop the dissolved group from the locally stored group list
                            Couchdb couchdb = new Couchdb(context);
                            try {
                                // A missing or empty document leaves local data unchanged, but the
                                // notification is still posted.
                                Map<String, Object> desMap = couchdb.getExistingLocalDocumentById("MyGroup");
                                if(desMap != null && desMap.size() != 0){
                                    List<Map<String, Object>>infor = (List<Map<String, Object>>) desMap.get("infor");

                                    // Only the first entry with a matching id is removed.
                                    for (Map<String, Object> desInfor : infor) {
                                        if(desInfor.get("_id").equals(groupId)){
                                            // Removing inside a for-each loop would make the next
                                            // iteration throw ConcurrentModificationException; the
                                            // break right after it ends the loop before that can
                                            // happen.
                                            infor.remove(desInfor);
                                            desMap.put("infor", infor);
                                            // The whole document is written back with the
                                            // shortened list.
                                            couchdb.addLocalDocumentNoRepeat("MyGroup", desMap);
                                            break;
                                        }
                                    }
                                }

                            } catch (CouchbaseLiteException e) {
                                // A store failure is only logged; the notification is posted
                                // regardless.
                                e.printStackTrace();
                            }
                            
                            Intent intent = new Intent(context,
                                    MessageListActivity.class);
                            PendingIntent pendingIntent = PendingIntent
                                    .getActivity(context, 0, intent,
                                            PendingIntent.FLAG_ONE_SHOT);
                            notification.setContentIntent(pendingIntent);
                        }else{
                            // Unknown funcIds get a builder with no icon, text or intent,
                            // and nothing is posted for them.
                            notification = new Notification.Builder(context);
                            break;
                        }
                        manager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                        // The id is the low 32 bits of the current time in milliseconds, so
                        // replies in different milliseconds get separate notifications, while two
                        // in the same millisecond share an id and the second replaces the first.
                        manager.notify((int) System.currentTimeMillis(),
                                notification.build());
                    }
                } catch (JsonParseException e1) {
                    // Parse errors end handling for this reply; only the stack trace is printed.
                    e1.printStackTrace();
                } catch (JsonMappingException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                break;
            default:
                break;
            }
        }
    }
}
