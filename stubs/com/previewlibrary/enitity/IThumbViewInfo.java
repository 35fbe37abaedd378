// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

/** One image to preview: its address and the on-screen bounds of its thumbnail. */
public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    Rect getBounds();
}
