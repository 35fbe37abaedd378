/*
 * Shows a static about page: initPage inflates the layout, and initViews then sets the toolbar
 * title, so initViews relies on the layout already being set.
 */
package io.ixlatia.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;


import io.ixlatia.app.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class AboutusActivity extends BaseActivity {

    private HashMap _$_findViewCache;

    @Override
    protected void initPage(@org.jetbrains.annotations.Nullable final Bundle savedInstanceState, @NotNull String tag) {
        setContentView(R.layout.activity_aboutus);
    }

    /**
     * Returns the view for an id, calling findViewById only on the first request and serving later
     * requests from the map, which is created on first use.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void initViews() {
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_title)).setText(getString(R.string.tilte_aboutus));
    }

    @Override
    protected void initListeners() {
    }
}
