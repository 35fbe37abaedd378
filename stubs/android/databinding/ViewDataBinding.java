// Stand-in for the Android data-binding runtime (not served by any registry): only the members the
// hand-written io.ixlatia.app.databinding classes call.
// The base of every generated-style binding class.
package android.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {
    /** The layouts included with <include>. These bindings have none (null). */
    public static final class IncludedLayouts {
    }

    /** Which binding owns each root view (setRootTag). */
    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<View, ViewDataBinding>();

    private final DataBindingComponent bindingComponent;
    private final View root;

    /**
     * localFieldCount is ignored; the library sizes its table of observed fields with it.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = bindingComponent;
        this.root = root;
    }

    /** Writes the pending changes into the views. */
    protected abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    /**
     * Runs the pending bindings now, so setting a model shows at once. Called on the
     * thread that changed the model, which is the main thread for these bindings.
     */
    protected void requestRebind() {
        // Runs at once on the calling thread, whereas the library schedules the rebind for the
        // next frame.
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /**
     * Notifies the change of the variable with this id. Nothing can register for these
     * notifications in this app, so there is no one to tell.
     */
    public void notifyPropertyChanged(int fieldId) {
    }

    /** Remembers that this binding owns the root view. */
    protected void setRootTag(View root) {
        // The root's tag is left untouched here, while the library stores the binding in the
        // view's tag.
        BINDINGS.put(root, this);
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getResources().getColor(resourceId);
    }

    protected static Drawable getDrawableFromResource(View view, int resourceId) {
        return view.getContext().getResources().getDrawable(resourceId);
    }

    /**
     * Walks the view tree from root and returns its views by slot. The root goes to
     * slot 0 when its tag is "layout/<name>_0"; a view tagged "binding_N" goes to slot N; a view
     * whose id is a key of viewsWithIds goes to that key's slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        // includes and bindingComponent are ignored, so included layouts never get their own
        // bindings.
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tagObject = view.getTag();
        String tag = tagObject instanceof String ? (String) tagObject : null;
        boolean found = false;
        if (tag != null) {
            int slot = -1;
            if (isRoot && tag.startsWith("layout")) {
                slot = numberAfterLastUnderscore(tag);
            } else if (tag.startsWith("binding_")) {
                slot = numberAfterLastUnderscore(tag);
            }
            if (slot >= 0 && slot < bindings.length) {
                if (bindings[slot] == null) {
                    bindings[slot] = view;
                }
                found = true;
            }
        }
        if (!found && view.getId() != View.NO_ID && viewsWithIds != null) {
            int slot = viewsWithIds.get(view.getId(), -1);
            if (slot >= 0 && slot < bindings.length && bindings[slot] == null) {
                bindings[slot] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    private static int numberAfterLastUnderscore(String tag) {
        int underscore = tag.lastIndexOf('_');
        if (underscore < 0 || underscore == tag.length() - 1) {
            return -1;
        }
        for (int i = underscore + 1; i < tag.length(); i++) {
            if (!Character.isDigit(tag.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(tag.substring(underscore + 1));
    }
}
