/*
 * Computes time totals per category or per type over consecutive windows, by asking Event for the
 * summed duration of each type in each window. Results are cached in two static maps keyed by
 * name, start, end and window size. Event's persist and remove clear both maps, so a cached list
 * stays in use until those writes happen. The nested classes hold a total and a share, and
 * CategoryStatics collects its TypeStatics and derives each share from their sum.
 */
package com.youdao.mrtime.data;

import android.text.format.DateUtils;

import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.TimeUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 统计
 */
public class Statics {

	private static LogCat L = LogCat.createInstance(Statics.class);

	// 统计结果缓存,没必要每次都查询
	private static Map<String, List<CategoryStatics>> CGSS_CACHE = new HashMap<String, List<CategoryStatics>>();

	private static Map<String, List<TypeStatics>> TPSS_CACHE = new HashMap<String, List<TypeStatics>>();

	public static void resetStatics() {
		CGSS_CACHE.clear();
		TPSS_CACHE.clear();
	}

	public static List<CategoryStatics> statics(Category category, long start,
			long end, long part) {

		L.setDebug(true);

		// The cached list itself is returned, so any change a caller makes shows up in later calls
		// with the same arguments.
		String key = getKey(category, start, end, part);
		if (!CGSS_CACHE.containsKey(key)) {
			Map<Category, List<Type>> ct = Type.typesByCategory();
			List<Type> types = ct.get(category);
			List<CategoryStatics> cs = new LinkedList<Statics.CategoryStatics>();
			// Walks windows of size part and clips the last one: start 0, end 25 and part 10 give
			// [0,10), [10,20) and [20,25). The list is empty when start >= end.
			for (; start < end; start += part) {
				long e = Math.min(end, start + part);
				CategoryStatics acs = new CategoryStatics(category);
				for (Type type : types) {
					TypeStatics ts = Event.statics(start, e, type);
					acs.addTypeStatics(ts);
				}
				// Sets each type's share of this window's total; the total stays the sum of the
				// added types.
				acs.computePercent();
				cs.add(acs);
				L.e(category, TimeUtils.ymrhm(start), " -> ", TimeUtils.ymrhm(e),
						" = ", TimeUtils.formatDuration(acs.consume()), acs
								.consume(), acs);
			}
			CGSS_CACHE.put(key, cs);
			return cs;
		} else {
			return CGSS_CACHE.get(key);
		}
	}

	public static List<TypeStatics> statics(Type type, long start, long end,
			long part) {

		L.setDebug(false);

		String key = getKey(type, start, end, part);
		if (!TPSS_CACHE.containsKey(key)) {
			List<TypeStatics> ts = new LinkedList<Statics.TypeStatics>();
			// Same windowing as the category version, with one TypeStatics per window.
			for (; start < end; start += part) {
				long e = Math.min(end, start + part);
				TypeStatics ats = Event.statics(start, e, type);
				L.i(start, " -> ", e, " = ", ats.consume(), ats);
				ts.add(ats);
			}
			TPSS_CACHE.put(key, ts);
			return ts;
		} else {
			return TPSS_CACHE.get(key);
		}
	}

	/**
	 * Average per whole day over a single window, a range shorter than one day counting as one
	 * day. start == end returns 0. Seven days with 14 h total gives 2 h.
	 */
	public static long avg(Category category, long start, long end) {
		List<CategoryStatics> list = statics(category, start, end, end - start);
		return list.isEmpty() ? 0 : list.get(0).consume()
				/ Math.max(1, (end - start) / DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * The same per-day average as above, for a single type.
	 */
	public static long avg(Type type, long start, long end) {
		List<TypeStatics> list = statics(type, start, end, end - start);
		return list.isEmpty() ? 0 : list.get(0).consume()
				/ Math.max(1, (end - start) / DateUtils.DAY_IN_MILLIS);
	}

	private static String getKey(Category category, long start, long end,
			long part) {
		return String.format("%s_%d_%d_%d", category.name, start, end, part);
	}

	private static String getKey(Type type, long start, long end, long part) {
		return String.format("%s_%d_%d_%d", type.name, start, end, part);
	}

	public static class BaseStatics extends VisibleData implements Serializable {

		private static final long serialVersionUID = -3166861105661628460L;
		public static final String KEY = "BaseStatics";
		// 消耗时间
		private long consume;
		// 百分比
		private float percent;
		// 所属分类
		public final Category category;

		public BaseStatics(Category category) {
			this.category = category;
		}

		public void consume(long consume) {
			this.consume = consume;
		}

		public long consume() {
			return consume;
		}

		public void percent(float percent) {
			this.percent = percent;
		}

		public float percent() {
			return percent;
		}

		/**
		 * Returns the sum and sets each item's share to consume / sum: 30 and 10 give 40, with
		 * shares 0.75 and 0.25. A zero sum makes each share NaN.
		 */
		public static long computePercent(List<? extends BaseStatics> bss) {
			long sum = 0L;
			for (BaseStatics bs : bss)
				sum += bs.consume();
			for (BaseStatics bs : bss)
				bs.percent(bs.consume() * 1f / sum);
			return sum;
		}

	}

	public static class CategoryStatics extends BaseStatics {

		private static final long serialVersionUID = 4832381375308711215L;
		// 子统计
		private List<TypeStatics> types = new LinkedList<Statics.TypeStatics>();

		public CategoryStatics(Category category) {
			super(category);
		}

		/**
		 * Adds to the running total as well as storing the entry.
		 */
		public void addTypeStatics(TypeStatics ts) {
			consume(consume() + ts.consume());
			types.add(ts);
		}

		public List<TypeStatics> types() {
			return types;
		}

		/**
		 * Replaces the total with the recomputed sum of the types, which equals what
		 * addTypeStatics accumulated.
		 */
		public void computePercent() {
			consume(BaseStatics.computePercent(types));
		}
	}

	public static class TypeStatics extends BaseStatics {

		private static final long serialVersionUID = -3762989434032546174L;
		// 关联的类型
		public final Type type;

		public TypeStatics(Type type, long consume) {
			// The category is taken from the type, so the statistic is filed under its type's
			// category.
			super(type.category);
			this.type = type;
			this.consume(consume);
		}
	}
}
