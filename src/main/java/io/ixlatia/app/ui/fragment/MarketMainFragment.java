/*
 * Hosts a market list tab and a review tab in a ViewPager, and keeps two custom tab headers'
 * selected state in step with the pager. Tab order, titles and fragment classes come from the
 * MarketTab enum, which TabPagerAdapter reads by position. initData builds the pager, selects the
 * market tab and registers for RedDotManager feed updates. onFeedUpdated uses those updates to
 * show or hide a red dot by comparing the newest review id with the review tab's anchor id. The
 * two nav icons open manage and search screens behind a login check, and a matching activity
 * result is rebroadcast as an event.
 */
package io.ixlatia.app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import kotlin.Unit;

import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedNewestModel;
import io.ixlatia.app.ui.activity.MarketManageActivity;
import io.ixlatia.app.ui.activity.MarketSearchActivity;
import io.ixlatia.app.utils.EventBusUtils;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.RedDotManager;

import java.util.HashMap;

public final class MarketMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RedDotManager.FeedListener {


    /**
     * Each index doubles as the ViewPager position, so indices must run 0..n-1 without gaps;
     * otherwise fromIndex maps the unmatched positions to MARKET.
     */
    public enum MarketTab {

        MARKET(0, "行情", MarketParentFragment.class),
        REVIEW(1, "点评", ReviewFragment.class);

        public static final TabCompanion COMPANION = new TabCompanion();

        private final int index;
        private final String label;
        private final Class<?> tabClass;


        private MarketTab(int index, String tabName, Class<?> clss) {

            this.index = index;
            this.label = tabName;
            this.tabClass = clss;

        }


        public final int getIndex() {
            return this.index;
        }

        public final String getLabel() {
            return this.label;
        }

        public final Class<?> getTabClass() {
            return this.tabClass;
        }


        public static final class TabCompanion {

            private TabCompanion() {

            }

            // Falls back to MARKET when no tab has the given index.
            public final MarketTab fromIndex(int index) {
                // Linear scan over all values, e.g. fromIndex(1) returns REVIEW and fromIndex(7)
                // matches nothing and returns MARKET.
                MarketTab[] tabArr = MarketTab.values();

                for (MarketTab tab : tabArr) {
                    if (tab.getIndex() == index) {
                        return tab;
                    }
                }
                return MarketTab.MARKET;
            }
        }
    }


    /**
     * Non-static so getItem can use the outer fragment's activity when instantiating pages.
     */
    public final class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Position-to-fragment cache, so every getItem call for a position returns the same
         * instance; onFeedUpdated relies on this to reach the review page the adapter already
         * handed out.
         */
        private final HashMap<Integer, Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<Integer, Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            String clssName = MarketMainFragment.MarketTab.COMPANION.fromIndex(position).getTabClass().getName();

