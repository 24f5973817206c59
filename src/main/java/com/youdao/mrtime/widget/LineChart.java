/*
 * Stacked area chart of per-category consumption over time. time() splits the range into buckets,
 * loads each category's per-bucket statistics plus one whole-range statistic, and records the
 * largest stacked bucket total as the vertical scale. draw() then turns each category into a
 * Polygon lying on top of the previous ones through a shared base array. It adds each polygon as a
 * clickable area carrying the whole-range statistic. Points depend on the view size, so drawing
 * waits for a non-zero width.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Statics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 时间流消费折线图
 * 
 */
public class LineChart extends Chart {

	public LineChart(Context context) {
		this(context, null);
	}

	public LineChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Point coordinates come from getWidth and getHeight, so polygons are built here once a
		// size is known.
		draw();
	}

	/**
	 * 折线区域类
	 * 
	 */
	public static class Polygon extends Chart.Area {

		/**
		 * Kept for the hit test; the path that is drawn is built from them once, in the
		 * constructor.
		 */
		private List<Point> points;

		private Path path;

		private Paint paint;

		public Polygon(List<Point> points, Paint paint) {
			this.points = points;
			path = toPath(points);
			this.paint = paint;
		}

		@Override
		public void draw(Canvas canvas) {
			paint.setAntiAlias(true);
			canvas.drawPath(path, paint);
		}

		private Path toPath(List<Point> points) {
			Path path = new Path();

			if (points == null || points.isEmpty()) {
				return path;
			}

			Point p = points.get(0);
			path.moveTo(p.x, p.y);
			for (int i = 1; i < points.size(); i++) {
				Point p1 = points.get(i);
				path.lineTo(p1.x, p1.y);
			}

			return path;
		}

		/**
		 * 射线法判断点是否在Area中
		 */
		@Override
		public boolean contains(float x, float y) {
			// A ray goes from (x, y) toward the bottom of the view, and each consecutive-point
			// segment crossing below the point is counted. For example, segment (0,100)-(100,200)
			// at x=50 gives ly=150, which is below y=120, so it counts.
			int count = 0;

			for (int i = 0; i < points.size() - 1; i++) {
				Point ps = points.get(i);
				Point pe = points.get(i + 1);

				// x 不在线段横向范围内，忽略
				if (x < ps.x && x < pe.x || x > ps.x && x > pe.x) {
					continue;
				}

				if (y >= ps.y && y >= pe.y) {
					continue;
				} else if (y <= ps.y && y <= pe.y) {
					count++;
				} else if (pe.x == ps.x) {
					count++;
				} else {
					float ly = (pe.y - ps.y) * (x - ps.x) / (pe.x - ps.x)
							+ ps.y;
					if (ly > y) {
						count++;
					}
				}
			}

			return count % 2 != 0;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append(super.toString());
			sb.append("\n");

			for (Point p : points) {
				sb.append(p.toString());
				sb.append("--");
			}

			return sb.toString();
		}
	}

	/**
	 * Largest stacked bucket total, in the same unit as DAY_IN_MILLIS, kept as an int.
	 */
	protected int maxTotalConsume = 0;
	// category --> statics
	private Map<Category, Statics.CategoryStatics> mapCategory;
	private Map<Category, List<Statics.CategoryStatics>> mapCategoryList;
	protected int timeRange;

	/**
	 * 生成可以直接画到画布上的曲线面积
	 * 
	 * @param categoryList
	 * @param base
	 * @param paint
	 */
	protected Polygon genPolygon(
			List<? extends Statics.BaseStatics> categoryList, int[] base,
			Paint paint) {
		// Requires a non-empty list and a base at least as long as it. Base is advanced in place
		// so the next category stacks on this one: base [0,0] with consumes [3h,1h] gives a lower
		// edge of (0,0),(1,0) and an upper edge of (1,1h),(0,3h).
		List<Point> ps = new ArrayList<Point>();
		ps.add(genPoint(0, categoryList.get(0).consume()));

		// 下沿
		for (int i = 0; i < categoryList.size(); i++) {
			ps.add(genPoint(i, base[i]));
			base[i] += categoryList.get(i).consume();
		}

		// 上沿，与下沿前后颠倒
		for (int i = categoryList.size() - 1; i >= 0; i--) {
			ps.add(genPoint(i, base[i]));
		}

		return new Polygon(ps, paint);
	}

	/**
	 * 生成曲线上的点
	 */
	protected Point genPoint(int i, long consume) {
		int w = getWidth();
		int h = getHeight();

		int step = w;
		if (timeRange > 1) {
			// Spreads the buckets over the whole width: w=600 and timeRange=7 give a step of 100,
			// which places the last bucket at x=600.
			step = w / (timeRange - 1);
		}

		// The scale never drops below one day. With h=400, consume=43200000 and max=86400000, y =
		// 400 - 200 = 200.
		maxTotalConsume = (int) Math.max(maxTotalConsume, DateUtils.DAY_IN_MILLIS);
		return new Point(step * i, h - (int) (h * consume * 1.0f / maxTotalConsume));
	}

	/**
	 * 设置时间范围
	 */
	@Override
	public void time(long from, long to, long interval) {
		// time() loads data and clears old areas. draw() builds the polygons here once the chart
		// is laid out, and from onSizeChanged before that.
		clear();

		// Ceiling division: from=0, to=25, interval=10 gives 2, and the remainder of 5 raises it
		// to 3. An interval of zero throws ArithmeticException.
		long size = (to - from) / interval;
		if (to - from > size * interval) {
			size++;
		}

		this.timeRange = (int) size;
		int[] base = new int[(int) size];

		maxTotalConsume = 0;
		mapCategoryList = new HashMap<Category, List<Statics.CategoryStatics>>();
		mapCategory = new HashMap<Category, Statics.CategoryStatics>();
		for (Category category : Category.categorys()) {
			List<Statics.CategoryStatics> cs = Statics.statics(category, from,
					to, interval);

			mapCategoryList.put(category, cs);

			// 寻找分类历史中的最大值
			for (int i = 0; i < cs.size() && i < base.length; i++) {
				base[i] += cs.get(i).consume();
				if (base[i] > maxTotalConsume) {
					maxTotalConsume = base[i];
				}
			}

			// Using the whole range as the interval yields a single statistic for the category.
			List<Statics.CategoryStatics> acs = Statics.statics(category, from,
					to, to - from);

			if (!acs.isEmpty()) {
				mapCategory.put(category, acs.get(0));
			} else {
				L.e("statics return nothing with : ", from, to);
			}
		}
		if (getWidth() > 0)
			draw();
	}

	/**
	 * 根据参数绘制一张曲线图
	 */
	protected void draw() {
		if (mapCategoryList == null) {
			return;
		}

		int[] base = new int[timeRange];
		for (int i = 0; i < base.length; i++) {
			base[i] = 0;
		}

		for (Category category : Category.categorys()) {
			List<Statics.CategoryStatics> cs = mapCategoryList.get(category);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(category.color);

			Polygon pg = genPolygon(cs, base, paint);

			pg.data(mapCategory.get(category));

			addArea(pg);
		}
	}
}
