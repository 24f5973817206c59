/*
 * Fixed set of activity categories, each holding a localized name and a color read from app
 * resources when the enum loads, plus an id and a drawable. Lookup by id goes through a positional
 * array whose order matches the ids 0 to 4.
 */
package com.youdao.mrtime.data;

import android.content.res.Resources;

import com.youdao.mrtime.R;
import com.youdao.mrtime.global.MrTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类
 *
 */
public enum Category {
	
	//每种分类,都有多个子类型
	none(R.string.none, -1, R.drawable.others_icon, R.color.none),
	work(R.string.work, 0, R.drawable.work_icon, R.color.work),
	study(R.string.study, 1, R.drawable.study_icon, R.color.study),
	life(R.string.life, 2, R.drawable.life_icon, R.color.life),
	fun(R.string.fun, 3, R.drawable.fun_icon, R.color.fun),
	others(R.string.others, 4, R.drawable.others_icon, R.color.others);

	//在这里把分类排出想要的顺序
	private static Category[] categorys = { work, study, life, fun, others };

	/**
	 * Instance field initializers run before each constructor body, so the constructor can resolve
	 * strings and colors through this field.
	 */
	private Resources res = MrTime.mrtime().getResources();
	public final String name;
	public final int id;
	public final int drawable;
	public final int color;

	Category(int name, int id, int drawable, int color) {
		this.name = res.getString(name);
		this.id = id;
		this.drawable = drawable;
		this.color = res.getColor(color);
	}

	/**
	 * 取到分类
	 */
	static Category category(int id) {
		// none has id -1 and is not in the array, so no id reaches it; category(2) returns life,
		// and -1 throws.
		if (id >= 0 && id < categorys.length)
			return categorys[id];
		else
			throw new RuntimeException("unexists icon : " + id);
	}

	/**
	 * Returns a new list of four, in this order, leaving out both none and others.
	 */
	public static List<Category> categorys() {

		List<Category> list = new ArrayList<Category>();
		list.add(work);
		list.add(study);
		list.add(life);
		list.add(fun);
		return list;
	}

}
