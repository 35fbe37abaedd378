// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
// Called here as android.a.e_2: DataBindingUtil.
package android.a;

public class e_2 {
    private static final d_2 DEFAULT_COMPONENT = new d_2() {
    };

    private e_2() {
    }

    /** getDefaultComponent: the component bindings get when none is passed. */
    public static d_2 a() {
        return DEFAULT_COMPONENT;
    }
}
