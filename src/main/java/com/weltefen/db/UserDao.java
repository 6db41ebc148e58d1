package com.weltefen.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.weltefen.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the locally stored contacts: the User rows of the xUtils database.
 */
public class UserDao {

	private final DbUtils db;

	public UserDao(Context context) {
		db = DbUtils.create(context);
	}

	/**
	 * Every stored User with a username, keyed by username (a later row with the same username
	 * wins). Empty when nothing is stored or the database cannot be read.
	 */
	public Map<String, User> getContactList() {
		Map<String, User> users = new HashMap<String, User>();
		try {
			// A null result is treated the same as no stored rows.
			List<User> list = db.findAll(User.class);
			if (list == null) {
				return users;
			}
			for (User user : list) {
				// Rows without a username are skipped because they cannot key the map.
				if (user.getUsername() != null) {
					users.put(user.getUsername(), user);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return users;
	}
}
