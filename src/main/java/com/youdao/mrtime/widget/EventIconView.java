/*
 * ImageView that first paints a 20-pixel-wide vertical bar in the connector color, centred
 * horizontally, and then draws its image on top. After drawHalf() the bar runs only from the
 * vertical centre to the bottom, and a circle of the event_border radius is drawn at the centre,
 * so the line starts at this view.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youdao.mrtime.R;

public class EventIconView extends ImageView {

	private boolean drawHalf = false;
	private Paint paint = new Paint();
	private Rect rect;

	public EventIconView(Context context) {
		this(context, null);
	}

	public EventIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EventIconView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(getResources().getColor(R.color.conector));
		rect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		if (drawHalf) {
			rect.set(w / 2 - 10, h / 2, w / 2 + 10, h);
			canvas.drawCircle(w / 2, h / 2, getResources().getDimensionPixelSize(R.dimen.event_border), paint);
		} else {
			rect.set(w / 2 - 10, 0, w / 2 + 10, h);
		}

		canvas.drawRect(rect, paint);

		super.onDraw(canvas);

	}

	public void drawHalf() {
		drawHalf = true;
		invalidate();
	}
}
