/*
 * Describes an image by its storage key and size for the preview library's thumbnail interface,
 * with a screen rectangle attached later. getUrl builds a full URL from the key when complement is
 * true, or returns the key unchanged. Parceling writes the four fields and then the rectangle, and
 * CREATOR reads them back in that order.
 */
package io.ixlatia.app.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.previewlibrary.enitity.IThumbViewInfo
import io.ixlatia.app.utils.BitmapUtils
import kotlin.properties.Delegates

data class ImageModel(
        var key: String,
        var width: Int,
        var height: Int,
        var complement: Boolean = true
) : IThumbViewInfo {
    /**
     * Must be set through setBounds before getBounds or writeToParcel is called, or
     * Delegates.notNull throws IllegalStateException.
     */
    private var _bounds: Rect by Delegates.notNull()

    fun fullUrl() = BitmapUtils.INSTANCE.getImageUrl(key)
    fun fullUrl(format: String) = BitmapUtils.INSTANCE.buildImageUrl(key, format)

    override fun getBounds() = _bounds
    fun setBounds(b: Rect) { _bounds = b }

    override fun getUrl() = if(complement) fullUrl() else key

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeInt(if(complement) 1 else 0)
        dest.writeParcelable(_bounds, 0)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(source: Parcel): ImageModel {
            return ImageModel(
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt() == 1
            ).apply {
                _bounds = source.readParcelable(Rect::class.java.classLoader)
            }
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
