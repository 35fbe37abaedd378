// Stand-in for the JPush SDK (a push service; not served by any registry): only the members this app calls. It sends nothing anywhere.
package cn.jpush.android.api;

import java.util.Set;

/** Hears the result of setting the alias and tags; responseCode 0 means success. */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
