/*
 * Base activity that makes the status bar transparent with dark status bar text once the activity
 * is created, and releases the status bar helper when the activity is destroyed.
 */
package com.jalvilix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalvilix.ui.bar.StatusBarHelper;

public class BaseTintActivity extends AppCompatActivity {

    private StatusBarHelper tintManager;

    private void setupTintManager() {
        tintManager = StatusBarHelper.with(this);
        tintManager
                .color(android.R.color.transparent)
                .darkFont(true, 0.2f)
                .apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTintManager();
    }

    @Override
    protected void onDestroy() {
        // onDestroy can run without the helper having been set up, so it is released only if it
        // exists.
        if (tintManager != null) {
            tintManager.destroy();
        }
        super.onDestroy();
    }

}
