// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

/** Builds and starts the preview screen: {@code GPreviewBuilder.from(activity).setData(images).setCurrentIndex(index)...start()}. */
public final class GPreviewBuilder {

    /** How the preview marks the current image: dots, or "n/total". */
    public enum IndicatorType {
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

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    /** The preview activity to start (a GPreviewActivity by default). */
    public GPreviewBuilder to(Class<? extends Activity> activityClass) {
        target = activityClass;
        return this;
    }

    /** The images. */
    public GPreviewBuilder setData(List<? extends IThumbViewInfo> images) {
        intent.putParcelableArrayListExtra(KEY_IMAGES, new ArrayList<Parcelable>(images));
        return this;
    }

    /** The image shown first. */
    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(KEY_POSITION, index);
        return this;
    }

    /** Whether a tap closes the preview. */
    public GPreviewBuilder setSingleFling(boolean singleFling) {
        intent.putExtra(KEY_SINGLE_FLING, singleFling);
        return this;
    }

    /** Whether dragging an image closes the preview (kept; this stand-in has no drag gesture). */
    public GPreviewBuilder setDrag(boolean drag) {
        intent.putExtra(KEY_DRAG, drag);
        return this;
    }

    /** How the current image is marked. */
    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra(KEY_TYPE, type);
        return this;
    }

    /** Starts the preview. */
    public void start() {
        intent.setClass(activity, target);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
