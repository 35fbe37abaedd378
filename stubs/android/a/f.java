// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
// Called here as android.a.f: DynamicUtil.
package android.a;

public class f {
    private f() {
    }

    /** safeUnbox: a null Boolean counts as false. */
    public static boolean a(Boolean value) {
        return value != null && value;
    }
}
