// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
package android.databinding;

public class DynamicUtil {
    private DynamicUtil() {
    }

    /** A null Boolean counts as false. */
    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }
}
