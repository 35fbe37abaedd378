// Stand-in for the JPush SDK (a push service; not served by any registry): only the members this app calls. It sends nothing anywhere.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The push client. Here it only keeps, in memory, what the app sets (debug mode, notification
 * builders, alias and tags) and reports success for them; no connection is made. The broadcast
 * names and extra key are those a push receiver reads.
 */
public final class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;
    private static boolean initialised;
    private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<>();
    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialised = true;
    }

    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
        builders.put(id, builder);
    }

    /** Keeps the alias and tags and calls the callback with 0 (success). */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? Collections.<String>emptySet() : new LinkedHashSet<>(tags);
        if (callback != null) {
            // Answered at once with the caller's set; the real SDK answers later, after its server
            // replies, possibly with a nonzero code.
            callback.gotResult(0, alias, tags);
        }
    }
}
