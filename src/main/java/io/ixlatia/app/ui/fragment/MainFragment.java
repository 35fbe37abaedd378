/*
 * Hosts a ViewPager with a SlidingTabLayout, one page per TabType constant, plus search and
 * publish buttons that go through LoginUtil's requireLogin. TabAdapter creates each page fragment
 * once through Fragment.instantiate and keeps it in a map. So onFeedUpdated, called through
 * RedDotManager, reaches the same ExpressFragment and DisclosureFragment instances and shows or
 * hides each tab's dot by comparing feed ids. The fragment registers with RedDotManager in
 * initData and removes itself in onDestroy. EventBus codes 1 to 3 switch pages, and findView keeps
 * its own cache, which clearViewCache empties.
 */
package io.ixlatia.app.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedNewestModel;
import io.ixlatia.app.ui.activity.DisclosurePublishActivity;
import io.ixlatia.app.ui.activity.MarketSearchActivity;
import io.ixlatia.app.ui.widget.tablayout.SlidingTabLayout;
import io.ixlatia.app.ui.widget.tablayout.listener.TabListener;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.RedDotManager;

import java.util.HashMap;

/**
 * Main fragment.
 *
 */
public final class MainFragment extends BaseFragment implements RedDotManager.FeedListener {
    public static final MainFragmentCompanion Companion = new MainFragmentCompanion(null);
    private MainFragment.TabAdapter adapter;
    /**
     * Cache used by the overridden findView and clearViewCache instead of the base class's private
     * one. BaseFragment.onDestroyView calls clearViewCache, so this is the cache it empties.
     */
    private HashMap viewCache17;

    @Override
    public void handleEvent(int what, Bundle bundle) {
        // Codes map to page positions offset by one: 1 selects page 0, 2 selects page 1 and 3
        // selects page 2. Code 0, which a bundle without the key yields, and any other value leave
        // the page as it is.
        switch (what) {
            case 1:
                ((ViewPager) findView(R.id.viewpager)).setCurrentItem(0);
                break;
            case 2:
                ((ViewPager) findView(R.id.viewpager)).setCurrentItem(1);
                break;
            case 3:
                ((ViewPager) findView(R.id.viewpager)).setCurrentItem(2);
                break;
            default:
                break;
        }

    }

