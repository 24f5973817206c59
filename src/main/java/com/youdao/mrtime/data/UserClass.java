/*
 * Lists the user's class, employee or student, with display names loaded from string resources.
 * The chosen class is stored as its id in a private preference file named after the enum.
 */
package com.youdao.mrtime.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.youdao.mrtime.R;
import com.youdao.mrtime.global.MrTime;

public enum UserClass {

	employee(0, R.string.employee), student(1, R.string.student),;

	public final int id;
	public final String name;
	/**
	 * Instance field initializers run before the constructor body, so res is ready when the name
	 * is looked up.
	 */
	private Resources res = MrTime.mrtime().getResources();

	private UserClass(int id, int nm) {
		this.id = id;
		this.name = res.getString(nm);
	}

	/**
	 * Index must equal id: uc() maps a stored 1 to values[1], which is student.
	 */
	private final static UserClass[] values = new UserClass[] {
			UserClass.employee, UserClass.student, };

	public static UserClass uc() {
		SharedPreferences sp = MrTime.mrtime().getSharedPreferences(
				UserClass.class.getSimpleName(), Context.MODE_PRIVATE);
		int id = sp.getInt(UserClass.class.getSimpleName(), -1);
		// The default of -1 means nothing has been saved, and it yields null.
		return id < 0 ? null : values[id];
	}

	public void persist() {
		SharedPreferences sp = MrTime.mrtime().getSharedPreferences(
				UserClass.class.getSimpleName(), Context.MODE_PRIVATE);
		sp.edit().putInt(UserClass.class.getSimpleName(), id).commit();
	}
}
