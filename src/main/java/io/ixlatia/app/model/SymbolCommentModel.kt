/*
 * Models a comment with author fields, text, a float point, like and hate counts with matching
 * flags, and a creation time in seconds. writeToParcel and CREATOR move the eleven constructor
 * fields through a Parcel in one fixed order, while the display time is derived and not carried.
 */
package io.ixlatia.app.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import io.ixlatia.app.util.TimeFormatter

data class SymbolCommentModel(var _id: String, var userId: String?, var useravatar: String?, var username: String?, var content: String?, var point: Float, var likes: Int, var liked: Boolean, var hates: Int, var hated: Boolean, var createdAt: Long) : Parcelable {



    // createdAt is in seconds; formatted lazily on first access
    var humanTime: String = ""
        get() {
            // An empty field means not yet formatted, so later reads reuse the stored text;
            // because the property is declared outside the constructor, equals, copy and parceling
            // ignore it.
            if (TextUtils.isEmpty(field))
                // Multiplying by 1000 turns seconds into milliseconds in Long arithmetic, so 90
                // becomes 90000.
                field = TimeFormatter.formatTime(createdAt * 1000)
            return field
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(userId)
        parcel.writeString(useravatar)
        parcel.writeString(username)
        parcel.writeString(content)
        parcel.writeFloat(point)
        parcel.writeInt(likes)
        // Booleans go out as 1 or 0 and come back as true for any nonzero int.
        parcel.writeInt(if (liked) 1 else 0)
        parcel.writeInt(hates)
        parcel.writeInt(if (hated) 1 else 0)
        parcel.writeLong(createdAt)
    }

    companion object CREATOR : Parcelable.Creator<SymbolCommentModel> {


        override fun createFromParcel(parcel: Parcel): SymbolCommentModel {
            val _id = parcel.readString()
            val userId = parcel.readString()
            val useravatar = parcel.readString()
            val username = parcel.readString()
            val content = parcel.readString()
            val point = parcel.readFloat()
            val likes = parcel.readInt()
            val liked = parcel.readInt() != 0
            val hates = parcel.readInt()
            val hated = parcel.readInt() != 0
            val createdAt = parcel.readLong()
            return SymbolCommentModel(_id, userId, useravatar, username, content, point, likes, liked, hates, hated, createdAt)
        }

        override fun newArray(size: Int): Array<SymbolCommentModel?> {
            return arrayOfNulls(size)
        }
    }
}
