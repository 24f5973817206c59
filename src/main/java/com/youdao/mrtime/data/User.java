/*
 * Holds the signed-in account as a static singleton that wraps the note service's user object, and
 * keeps it in the private preference file named by KEY. initUser restores the singleton from the
 * saved JSON string and, when one exists, restores the client token from the same file. setUser
 * writes or wipes both. The same file also stores the sync-over-Wi-Fi flag.
 */
package com.youdao.mrtime.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.MrTime;
import com.youdao.mrtime.ynote.MrTimeClient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	private static final long serialVersionUID = 5533530520039421077L;

	public static final String KEY = "user";

	private static final String SYNC_IN_WIFI = "sync_in_wifi";

	private outfox.ynote.open.data.User user;

	public User(outfox.ynote.open.data.User user) {
		this.user = user;
	}

	private static User USER;

	/**
	 * An empty or absent saved string leaves USER as it was. The token is restored only when USER
	 * ends up non-null.
	 */
	public static void initUser() {
		LogCat L = LogCat.createInstance(User.class);
		String us = getSharedPreferences().getString(KEY, null);
		L.i("user : ", us);
		if (!TextUtils.isEmpty(us)) {
			outfox.ynote.open.data.User u = new outfox.ynote.open.data.User(us);
			USER = new User(u);
		}
		// if system has user logined, restore user token
		if (USER != null) {
			MrTimeClient.getClient().restoreToken(getSharedPreferences());
		}
	}

	public static User getUser() {
		return USER;
	}

	/**
	 * Passing null clears the whole preference file, which also drops the stored token and resets
	 * syncInWifi to its default of true.
	 */
	public static void setUser(User user) {
		User.USER = user;
		if (USER != null) {
			MrTimeClient.getClient().persistToken(getSharedPreferences());
			getSharedPreferences().edit().putString(KEY, USER.toJson())
					.commit();
		} else
			getSharedPreferences().edit().clear().commit();
	}

	public String getUserId() {
		return user.getUserId();
	}

	public String getDefaultNotebook() {
		return user.getDefaultNotebook();
	}

	@Override
	public String toString() {
		return user.toString();
	}

	/**
	 * Returns null if a put throws JSONException, in which case setUser stores null under KEY.
	 */
	private String toJson() {
		JSONObject jsonObj = new JSONObject();
		String s = null;
		try {
			jsonObj.put("user", user.getUserId());
			jsonObj.put("total_size", user.getTotalSize());
			jsonObj.put("used_size", user.getUsedSize());
			jsonObj.put("register_time", user.getRegisterTime());
			jsonObj.put("last_login_time", user.getLastLoginTime());
			jsonObj.put("last_modify_time", user.getLastModifyTime());
			jsonObj.put("default_notebook", user.getDefaultNotebook());
			s = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Ignores this instance and reads the single stored class shared by the app.
	 */
	public UserClass getUserClass() {
		return UserClass.uc();
	}

	public static boolean syncInWifi() {
		// Defaults to true when never set.
		return getSharedPreferences().getBoolean(SYNC_IN_WIFI, true);
	}

	public static void setSyncInWifi(boolean sw) {
		getSharedPreferences().edit().putBoolean(SYNC_IN_WIFI, sw).commit();
	}

	public static SharedPreferences getSharedPreferences() {
		// KEY serves as both the file name and the key for the user string.
		return MrTime.mrtime().getSharedPreferences(KEY, Context.MODE_PRIVATE);
	}
}
