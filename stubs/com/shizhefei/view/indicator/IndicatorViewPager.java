// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): only the members this app calls.
package com.shizhefei.view.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins an {@link Indicator} to a ViewPager: the adapter {@link IndicatorViewPagerAdapter} gives both the tab views and
 * the page views; selecting a tab turns the pager and turning the pager selects the tab.
 */
public class IndicatorViewPager {

    private final Indicator indicator;
    private final ViewPager viewPager;

    public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                if (IndicatorViewPager.this.viewPager != null) {
                    IndicatorViewPager.this.viewPager.setCurrentItem(select, true);
                }
            }
        });
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    IndicatorViewPager.this.indicator.setCurrentItem(position);
                }
            });
        }
    }

    /** Sets the adapter giving the tabs and the pages. */
    public void setAdapter(IndicatorViewPagerAdapter adapter) {
        indicator.setAdapter(adapter.tabs);
        if (viewPager != null) {
            viewPager.setAdapter(adapter.pages);
            indicator.setCurrentItem(viewPager.getCurrentItem());
        }
    }

    /** The adapter of tab views (for the indicator) and page views (for the pager), recycling views. */
    public abstract static class IndicatorViewPagerAdapter {

        final Indicator.IndicatorAdapter tabs = new Indicator.IndicatorAdapter() {
            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getViewForTab(position, convertView, parent);
            }
        };

        final PagerAdapter pages = new PagerAdapter() {
            private final List<View> recycled = new ArrayList<>();

            @Override
            public int getCount() {
                return IndicatorViewPagerAdapter.this.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
                View page = getViewForPage(position, convertView, container);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                recycled.add((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return IndicatorViewPagerAdapter.this.getItemPosition(object);
            }
        };

        /** The number of pages. */
        public abstract int getCount();

        /** The tab view of a page. */
        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /** The view of a page. */
        public abstract View getViewForPage(int position, View convertView, ViewGroup container);

        /** As PagerAdapter.getItemPosition: where a page view now is, or POSITION_NONE to rebuild it. */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /** Tells the indicator and the pager that the data changed. */
        public void notifyDataSetChanged() {
            tabs.notifyDataSetChanged();
            pages.notifyDataSetChanged();
        }
    }
}
