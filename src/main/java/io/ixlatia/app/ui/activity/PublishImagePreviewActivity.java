/*
 * Adds one extra control to the library's image preview screen. After the parent onCreate has set
 * up the preview, a white text button is built in code and added to the root layout. Tapping it
 * publishes the current index on the default EventBus and closes the screen, so the preview never
 * edits the picture list itself.
 */
package io.ixlatia.app.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.previewlibrary.GPreviewActivity;

import io.ixlatia.app.model.ImageDeleteEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Preview of the pictures chosen on a publish screen, with a 删除 button: it posts
 * ImageDeleteEvent(index of the picture shown) for the publish screen to drop it, and closes.
 */
public class PublishImagePreviewActivity extends GPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView delete = new TextView(this);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setTextSize(16);
        // 16dp is converted to pixels by screen density, so at density 2.0 the padding is 32px on
        // each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        delete.setPadding(padding, padding, padding, padding);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read at tap time, so it follows the page the user has swiped to,
                // not the page the screen opened on.
                EventBus.getDefault().post(new ImageDeleteEvent(getCurrentIndex()));
                finish();
            }
        });
        // The gravity in these FrameLayout params pins the button to the top end corner, which is
        // the right edge in left-to-right layouts.
        getRootLayout().addView(delete, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
