/*
 * Holds one feed comment's author, text, like and hate counts and creation time, and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, because each one reads by position. A display time is worked out from
 * createdAt on first use and then cached.
 */
package io.ixlatia.app.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import io.ixlatia.app.util.TimeFormatter

data class FeedCommentModel(
        var _id: String,
        var userId: String?,
        var useravatar: String?,
        var username: String?,
        var deviceId: String?,
        var content: String?,
        var likes: Int,
        var liked: Boolean?,
        var hates: Int,
        var hated: Boolean?,
        var createdAt: Long
) : Parcelable {
    /**
     * Formatted on first read and cached after that; an empty result is tried again on the next
     * read. createdAt is multiplied by 1000 first, so 1700000000 is formatted as 1700000000000.
     */
    var humanTime: String = ""
        get() {
            if (TextUtils.isEmpty(field)) {
                field = TimeFormatter.format(createdAt * 1000)
            }
            return field
        }

    constructor(source: Parcel) : this(
            source.readString(), // _id
            source.readString(), // userId
            source.readString(), // useravatar
            source.readString(), // username
            source.readString(), // deviceId
            source.readString(), // content
            source.readInt(), // likes
            if(source.readInt() != 0) source.readInt() != 0 else null, // liked
            source.readInt(), // hates
            if(source.readInt() != 0) source.readInt() != 0 else null, // hated
            source.readLong() // createdAt
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(_id)
            writeString(userId)
            writeString(useravatar)
            writeString(username)
            writeString(deviceId)
            writeString(content)
            writeInt(likes)
            // A null flag is written as a single 0, true as 1 then 1, and false as 1 then 0. The
            // constructor undoes this by reading the value only after a non-zero marker.
            liked?.let { writeInt(1); writeInt(if(it) 1 else 0) } ?: run { writeInt(0) }
            writeInt(hates)
            hated?.let { writeInt(1); writeInt(if(it) 1 else 0) } ?: run { writeInt(0) }
            writeLong(createdAt)
        }
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where Android looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FeedCommentModel> = object : Parcelable.Creator<FeedCommentModel> {
            override fun createFromParcel(source: Parcel): FeedCommentModel = FeedCommentModel(source)
            override fun newArray(size: Int): Array<FeedCommentModel?> = arrayOfNulls(size)
        }
    }
}
