// Stand-in for the JPush SDK (a push service; not served by any registry): only the members this app calls. It sends nothing anywhere.
package cn.jpush.android.api;

import android.content.Context;

/** The style of push notifications: icon, flags and defaults. */
public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
