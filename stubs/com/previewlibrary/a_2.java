// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Builds and starts the preview screen: {@code a_2.a(activity).a(images).a(index)...a()}. */
public final class a_2 {

    /** How the preview marks the current image: dots, or "n/total". */
    public enum a_3 {
        Dot, Number
    }

    static final String KEY_IMAGES = "imagePaths";
    static final String KEY_POSITION = "position";
    static final String KEY_TYPE = "type";
    static final String KEY_SINGLE_FLING = "isSingleFling";
    static final String KEY_DRAG = "isDrag";

    private final Activity activity;
    private final Intent intent = new Intent();
    private Class<? extends Activity> target = GPreviewActivity.class;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** The preview activity to start (a GPreviewActivity by default). */
    public a_2 a(Class<? extends Activity> activityClass) {
        target = activityClass;
        return this;
    }

    /** The images. */
    public a_2 a(List<? extends com.previewlibrary.a.a_2> images) {
        intent.putParcelableArrayListExtra(KEY_IMAGES, new ArrayList<Parcelable>(images));
        return this;
    }

    /** The image shown first. */
    public a_2 a(int index) {
        intent.putExtra(KEY_POSITION, index);
        return this;
    }

    /** Whether a tap closes the preview. */
    public a_2 b(boolean singleFling) {
        intent.putExtra(KEY_SINGLE_FLING, singleFling);
        return this;
    }

    /** Whether dragging an image closes the preview (kept; this stand-in has no drag gesture). */
    public a_2 a(boolean drag) {
        intent.putExtra(KEY_DRAG, drag);
        return this;
    }

    /** How the current image is marked. */
    public a_2 a(a_3 type) {
        intent.putExtra(KEY_TYPE, type);
        return this;
    }

    /** Starts the preview. */
    public void a() {
        intent.setClass(activity, target);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
