/*
 * Base view for charts made of Area shapes: subclasses load data in time() and register shapes
 * with addArea, onDraw paints the areas in list order, and clear() empties them. When a click
 * listener is set, onTouchEvent keeps the ACTION_DOWN point. If ACTION_UP lands within CLICK_D
 * pixels of it on both axes, it reports the first area whose contains() accepts the down point.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.data.VisibleData;
import com.youdao.mrtime.global.LogCat;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 可交互的图表基类
 * 
 */
public abstract class Chart extends View {
	/** 用于判断 ACTION_DOWN 和 ACTION_UP 是否在一近区域，视为点击事件 */
	private static final float CLICK_D = 10.0f;

	protected LogCat L = LogCat.createInstance(this);

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		L.setDebug(false);
	}

	/**
	 * 一个基础的可与用户交互的图表区域
	 * 
	 */
	public abstract static class Area extends VisibleData {

		protected LogCat L = LogCat.createInstance(this);

		/**
		 * Statistic attached through data(...); it stays null until a caller sets it.
		 */
		private Statics.BaseStatics data;

		public abstract void draw(Canvas canvas);

		/**
		 * Hit test in view coordinates, called with the touch-down point rather than the touch-up
		 * point.
		 */
		public abstract boolean contains(float x, float y);

		/**
		 * 子类实现这个方法，获得区域名称
		 */
		public String name() {
			throw new RuntimeException("Subclass must override this method");
		}

		/**
		 * 子类实现这个方法，获得区域id
		 */
		public int id() {
			throw new RuntimeException("Subclass must override this method");

		}

		/**
		 * 将Area对象与数据关联在一起
		 */
		public void data(Statics.BaseStatics data) {
			this.data = data;
		}

		/**
		 * 获取area关联的数据
		 */
		public Statics.BaseStatics data() {
			return data;
		}
	}

	/**
	 * Later areas paint over earlier ones, and the click search stops at the first match in this
	 * same order.
	 */
	private List<Area> areas = new LinkedList<Area>();

	public void addArea(Area area) {
		L.i("add aera :", area);
		areas.add(area);
		this.invalidate();
	}

	public void clear() {
		areas.clear();
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (Area area : areas) {
			area.draw(canvas);
		}
	}

	/**
	 * 设置时间范围
	 */
	public abstract void time(long from, long to, long interval);

	public static interface OnAreaClicked {
		void onAreaClicked(Area area);
	}

	private OnAreaClicked listener;

	public void setOnAreaClickedListener(OnAreaClicked ln) {
		this.listener = ln;
	}

	// chart touch
	private float downX = Float.MIN_VALUE, downY = Float.MIN_VALUE;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rs = true;

		// Without a listener the event gets the default View handling. With one, every action
		// returns true, which keeps ACTION_UP coming after the consumed ACTION_DOWN.
		if (listener == null) {
			rs = super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// This is a strict test: down at (100, 50) and up at (108, 45) moved 8 and 5, which
			// counts as a click, while a move of exactly 10 on either axis does not.
			if (Math.abs(event.getX() - downX) < CLICK_D
					&& Math.abs(event.getY() - downY) < CLICK_D) {
				for (Area area : areas) {
					if (area.contains(downX, downY)) {
						listener.onAreaClicked(area);
						break;
					}
				}
			}
		}

		return rs;
	}

}
