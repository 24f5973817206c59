/*
 * Keeps the catalogue of activity types: ten predefined ones built from string resources when the
 * class loads, two special ones for "other" and "all", and custom ones stored in the type table.
 * The in-memory list is built lazily by init. It puts the predefined types first, then one custom
 * type per table row. types(), exist() and type() each trigger init, and newType appends to the
 * list after writing the new row. Lookups by id use fixed ids for the special and predefined types
 * and a linear scan for custom ones.
 */
package com.youdao.mrtime.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.youdao.mrtime.R;
import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.MrTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Type implements Serializable {
	private static final long serialVersionUID = 6485567732731975628L;

	/**
	 * Declared before every static Type because static initializers run in text order, and each
	 * constructor call below reads its name through this context.
	 */
	private static final Context context = MrTime.mrtime();

	/**
	 * Special id -1. It is never added to the types list, so only type(-1) returns it and exist()
	 * does not see its name.
	 */
	final public static Type other = new Type(-1, Icon.other, Category.none,
			false, context.getString(R.string.other_type));

	final public static Type all = new Type(-2, Icon.other, Category.none,
			false, context.getString(R.string.all_type));

	private static LogCat log = LogCat.createInstance(Type.class);

	/**
	 * Lower bound for random custom ids, which keeps them clear of the predefined range 0 to 9.
	 */
	private static final int CUSTOM = 1000;
	public static final String KEY = "type_key";

	private final static Type work = new Type(0, Icon.work, Category.work,
			false, context.getString(R.string.work));
	private final static Type study = new Type(1, Icon.study, Category.study,
			false, context.getString(R.string.study_type));
	private final static Type read = new Type(2, Icon.read, Category.study,
			false, context.getString(R.string.read_type));
	private final static Type diet = new Type(3, Icon.diet, Category.life,
			false, context.getString(R.string.diet_type));
	private final static Type sport = new Type(4, Icon.sport, Category.life,
			false, context.getString(R.string.sport_type));
	private final static Type sleep = new Type(5, Icon.sleep, Category.life,
			false, context.getString(R.string.sleep_type));
	private final static Type traffic = new Type(6, Icon.traffic,
			Category.life, false, context.getString(R.string.traffic_type));
	private final static Type homework = new Type(7, Icon.homework,
			Category.life, false, context.getString(R.string.homework_type));
	private final static Type tv = new Type(8, Icon.tv, Category.fun, false,
			context.getString(R.string.tv_type));
	private final static Type net = new Type(9, Icon.net, Category.fun, false,
			context.getString(R.string.net_type));

	public final int id;
	public final Icon icon;
	public final Category category;
	public final boolean custom;
	public final String name;

	/**
	 * Array order must match the ids, because type(id) indexes this array directly: work (0) sits
	 * at index 0 and net (9) at index 9.
	 */
	private final static Type[] preDefTypes = new Type[] { work, study, read,
			diet, sport, sleep, traffic, homework, tv, net };
	/**
	 * Null until init runs. After that it holds the predefined types followed by the custom ones,
	 * and every static method shares it.
	 */
	private static List<Type> types;

	public static List<Type> types() {
		init();
		return types;
	}

	/**
	 * Groups the cached list in list order, with one LinkedList per category present; a category
	 * with no types gets no key. It reads types without calling init, so a loading method must
	 * have run first.
	 */
	public static Map<Category, List<Type>> typesByCategory() {
		Map<Category, List<Type>> ct = new HashMap<Category, List<Type>>();
		for (Type type : types) {
			if (!ct.containsKey(type.category))
				ct.put(type.category, new LinkedList<Type>());
			ct.get(type.category).add(type);
		}
		return ct;
	}

	/**
	 * Exact, case-sensitive name match through TextUtils.equals, which also counts two nulls as
	 * equal.
	 */
	public static boolean exist(String name) {
		init();
		for (Type type : types) {
			if (TextUtils.equals(name, type.name))
				return true;
		}
		return false;
	}

	/**
	 * A duplicate name is rejected with IllegalArgumentException. Otherwise the row is written
	 * first and only then added to the in-memory list.
	 */
	public static Type newType(Icon icon, Category category, String text) {
		if (exist(text))
			throw new IllegalArgumentException("Has you check the text");
		// Picks an id in [1000, Integer.MAX_VALUE). For example, with Math.random() = 0.5 this
		// gives 1000 + 2147482647 * 0.5 = 1073742323.5, which the cast truncates to 1073742323.
		int id = (int) (CUSTOM + (Integer.MAX_VALUE - CUSTOM) * Math.random());
		Type type = new Type(id, icon, category, true, text);
		type.persist();
		// types is non-null here because exist() above has already run init.
		types.add(type);
		return type;
	}

	public static Type type(int id) {
		init();
		if (id == -1)
			return other;
		if (id == -2)
			return all;
		// Predefined ids equal their array index, so no scan is needed. Custom ids start at 1000
		// and fall through to the loop.
		if (id >= 0 && id < preDefTypes.length)
			return preDefTypes[id];

		for (Type type : types) {
			if (type.id == id)
				return type;
		}
		throw new IllegalArgumentException("type with id " + id + " unexists");
	}

	/**
	 * The custom column defaults to true. Rows read back through the Cursor constructor are marked
	 * custom whatever this column holds.
	 */
	static void createTable(SQLiteDatabase db) {
		String sql = "create table " + ITypeField.table_name
				+ "(id int primary key not null, icon int not null, category int not null, text varchar not null, custom boolean not null default true);";
		log.i("create table event :\n", sql);
		db.execSQL(sql);
	}

	private Type(int id, Icon icon, Category category, boolean custom,
			String name) {
		this.id = id;
		this.icon = icon;
		this.category = category;
		this.custom = custom;
		this.name = name;
	}

	/**
	 * Reads the current row. custom is fixed to true because only types written by newType reach
	 * the table.
	 */
	private Type(Cursor cs) {
		id = CursorReader.getInt(cs, "id");
		icon = Icon.icon(CursorReader.getInt(cs, ITypeField.icon));
		category = Category.category(CursorReader.getInt(cs, ITypeField.category));
		custom = true;
		name = CursorReader.getString(cs, ITypeField.text);
	}

	/**
	 * Writes all five columns through DB. Only newType calls this, so predefined types are never
	 * stored.
	 */
	private void persist() {
		ContentValues vs = new ContentValues();
		vs.put("id", id);
		vs.put(ITypeField.icon, icon.id);
		vs.put(ITypeField.category, category.id);
		vs.put(ITypeField.custom, custom);
		vs.put(ITypeField.text, name);
		DB.db().update(ITypeField.table_name, vs);
	}

	/**
	 * The body runs once per process, since the null check on types turns every later call into a
	 * no-op.
	 */
	private static void init() {
		if (types == null) {
			types = new ArrayList<Type>();
			for (Type t : preDefTypes)
				types.add(t);
			Cursor cs = null;
			try {
				cs = DB.db().query(ITypeField.table_name, null, null, null);
				while (cs.moveToNext())
					types.add(new Type(cs));
			} catch (Exception e) {
				log.e("init custum types failed", e);
			} finally {
				if (cs != null)
					cs.close();
			}
		}
	}

	interface ITypeField extends DB.ICommomField {
		String table_name = "type", icon = "icon", category = "category",
				custom = "custom", text = "text";
	}

	/**
	 * Equality is by id only, so a custom type read back from the table equals the instance
	 * newType created.
	 */
	@Override
	public boolean equals(Object o) {
		return id == ((Type) o).id;
	}

	@Override
	public String toString() {
		return String.format("%d : %s", id, name);
	}
}
