// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
package android.databinding;

public class DataBindingUtil {
    private static final DataBindingComponent DEFAULT_COMPONENT = new DataBindingComponent() {
    };

    private DataBindingUtil() {
    }

    /** The component bindings get when none is passed. */
    public static DataBindingComponent getDefaultComponent() {
        // Never null here; the library's default is null.
        return DEFAULT_COMPONENT;
    }
}
