/*
 * Resolves a username to a User by looking first in the local Couchbase store. If nothing is found
 * there, it fetches the user from the server with the TRANSKEY saved by PreferenceUtils and caches
 * the reply locally. setUserAvatar builds on that lookup to fill an ImageView, falling back to a
 * Picasso placeholder when no user is returned.
 */
package com.weltefen.utils;

import android.content.Context;
import android.widget.ImageView;

import com.couchbase.lite.CouchbaseLiteException;
import com.squareup.picasso.Picasso;
import com.alralia.android.net.XOImageLoader;
import com.weltefen.Constant;
import com.weltefen.DemoApplication;
import com.weltefen.R;
import com.weltefen.db.couchbase.Couchdb;
import com.weltefen.domain.User;
import com.weltefen.utils.url.urlUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class UserUtils {

	/**
	 * 根据username获取相应user；先查本地缓存，没有再从服务器获取并缓存
	 * 
	 * @param username
	 * @return
	 */
	public static User getUserInfo(String username) {
		String tk = PreferenceUtils.getInstance(DemoApplication.getInstance())
				.getSettingUserTRANSKEY();

		User user;
		try { 
			Couchdb couchdb = new Couchdb(DemoApplication.getInstance());
			Map<String, Object> userMap = couchdb
					.getExistingLocalDocumentById(username);

			// A cached document wins; if it lacks _id or NAME, an empty User is still returned
			// rather than null.
			if (userMap != null) { 
				user = new User();
				if (userMap.get("_id") != null && userMap.get("NAME") != null) {
					user.setUsername(userMap.get("_id").toString());
					user.setNick(userMap.get("NAME").toString());
				}
				return user;
			}
			 
			// For username u42 and key k1 the request goes to Constant.BASE_URL +
			// "user/get/u42?TRANSKEY=k1"; neither part is URL-encoded.
			Map<String, Object> ret = HttpUtil.get(getAbsoluteUrl("user/get/"
					+ username + "?TRANSKEY=" + tk));
			couchdb.addLocalDocumentNoRepeat(username, ret);

			user = new User();
			if (ret != null && ret.size() != 0)
				if (ret.get("_id") != null && ret.get("NAME") != null) {
					user.setUsername(ret.get("_id").toString());
					user.setNick(ret.get("NAME").toString());
				}
			return user;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CouchbaseLiteException e) {
			e.printStackTrace();
		}

		// Null is reached only through one of the three caught exceptions.
		return null;
	}

	/**
	 * 设置用户头像
	 * 
	 * @param username
	 */
	public static void setUserAvatar(Context context, String username,
			ImageView imageView, String url) {

		User user = getUserInfo(username);
		if (user != null) {
			if (url != null) {
				// Reloading is skipped when the view's tag equals url; after a load the tag is set
				// to the thumbnail address.
				if (!url.equals(imageView.getTag())) {
					String thumbUrl =  urlUtils.isHttp(url,100,100,90);
					XOImageLoader.getInstance().load(thumbUrl, imageView);
					imageView.setTag(thumbUrl);
				}
			} else
				Picasso.with(context).load(user.getAvatar())
						.placeholder(R.drawable.pic_instead_person)
						.into(imageView);

		} else
			Picasso.with(context).load(R.drawable.pic_instead_person)
					.into(imageView);
	}
	/**
	 * Plain concatenation, with no separator added between the two parts.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return Constant.BASE_URL + relativeUrl;
	}
}
