/*
 * Maps icon ids to drawable resources; lookup by id indexes a positional array whose order follows
 * the constants.
 */
package com.youdao.mrtime.data;

import com.youdao.mrtime.R;

/**
 * 事件的界面展现形式
 */
public enum Icon {

	work(0, R.drawable.work_icon),
	study(1, R.drawable.study_icon), 
	fun(2, R.drawable.fun_icon),
	life(3, R.drawable.life_icon),
	net(4, R.drawable.net_icon),
	diet(5, R.drawable.diet_icon),
	read(6, R.drawable.read_icon),
	sport(7, R.drawable.sport_icon),
	sleep(8, R.drawable.sleep_icon),
	traffic(9, R.drawable.traffic_icon),
	tv(10, R.drawable.tv_icon),
	homework(11, R.drawable.homework_icon),
	other(4, R.drawable.others_icon);

	private static Icon[] icons = { work, study, fun, life, net, diet, read,
			sport, sleep, traffic, tv, homework, other};

	public final int id;
	public final int drawable;

	Icon(int id, int drawable) {
		this.id = id;
		this.drawable = drawable;
	}

	/**
	 * Looks up by array position, not by the id field: icon(4) returns net, icon(12) returns
	 * other, and out-of-range values throw.
	 */
	static Icon icon(int id) {
		if (id >= 0 && id < icons.length)
			return icons[id];
		else
			throw new RuntimeException("unexists icon : " + id);
	}
}
