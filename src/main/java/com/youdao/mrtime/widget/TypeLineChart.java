/*
 * Line chart for a single activity type, built on the inherited LineChart state. type() derives
 * the number of time buckets, loads the type's statistics, records their peak consumption and then
 * calls draw(), which turns them into one filled area resting on a zero baseline.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.data.Type;

import java.util.List;

public class TypeLineChart extends LineChart {
    private Type type;
    private List<Statics.TypeStatics> typeStatics;

    public TypeLineChart(Context context) {
        this(context, null);
    }

    public TypeLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void type(Type type, long from, long to, long interval) {
        clear();
        // Ceiling division over the range: from 0, to 25, interval 10 gives 2, the leftover 5 adds
        // one bucket, so 3. An interval of 0 throws ArithmeticException.
        long size = (to - from) / interval;
        if (to - from > size * interval) {
            size += 1;
        }
        timeRange = (int) size;
        typeStatics = Statics.statics(type, from, to, interval);
        // Peak bucket consumption, narrowed to int.
        maxTotalConsume = 0;
        for (Statics.TypeStatics ts : typeStatics) {
            if (maxTotalConsume < ts.consume()) {
                maxTotalConsume = (int) ts.consume();
            }
        }
        this.type = type;
        draw();
    }

    @Override
    protected void draw() {
        // Nothing is drawn until type() has loaded statistics.
        if (typeStatics != null) {
            // An all-zero baseline of one entry per bucket, so the single polygon rises from the
            // axis.
            int[] base = new int[timeRange];

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(type.category.color);
            Polygon pg = genPolygon(typeStatics, base, paint);
            addArea(pg);
        }
    }

}
