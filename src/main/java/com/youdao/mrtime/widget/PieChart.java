/*
 * Pie chart of each category's share of a time range. time() collects one whole-range statistic
 * per category, fills in their percentages and calls draw(). draw() lays one Arc per category, in
 * order, inside a square centred in the view. Each Arc answers clicks by turning the touch point
 * into a clockwise angle from the 3 o'clock direction, the same convention drawArc uses.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;

import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Statics;

import java.util.LinkedList;
import java.util.List;

/**
 * 时间流消费饼图
 * 
 */
public class PieChart extends Chart {

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void time(long from, long to, long interval) {
		List<Statics.CategoryStatics> cs = new LinkedList<Statics.CategoryStatics>();
		for (Category category : Category.categorys()) {
			List<Statics.CategoryStatics> acs = Statics.statics(category, from,
					to, to - from);

			if (!acs.isEmpty()) {
				cs.add(acs.get(0));
			} else {
				L.e("statics return nothing with : ", from, to);
			}
		}
		Statics.BaseStatics.computePercent(cs);

		this.categoryStatics = cs;
		draw();
	}

	List<Statics.CategoryStatics> categoryStatics;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		draw();
	}

	private void draw() {
		List<Statics.CategoryStatics> cs = categoryStatics;

		int w = getWidth();
		int h = getHeight();

		// The square's side is the smaller dimension minus 10: w=300 and h=200 give 190 and an
		// oval from (55, 5) to (245, 195).
		int size = Math.min(w, h);
		size -= 10;
		RectF oval = new RectF((w - size) / 2, (h - size) / 2, (w - size) / 2
				+ size, (h - size) / 2 + size);
		// This is an int, so each += truncates. Sweeps of 119.88, 120.12 and 120 start at 0, 119
		// and 239, and the last slice is widened to 360 - 239 = 121 to close the circle.
		int startAngle = 0;
		for (int i = 0; i < cs.size(); i++) {
			Statics.CategoryStatics c = cs.get(i);

			float sweepAngle = c.percent() * 360;

			// 最后一个cover之前算出的尾角度
			if (i == cs.size() - 1 && sweepAngle > 0) {
				sweepAngle = 360 - startAngle;
			}

			Paint paint = new Paint();
			paint.setColor(c.category.color);
			paint.setAntiAlias(true);

			L.i(startAngle, sweepAngle, c.category.name);

			Arc arc = new Arc(oval, startAngle, sweepAngle, paint);
			arc.data(c);
			addArea(arc);

			startAngle += sweepAngle;
		}
	}

	public static class Arc extends Area {

		private RectF oval;

		private float sweep, start;

		private Paint paint;

		public Arc(RectF oval, float startAngle, float sweepAngle, Paint paint) {
			this.oval = oval;
			this.start = startAngle;
			this.sweep = sweepAngle;
			this.paint = paint;
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawArc(oval, this.start, this.sweep, true, paint);
		}

		@Override
		public boolean contains(float x, float y) {
			float r = oval.width() / 2;

			float x1 = x - oval.centerX();
			float y1 = -(y - oval.centerY());

			L.i("x", x1, "y", y1);

			float dd = x1 * x1 + y1 * y1;
			if (dd > r * r) {
				return false;
			}

			// asin covers only -90 to 90. The x1 < 0 branch mirrors the angle into the left half,
			// and the next step turns the counterclockwise angle into a clockwise one. Straight
			// down gives -90 and then 90, and upper left (asin 45) gives 135 and then 225. At the
			// exact centre dd is 0, so the angle is NaN and the final test is false.
			double asin = Math.asin(y1 / FloatMath.sqrt(dd));
			double bypi = asin * 180 / Math.PI;

			L.e("start", start, "end", start + sweep, "bypi = ", asin, bypi);

			if (x1 < 0) {
				if (bypi < 0) {
					bypi = -180 - bypi;
				} else {
					bypi = 180 - bypi;
				}
			}

			if (bypi < 0) {
				bypi = -bypi;
			} else {
				bypi = 360 - bypi;
			}

			return bypi > start && (bypi - start < sweep);
		}
	}
}
