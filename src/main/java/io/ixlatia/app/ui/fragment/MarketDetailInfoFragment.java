/*
 * Shows one market symbol's details as a header above a comment list, built from a SymbolModel
 * passed in the fragment arguments. Companion.newInstance stores the model under "key_market".
 * initViews inflates the header and attaches it to a SymbolCommentAdapter, and initData then reads
 * the model back and fills the header's text fields and link visibility. If infoView has not been
 * inflated when initData runs, no header text is set. Pull-to-refresh and load-more are both
 * turned off, so the list never refreshes or pages.
 */
package io.ixlatia.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.xiniu.librefresh.layout.SmartRefreshLayout;

import io.ixlatia.app.R;
import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.ui.activity.WebActivity;
import io.ixlatia.app.ui.adapter.SymbolCommentAdapter;

import java.util.Arrays;
import java.util.HashMap;

public final class MarketDetailInfoFragment extends BaseFragment {

    /**
     * Read from the arguments in initData; the website click listener reads it again at click
     * time, not when the listener is attached.
     */
    private SymbolModel symbol;

    public static final Companion FACTORY = new Companion();

    /**
     * Raw map from view id (boxed Integer) to View, created lazily by findView and emptied by
     * clearViewCache when the view is destroyed.
     */
    private HashMap viewCache18;


    /**
     * Header inflated in initViews; initData finds its children directly on this view instead of
     * through the findView cache.
     */
    private View infoView;

    public static final class Companion {
        private Companion() {
        }

        public final MarketDetailInfoFragment newInstance(SymbolModel model) {

            MarketDetailInfoFragment fragment = new MarketDetailInfoFragment();
            Bundle data = new Bundle();
            // The key must match the one initData reads; a null model is stored as well, and
            // initData then leaves the header unfilled.
            data.putParcelable("key_market", model);
            fragment.setArguments(data);
            return fragment;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragement_market_detail_comment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        SymbolCommentAdapter adapter = new SymbolCommentAdapter(getActivity());
        // Inflated without a parent and handed to the adapter as a header, so it scrolls together
        // with the comment rows.
        infoView = getLayoutInflater().inflate(R.layout.fragement_market_detail_info, null);
        adapter.addHeaderView(infoView);

        recyclerView.setAdapter(adapter);
        ((SmartRefreshLayout) findView(R.id.refresh_layout)).setEnableRefresh(false);
        ((SmartRefreshLayout) findView(R.id.refresh_layout)).setEnableLoadMore(false);
    }

    // Looks views up once and caches them by id until the cache is cleared.
    @Override
    @SuppressWarnings("unchecked")
    public View findView(int viewId) {

        // The map is created on first lookup, so findView works both before any lookup and after
        // clearViewCache.
        if (viewCache18 == null)
            viewCache18 = new HashMap();

        Integer key = viewId;
        View view = (View) viewCache18.get(key);
        // A null entry, whether never cached or a cached failed lookup, leads to a fresh
        // findViewById.
        if (view == null) {
            View parentView = getView();

            // Before the view is created or after it is destroyed there is no root, so null is
            // returned and nothing is cached.
            if (parentView == null)
                view = null;

            else {
                view = parentView.findViewById(viewId);
                viewCache18.put(key, view);
            }
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache18 != null) {
            viewCache18.clear();
        }
    }

    @Override
    protected void initData() {
        // With no arguments Bundle, getArguments() returns null and this line throws, so the
        // fragment should be built through newInstance.
        symbol = getArguments().getParcelable("key_market");

        if (symbol != null) {

            TextView infoDescTv = null;
            TextView valueCurrencyTv = null;
            TextView valueTv = null;
            TextView currencyTv = null;
            TextView circulationTv = null;
            LinearLayout websiteLL = null;
            TextView websiteTv = null;
            TextView twitterTv = null;
            TextView facebookTv = null;

            // Each field stays null if infoView is missing, and every setter below checks for
            // that.
            if (infoView != null) {
                infoDescTv = (TextView) infoView.findViewById(R.id.symbol_desc_text);
                valueCurrencyTv = (TextView) infoView.findViewById(R.id.symbol_value_currency_text);
                valueTv = (TextView) infoView.findViewById(R.id.symbol_value_text);
                currencyTv = (TextView) infoView.findViewById(R.id.symbol_currency_text);
                circulationTv = (TextView) infoView.findViewById(R.id.symbol_circulation_text);
                websiteLL = (LinearLayout) infoView.findViewById(R.id.symbol_website_ll);
                websiteTv = (TextView) infoView.findViewById(R.id.symbol_website_text);
                twitterTv = (TextView) infoView.findViewById(R.id.symbol_twitter_text);
                facebookTv = (TextView) infoView.findViewById(R.id.symbol_facebook_text);
            }

            if (infoDescTv != null) {
                infoDescTv.setText(symbol.getInformation());
            }

            if (valueCurrencyTv != null) {
                // The three money-like values share the dollor_formate string resource, which is
                // filled with the model's already formatted text.
                valueCurrencyTv.setText(getString(R.string.dollor_formate, symbol.getValueCurrency_format()));
            }


            if (valueTv != null) {
                valueTv.setText(getString(R.string.dollor_formate, symbol.getValue_format()));
            }

            if (currencyTv != null) {
                // Joins the amount and the abbreviation with one space, e.g. "21000000" and "BTC"
                // give "21000000 BTC"; copyOf just passes a two-element array to the varargs.
                String format = String.format("%s %s", Arrays.copyOf(new Object[]{symbol.getCurrency_format(), symbol.getAbbreviate()}, 2));
                currencyTv.setText(format);
            }

            if (circulationTv != null) {
                circulationTv.setText(getString(R.string.dollor_formate, symbol.getCirculation_format()));
            }

            if (websiteTv != null) {
                // Only an exactly empty string hides a link label; the click handler below tests
                // with TextUtils.isEmpty, which also treats null as empty.
                websiteTv.setVisibility(!"".equals(symbol.getWebsite()) ? View.VISIBLE : View.GONE);
            }

            if (twitterTv != null) {
                twitterTv.setVisibility(!"".equals(symbol.getTwitter()) ? View.VISIBLE : View.GONE);
            }

            if (facebookTv != null) {
                facebookTv.setVisibility("".equals(symbol.getFacebook()) ? View.GONE : View.VISIBLE);
            }

            final LinearLayout finalWebsiteLL = websiteLL;

            if (finalWebsiteLL != null) {
                // The whole links row opens only the first non-empty link, checked in order
                // website, Twitter, Facebook. For example, an empty website with a Twitter link
                // set opens the Twitter page, and if all three are empty the click does nothing.
                finalWebsiteLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {

                        if (!TextUtils.isEmpty(symbol.getWebsite())) {

                            WebActivity.Companion companion = WebActivity.Companion;
                            FragmentActivity activity = getActivity();

                            // Each branch passes a fixed title string together with the URL to
                            // WebActivity.
                            companion.startWithTitle(activity, "官网", symbol.getWebsite());

                        } else if (!TextUtils.isEmpty(symbol.getTwitter())) {

                            WebActivity.Companion companion = WebActivity.Companion;
                            FragmentActivity activity = getActivity();

                            companion.startWithTitle(activity, "推特", symbol.getTwitter());

                        } else if (!TextUtils.isEmpty(symbol.getFacebook())) {

                            WebActivity.Companion companion = WebActivity.Companion;
                            FragmentActivity activity = getActivity();

                            companion.startWithTitle(activity, "脸书", symbol.getFacebook());

                        }
                    }
                });
            }
        }
    }
}