    @Override
    public void onFeedUpdated(FeedNewestModel newestModel) {
        // Until initViews has built the adapter, both lookups stay null, the instanceof checks
        // fail and no dot changes.
        Fragment expressFragment = null;
        if (this.adapter != null) {
            // getItem returns the instance cached in the adapter's map, creating it on first
            // request, so the id is compared against the page's own fragment.
            expressFragment = this.adapter.getItem(MainFragment.TabType.EXPRESS.getIndex());
        }

        if (expressFragment instanceof ExpressFragment) {
            // When the newest id differs from the id the page shows first, the dot appears; equal
            // ids hide it. For example, a newest id of 42 against a shown 41 shows the dot, and 42
            // against 42 hides it.
            if (!newestModel.getKuaixunId().equals(((ExpressFragment) expressFragment).getFirstFeedId())) {
                ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).showDot(MainFragment.TabType.EXPRESS.getIndex());
            } else {
                ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).hideDot(MainFragment.TabType.EXPRESS.getIndex());
            }
        }

        Fragment disclosureFragment = null;
        if (this.adapter != null) {
            disclosureFragment = this.adapter.getItem(MainFragment.TabType.DISCLOSURE.getIndex());
        }

        if (disclosureFragment instanceof DisclosureFragment) {
            // The disclosure tab follows the same rule, comparing getBaoliaoId with the page's
            // latest feed id.
            if (!newestModel.getBaoliaoId().equals(((DisclosureFragment) disclosureFragment).getLatestFeedId())) {
                ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).showDot(MainFragment.TabType.DISCLOSURE.getIndex());
            } else {
                ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).hideDot(MainFragment.TabType.DISCLOSURE.getIndex());
            }
        }

    }

    @Override
    public void clearViewCache() {
        if (this.viewCache17 != null) {
            this.viewCache17.clear();
        }

    }

    /**
     * Reads the selected index from the tab layout, which follows the ViewPager once setViewPager
     * has linked them.
     */
    public final int getCurrentTab() {
        return ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).getCurrentTab();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {
        ((ImageView) this.findView(R.id.search_img)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // the last login action is left to its default
                LoginUtil.Companion.getInstance().requireLogin(MainFragment.this.getActivity(), new MainFragment.MarketSearchAction());
            }
        }));
        ((ImageView) this.findView(R.id.publish_img)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // the last login action is left to its default
                LoginUtil.Companion.getInstance().requireLogin(MainFragment.this.getActivity(), new MainFragment.PublishAction());
            }
        }));
        // The pages are children of this fragment, so they are managed through the child fragment
        // manager and follow this fragment's lifecycle.
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        this.adapter = new MainFragment.TabAdapter(childFragmentManager);
        ((ViewPager) this.findView(R.id.viewpager)).setAdapter(this.adapter);
        ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).setViewPager((ViewPager) this.findView(R.id.viewpager));
        ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).setOnTabSelectListener((TabListener) (new TabListener() {
            // Tapping a tab moves the ViewPager to that position; reselecting a tab does nothing.
            @Override
            public void onTabSelect(int position) {
                ((ViewPager) MainFragment.this.findView(R.id.viewpager)).setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        }));
        this.adapter = new MainFragment.TabAdapter(childFragmentManager);
        ((ViewPager) this.findView(R.id.viewpager)).setAdapter(this.adapter);
    }

    @Override
    public View findView(int id) {
        // Same lookup as BaseFragment.findView, but against viewCache17. While getView() is null,
        // it returns null and caches nothing.
        if (this.viewCache17 == null) {
            this.viewCache17 = new HashMap();
        }

        View view = (View) this.viewCache17.get(id);
        if (view == null) {
            View findViewById = this.getView();
            if (findViewById == null) {
                view = null;
            } else {
                view = findViewById.findViewById(id);
                this.viewCache17.put(id, view);
            }
        }

        return view;
    }

    @Override
    protected void initData() {
        // Paired with removeFeedListener in onDestroy(), so the manager does not keep a reference past
        // that point.
        RedDotManager.Companion.getInstance().addFeedListener((RedDotManager.FeedListener) this);
    }

    /**
     * Only hides the dot on the given tab; the current page does not change.
     */
    public final void selectTab(int tabIndex) {
        ((SlidingTabLayout) this.findView(R.id.tbl_toolbar)).hideDot(tabIndex);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy() so no feed update reaches a fragment being torn down.
        RedDotManager.Companion.getInstance().removeFeedListener((RedDotManager.FeedListener) this);
        super.onDestroy();
    }

    public static final class MainFragmentCompanion {
        private MainFragmentCompanion() {
        }

        public MainFragmentCompanion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Action passed to requireLogin for the search button. When invoked, it opens
     * MarketSearchActivity and returns Unit.INSTANCE, as Function0<Unit> requires.
     */
    private final class MarketSearchAction extends Lambda<Unit> implements Function0<Unit> {
        MarketSearchAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            this.openSearch();
            return Unit.INSTANCE;
        }

        public final void openSearch() {
            Intent intent = new Intent(MainFragment.this.getActivity(), MarketSearchActivity.class);
            // Started from the fragment with request code 101, so the result is delivered to this
            // fragment's onActivityResult.
            MainFragment.this.startActivityForResult(intent, 101);
        }
    }

    private final class PublishAction extends Lambda<Unit> implements Function0<Unit> {
        PublishAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            this.openPublish();
            return Unit.INSTANCE;
        }

        /**
         * Opens DisclosurePublishActivity with a plain startActivity, so no result comes back.
         */
        public final void openPublish() {
            Intent intent = new Intent(MainFragment.this.getActivity(), DisclosurePublishActivity.class);
            MainFragment.this.startActivity(intent);
        }
    }

    /**
     * Each constant ties a page position to a tab title and a page fragment class. Positions 0 to
     * getCount()-1 are resolved through index, so each position needs a constant with that index;
     * a position with none falls back to EXPRESS.
     */
    public enum TabType {
        EXPRESS(0, "快讯", ExpressFragment.class),
        DISCLOSURE(1, "爆料", DisclosureFragment.class);

        public static final TabType.TabTypeCompanion Companion = new TabType.TabTypeCompanion(null);
        private final int index;
        private final String tabName;
        private final Class<?> fragmentClass;

        TabType(int index, String tabName, Class<?> clss) {
            this.index = index;
            this.tabName = tabName;
            this.fragmentClass = clss;
        }

        public final int getIndex() {
            return this.index;
        }

        public final String getTabName() {
            return this.tabName;
        }

        public final Class<?> getFragmentClass() {
            return this.fragmentClass;
        }

        public static final class TabTypeCompanion {
            private TabTypeCompanion() {
            }

            /**
             * Linear search over the constants; an index with no match, such as 5, returns
             * EXPRESS.
             */
            public final TabType fromIndex(int index) {
                TabType[] tabTypes = TabType.values();

                for (TabType tabType : tabTypes) {
                    if (tabType.getIndex() == index) {
                        return tabType;
                    }
                }

                return EXPRESS;
            }

            public TabTypeCompanion(DefaultConstructorMarker constructorMarker) {
                this();
            }
        }
    }

    public final class TabAdapter extends FragmentPagerAdapter {
        /**
         * Maps each position to its fragment, which is created once and then reused, including
         * when onFeedUpdated calls getItem directly.
         */
        private final HashMap<Integer, Fragment> fragments = new HashMap();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from TabType, so a position with no matching constant gets the EXPRESS
            // title.
            String tabNameStr = TabType.Companion.fromIndex(position).getTabName();
            return tabNameStr;
        }

        @Override
        public Fragment getItem(int position) {
            final String clss = TabType.Companion.fromIndex(position).getFragmentClass().getName();
            // The page class is instantiated by name, with this fragment's activity as the
            // context.
            if (!this.fragments.containsKey(position)) {
                HashMap fragments1 = this.fragments;
                Integer key = position;

                Fragment instantiated =  Fragment.instantiate(getActivity(), clss);
                fragments1.put(key, instantiated);
            }

            return (Fragment) this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // The page count equals the number of TabType constants, which is two here.
            return TabType.values().length;
        }
    }
}
