/*
 * Handles push notification broadcasts by parsing the extras payload as JSON into a type and a
 * data string. Received notifications are ignored; an opened notification routes the user. If
 * ActivityStack holds no MainActivity, the app starts at the splash screen and the push details
 * are passed along. Otherwise, types 1 and 2 with data open the detail screen, and everything else
 * opens MainActivity.
 */
package io.ixlatia.app.utils.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import io.ixlatia.app.ui.activity.DisclosureDetailActivity;
import io.ixlatia.app.ui.activity.MainActivity;
import io.ixlatia.app.ui.activity.SplashActivity;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = PushReceiver.class.getSimpleName();

    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        Bundle bundle = intent.getExtras();
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        int type;
        String data;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // optInt and optString give 0 and an empty string when the keys are absent, so only a
            // null or invalid payload reaches the catch.
            type = jsonObject.optInt("type");
            data = jsonObject.optString("data");
        } catch (Exception e) {
            // A missing or broken payload still opens the app.
            type = 0;
            data = null;
        }

        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            handleReceived(context, type, data);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            handleOpened(context, type, data);
        }
    }

    /**
     * Received notifications are accepted but trigger nothing.
     */
    private void handleReceived(Context context, int type, String data) {

    }

    private void handleOpened(Context context, int type, String data) {
        // App not running: start from the splash screen and pass the push along
        if (!ActivityStack.getInstance().hasActivity(MainActivity.class)) {
            Intent i = new Intent(context, SplashActivity.class);
            i.putExtra("push_type", type);
            i.putExtra("key_feed_id", data);
            // NEW_TASK is needed because a receiver's context is not an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

            return;
        }

        // Type 1 opens the detail screen as a feed item and type 2 as a liked item; with empty
        // data, both fall back to MainActivity.
        if (type == 2 || type == 1) {
            if (!TextUtils.isEmpty(data)) {
                Intent i = new Intent(context, DisclosureDetailActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("push_type", type);
                if (type == 1) {
                    i.putExtra("from_type", DisclosureDetailActivity.Companion.getFromTypeFeed());
                } else {
                    i.putExtra("from_type", DisclosureDetailActivity.Companion.getFromTypeLike());
                }
                i.putExtra("key_feed_id", data);
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("push_type", type);
                context.startActivity(i);
            }
        } else {
            // Any other type, including the 0 used for a broken payload, opens MainActivity with
            // the type attached.
            Intent i = new Intent(context, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("push_type", type);
            context.startActivity(i);
        }
    }
}
