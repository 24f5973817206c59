/*
 * Shows a two-page swipeable chart view (pie chart on page 0, line chart on page 1) with two
 * page-indicator dots and four labels giving each category's share of the tracked time. The nested
 * adapter builds each chart once, caches it by page and reloads it with the current TimeController
 * range every time the page is shown. Clicking a chart area opens the Details screen for that
 * area. update() swaps in a fresh adapter so the charts are rebuilt, keeps the visible page and
 * then recomputes the label percentages.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.mrtime.Details;
import com.youdao.mrtime.R;
import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.TimeController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Total extends FrameLayout implements ViewPager.OnPageChangeListener {
    protected LogCat L = LogCat.createInstance(this);

    private View line;
    private View pie;
    private ViewPager viewpager;

    private TextView work;
    private TextView fun;
    private TextView life;
    private TextView study;

    public Total(Context context) {
        this(context, null);
    }

    public Total(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view itself, which must happen before any findViewById
        // call below can find the pager, dots or labels.
        inflate(getContext(), R.layout.analysis_all, this);
        AnalysisAdapter analysisAdapter = new AnalysisAdapter(getContext());

        viewpager = (ViewPager) findViewById(R.id.pager);
        viewpager.setAdapter(analysisAdapter);
        // Only onPageSelected does work, keeping the two indicator dots in step with the visible
        // page.
        viewpager.setOnPageChangeListener(this);

        line = findViewById(R.id.line);
        pie = findViewById(R.id.pie);

        work = (TextView) findViewById(R.id.work);
        fun = (TextView) findViewById(R.id.fun);
        life = (TextView) findViewById(R.id.life);
        study = (TextView) findViewById(R.id.study);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter has exactly two pages, so only positions 0 (pie) and 1 (line) occur; the dot
        // of the visible page is lit and the other is darkened.
        if (position == 0) {
            pie.setBackgroundResource(R.drawable.circle_light);
            line.setBackgroundResource(R.drawable.circle_dark);
        } else if (1 == position) {
            line.setBackgroundResource(R.drawable.circle_light);
            pie.setBackgroundResource(R.drawable.circle_dark);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static class AnalysisAdapter extends PagerAdapter implements Chart.OnAreaClicked {
        /**
         * Charts cached by page position, so returning to a page reuses its Chart; the cache lives
         * only as long as this adapter, and update() discards it by creating a new one.
         */
        private Map<Integer, Chart> analysisPage = new HashMap<Integer, Chart>();
        private Context context;

        public AnalysisAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the Chart view itself as the page key, so identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Builds a chart only on the first request for a position: position 0 gets a PieChart,
            // any other a LineChart, and this adapter receives its area clicks.
            if (!analysisPage.containsKey(position)) {
                Chart chart;
                if (position == 0) {
                    chart = new PieChart(context);
                } else {
                    chart = new LineChart(context);
                }
                chart.setOnAreaClickedListener(this);
                analysisPage.put(position, chart);
            }

            Chart chart = analysisPage.get(position);
            // Reloaded on every instantiation, cached or not, so a reattached page always reflects
            // the current TimeController range.
            chart.time(TimeController.from(), TimeController.to(), TimeController
                    .interval());
            ((ViewPager) container).addView(chart);
            return chart;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the Chart stays in the cache for the next instantiateItem of
            // that position.
            container.removeView((View) object);
        }

        @Override
        public void onAreaClicked(Chart.Area area) {
            Intent dt = new Intent(context, Details.class);
            // The clicked area's data travels to Details under the Statics key.
            dt.putExtra(Statics.BaseStatics.KEY, area.data());
            context.startActivity(dt);
        }
    }

    public void update() {
        int current = viewpager.getCurrentItem();
        // A new adapter drops the cached charts, forcing every page to be rebuilt with fresh data.
        AnalysisAdapter analysisAdapter = new AnalysisAdapter(getContext());
        viewpager.setAdapter(analysisAdapter);
        // Setting an adapter resets the pager, so the page the user was on is restored explicitly.
        viewpager.setCurrentItem(current);
        updatePercent();
    }

    private void updatePercent() {
        Map<Category, Long> categoryConsume = new HashMap<Category, Long>();
        long totalConsume = 0;
        // Passing an interval equal to the whole range asks for a single bucket per category, so
        // the first element holds that category's total.
        for (Category category : Category.categorys()) {
            List<Statics.CategoryStatics> acs = Statics.statics(category,
                    TimeController.from(),
                    TimeController.to(),
                    TimeController.to() - TimeController.from());
            if (!acs.isEmpty()) {
                categoryConsume.put(category, acs.get(0).consume());
                totalConsume += acs.get(0).consume();
            } else {
                // A category with no statistics counts as 0, so its lookup below still finds a
                // value.
                categoryConsume.put(category, 0L);
                L.e("statics return nothing with : ", TimeController.from(),
                        TimeController.to());
            }
        }

        // With nothing recorded, only the names are shown, which also avoids dividing by zero.
        if (totalConsume <= 0) {
            work.setText(Category.work.name);
            fun.setText(Category.fun.name);
            life.setText(Category.life.name);
            study.setText(Category.study.name);
        } else {
            // The 100f turns the share into float arithmetic: work 3600 of total 14400 gives 3600
            // * 100 / 14400 = 25.0, shown as the name followed by "25%".
            work.setText(String.format("%s%2.0f%%", Category.work.name,
                    categoryConsume.get(Category.work) * 100f / totalConsume));
            fun.setText(String.format("%s%2.0f%%", Category.fun.name,
                    categoryConsume.get(Category.fun) * 100f / totalConsume));
            life.setText(String.format("%s%2.0f%%", Category.life.name,
                    categoryConsume.get(Category.life) * 100f / totalConsume));
            study.setText(String.format("%s%2.0f%%", Category.study.name,
                    categoryConsume.get(Category.study) * 100f / totalConsume));
        }
    }

}
