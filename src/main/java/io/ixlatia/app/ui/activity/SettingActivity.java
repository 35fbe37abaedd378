/*
 * A settings screen built on BaseActivity's hooks. initPage inflates the layout, initViews sets
 * the title and decides once whether the logout row shows, and initListeners wires the three rows.
 * Feedback and about just open other screens, while logout calls LoginUtil and closes this one.
 */
package io.ixlatia.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.ixlatia.app.R;
import io.ixlatia.app.utils.LoginUtil;

/**
 * 设置, opened from the 我的 title bar: feedback, about us, and logging out (shown only while
 * logged in).
 */
public final class SettingActivity extends BaseActivity {

    @Override
    protected void initPage(Bundle savedInstanceState, String tag) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initViews() {
        ((TextView) findView(R.id.txt_toolbar_title)).setText(R.string.title_setting);
        // Login state is checked only while the views are set up, so the row keeps this visibility
        // for as long as the screen stays open.
        findView(R.id.setting_logout).setVisibility(
                LoginUtil.Companion.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        findView(R.id.setting_feedback).setOnClickListener(view -> openActivity(FeedbackActivity.class));
        findView(R.id.setting_aboutus).setOnClickListener(view -> openActivity(AboutusActivity.class));
        findView(R.id.setting_logout).setOnClickListener(view -> {
            // Clears token and user; the 我的 tab redraws from the events logout posts.
            LoginUtil.Companion.getInstance().logout();
            // The screen closes at once after logout and does not wait for anything else.
            finish();
        });
    }
}
