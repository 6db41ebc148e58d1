/*
 * Builds interest-group requests: batch and filtered lookups, follow and unfollow, fetch by id,
 * admin changes, creation and icon updates. Each method forms a path, with the group id and key in
 * it where needed, then fills a map and passes both to AsyncHttpUtils with the caller's Handler
 * and type. No state is shared. The get calls send an empty String map; the post calls send an
 * Object map along with a Context. updateIGIcon catches JsonProcessingException itself, while the
 * other post callers declare it.
 */
package com.weltefen.controller.interestgroup;

import android.content.Context;
import android.os.Handler;

import com.weltefen.http.AsyncHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonProcessingException;

public class InterestGroupController {
    public static void getIGInforByBatch(Context context, List<String> IDs,
            Handler handler, int type) throws JsonProcessingException {
        String origin = "ig/get/batch";
        Map<String, Object> params = new HashMap<String, Object>();
        // The whole list goes in as one value under IGS; an empty or null list is not screened
        // out.
        params.put("IGS", IDs);
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }

    public static void getIGInfor(Context context, String IGName,
            String IGCollege, String IGType, Handler handler, int type)
            throws JsonProcessingException {
        String origin = "ig/query";
        Map<String, Object> params = new HashMap<String, Object>();
        // Blank filters are skipped, so only the criteria actually given reach the body.
        if (IGName != null && !IGName.equals(""))
            params.put("NAME", IGName);
        if (IGCollege != null && !IGCollege.equals(""))
            params.put("COLLEGE", IGCollege);
        if (IGType != null && !IGType.equals(""))
            params.put("SCHOOL", IGType);

        AsyncHttpUtils.post(context, origin, params, handler, type);
    }

    public static void attention2IG(String transKey, String IGId,
            Handler handler, int type) {
        // Follow and unfollow share one path shape and differ only in the last segment; neither
        // sends any parameters.
        String origin = "ig/" + IGId
                + "/attention?TRANSKEY=" + transKey;
        Map<String, String> params = new HashMap<String, String>();
        AsyncHttpUtils.get(origin, params, handler, type);
    }

    public static void delAttention2IG(String transKey, String IGId,
            Handler handler, int type) {
        String origin = "ig/" + IGId
                + "/deAttention?TRANSKEY=" + transKey;
        Map<String, String> params = new HashMap<String, String>();
        AsyncHttpUtils.get(origin, params, handler, type);
    }

    public static void getIGInfoById(String transKey, String IGId,
            Handler handler, int type) {
        String origin = "ig/" + IGId + "/get?TRANSKEY="
                + transKey;
        Map<String, String> params = new HashMap<String, String>();
        AsyncHttpUtils.get(origin, params, handler, type);
    }

    /**设置兴趣小组管理员**/
    public static void changeIGAdmin(Context context, String transKey, String IGId, String UseId, Handler handler,
            int type) throws JsonProcessingException {
        // The target user goes in the body under ADMIN, with the group id and key in the path;
        // delIGAdmin below uses the same shape with admin/del.
        String origin = "ig/" + IGId + "/admin/add?TRANSKEY=" + transKey;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ADMIN", UseId);
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }
    
    /**移除兴趣小组管理员**/
    public static void delIGAdmin(Context context, String transKey, String IGId, String UseId, Handler handler,
            int type) throws JsonProcessingException {
        String origin = "ig/" + IGId + "/admin/del?TRANSKEY=" + transKey;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ADMIN", UseId);
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }
    
    public static void setIGMajor(Context context, String transKey, String IGId, String applyId, Handler handler,
            int type) throws JsonProcessingException {
        String origin = "ig/" + IGId + "/admin/setmajor?TRANSKEY=" + transKey;
        Map<String, Object> params = new HashMap<String, Object>();
        // applyId is sent under MAJOR for the group named in the path.
        params.put("MAJOR", applyId);
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }
    
    public static void createIG(Context context, String transKey, String IGName,
            String IGIntroduce, String IGTyp, String SchoolId, String IGIcon,
            String IGBackGround, String[] CheckImg, Handler handler, int type) 
            throws JsonProcessingException {
        String origin = "ig/create?TRANSKEY=" + transKey;
        // No field is checked, so null values are put into the body as given; CheckImg goes in as
        // an array under CHECKIMG.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("NAME", IGName);
        params.put("INTRODUCE", IGIntroduce);
        params.put("ICON", IGIcon);
        params.put("BACKGROUND", IGBackGround);
        params.put("CHECKIMG", CheckImg);
        // IGTyp is stored under COLLEGE and SchoolId under SCHOOL, the same two keys getIGInfor
        // filters on.
        params.put("COLLEGE", IGTyp);
        params.put("SCHOOL", SchoolId);
        AsyncHttpUtils.post(context, origin, params, handler, type);
    }
    
    /**更改兴趣小组图标**/
    public static void updateIGIcon(Context context, String Igid, String transKey, String url, Handler handler,
            int type){
        String origin = "ig/" + Igid + "/update?TRANSKEY=" + transKey;
        Map<String, Object> params = new HashMap<String, Object>();
        // Only ICON is put in the body, so this request carries no other group fields.
        params.put("ICON", url);
        try {
            // The exception is printed and swallowed here, so callers need no try block and get no
            // failure signal from this method.
            AsyncHttpUtils.post(context, origin, params, handler, type);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
