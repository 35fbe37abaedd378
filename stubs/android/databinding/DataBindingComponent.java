// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
// The holder of binding adapters. These bindings use none, so it declares nothing.
package android.databinding;

public interface DataBindingComponent {
}
