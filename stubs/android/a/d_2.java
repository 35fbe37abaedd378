// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
// Called here as android.a.d_2: DataBindingComponent, the holder of binding adapters. These
// bindings use none, so it declares nothing.
package android.a;

public interface d_2 {
}