            if (!fragments.containsKey(position)) {
                // Fragment.instantiate builds the page by reflection from its class name, so each
                // tab class needs a public no-argument constructor.
                fragments.put(position, Fragment.instantiate(MarketMainFragment.this.getActivity(), clssName));
            }

            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MarketMainFragment.MarketTab.COMPANION.fromIndex(position).getLabel();
        }

        @Override
        public int getCount() {
            // The page count follows the enum size, two with MARKET and REVIEW.
            return MarketMainFragment.MarketTab.values().length;
        }
    }


    /**
     * Null until setupViewPager runs; onFeedUpdated checks for that before using it.
     */
    private TabPagerAdapter tabAdapter;

    public static final Companion FACTORY = new Companion();

    /**
     * Per-fragment view cache, keyed by view id, used only by findView and clearViewCache.
     */
    private HashMap viewCache22;


    public static final class Companion {
        private Companion() {
        }

    }

    /**
     * Sets the header highlight first, then moves the pager; if the page actually changes,
     * onPageSelected sets the same highlight again.
     */
    private final void selectTab(MarketTab tab) {
        updateTabs(tab);
        ((ViewPager) findView(R.id.viewpager)).setCurrentItem(tab.getIndex());
    }


    private final void setupViewPager() {
        FragmentManager fragmentManager = getChildFragmentManager();

        tabAdapter = new TabPagerAdapter(fragmentManager);

        ViewPager pager = (ViewPager) findView(R.id.viewpager);
        pager.setAdapter(tabAdapter);
        pager.addOnPageChangeListener(this);
    }

    /**
     * Sets the selected state of both tab headers so that exactly one of them is selected.
     */
    private final void updateTabs(MarketTab tab) {
        if (tab == MarketTab.MARKET) {
            findView(R.id.tab_market_rl).setSelected(true);
            findView(R.id.tab_review_rl).setSelected(false);

        } else if (tab == MarketTab.REVIEW) {
            findView(R.id.tab_market_rl).setSelected(false);
            findView(R.id.tab_review_rl).setSelected(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float v1, int v2) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1 from a request-101 screen is forwarded; any other result, including a
        // cancel (code 0), is ignored.
        if (requestCode == 101 && resultCode == 1) {
            EventBusUtils.postEventCode(5);
        }
    }


    @Override
    public void onPageSelected(int position) {

        // Keeps the header highlight correct when the user swipes between pages instead of tapping
        // a header.
        MarketTab tab = MarketTab.COMPANION.fromIndex(position);
        updateTabs(tab);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_main;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    protected void initViews() {
        // Both tab header clicks go to this fragment's onClick, which picks the tab by view id.
        findView(R.id.tab_market_rl).setOnClickListener(this);
        findView(R.id.tab_review_rl).setOnClickListener(this);
        findView(R.id.nav_left_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openMarketManage();
            }
        });
        findView(R.id.nav_right_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMarketSearch();
            }
        });
    }

    /**
     * Lets other code clear the badge; the next feed update may show it again.
     */
    public final void hideRedDot() {

        findView(R.id.red_dot_tv).setVisibility(View.GONE);
    }


    public final void openMarketManage() {
        LoginUtil loginUtil = LoginUtil.Companion.getInstance();
        FragmentActivity activity = getActivity();
        // requireLogin receives the launch as a callback, so the manage screen opens only when
        // that callback runs.
        loginUtil.requireLogin(activity, new kotlin.jvm.functions.Function0<Unit>() {
            @Override
            public Unit invoke() {
                Intent intent = new Intent(MarketMainFragment.this.getActivity(), MarketManageActivity.class);
                // Started from the fragment rather than the activity, so the result is delivered
                // to this fragment's onActivityResult.
                MarketMainFragment.this.startActivityForResult(intent, 101);
                return Unit.INSTANCE;
            }

        });


    }

    public final void openMarketSearch() {
        LoginUtil loginUtil = LoginUtil.Companion.getInstance();
        FragmentActivity activity = getActivity();
        // Same request code as openMarketManage, which onActivityResult does not tell apart.
        loginUtil.requireLogin(activity, new kotlin.jvm.functions.Function0<Unit>() {
            @Override
            public Unit invoke() {
                Intent intent = new Intent(MarketMainFragment.this.getActivity(), MarketSearchActivity.class);
                MarketMainFragment.this.startActivityForResult(intent, 101);
                return Unit.INSTANCE;
            }

        });
    }

    // Looks views up once and caches them by id until the cache is cleared.
    @Override
    @SuppressWarnings("unchecked")
    public View findView(int viewId) {

        if (viewCache22 == null)
            viewCache22 = new HashMap();

        Integer key = viewId;
        View view = (View) viewCache22.get(key);
        if (view == null) {
            View parentView = getView();

            if (parentView == null)
                view = null;

            else {
                view = parentView.findViewById(viewId);
                viewCache22.put(key, view);
            }
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache22 != null) {
            viewCache22.clear();
        }
    }

    @Override
    protected void initData() {
        // The adapter must exist before selectTab moves the pager to a page.
        setupViewPager();
        selectTab(MarketTab.MARKET);

        // Paired with the removal in onDestroy().
        RedDotManager.Companion.getInstance().addFeedListener(this);
    }

    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.tab_market_rl: {
                selectTab(MarketTab.MARKET);
                break;
            }
            case R.id.tab_review_rl: {
                selectTab(MarketTab.REVIEW);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        RedDotManager.Companion.getInstance().removeFeedListener(this);
        super.onDestroy();
    }

    @Override
    public void onFeedUpdated(FeedNewestModel newestModel) {

        // Goes through getItem, which returns the cached review page or creates and caches one if
        // none exists yet.
        Fragment reviewFragment = tabAdapter != null ? tabAdapter.getItem(MarketTab.REVIEW.getIndex()) : null;

        if (reviewFragment instanceof ReviewFragment) {
            // The dot shows when the newest review id differs from the review page's anchor id,
            // e.g. newest "42" against anchor "40" shows it, while equal ids hide it. A null
            // getDianpingId() would throw here.
            if (!newestModel.getDianpingId().equals(((ReviewFragment) reviewFragment).getAnchorId())) {
                findView(R.id.red_dot_tv).setVisibility(View.VISIBLE);
            } else {
                findView(R.id.red_dot_tv).setVisibility(View.GONE);
            }
        }
    }

}
