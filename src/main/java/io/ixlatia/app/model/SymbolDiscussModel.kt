/*
 * Carries one discussion post on a symbol, with its author, content, score and like and hate
 * state, and lets Android pass it through a Parcel. The Parcel constructor must read the fields in
 * the order writeToParcel writes them.
 */
package io.ixlatia.app.model

import android.os.Parcel
import android.os.Parcelable
import io.ixlatia.app.util.TimeFormatter

data class SymbolDiscussModel(
        var _id: String,
        var userId: String,
        var useravatar: String,
        var username: String,
        var content: String,
        var point: Float,
        var likes: Int,
        var liked: Boolean,
        var hates: Int,
        var hated: Boolean,
        var createdAt: Long) : Parcelable {

    /**
     * Formatted time, computed on first read and then cached; it is not parceled, so a rebuilt
     * copy formats it again.
     */
    var humanTime: String = ""
        get() {
            if (field == "") {
                // createdAt is scaled by 1000 before formatting, so 1500 becomes 1500000.
                field = TimeFormatter.format(createdAt * 1000)
            }
            return field
        }

    /**
     * Booleans are read back from single bytes; any nonzero byte gives true, matching the 1 or 0
     * written below.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readLong())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(_id)
        parcel.writeString(userId)
        parcel.writeString(useravatar)
        parcel.writeString(username)
        parcel.writeString(content)
        parcel.writeFloat(point)
        parcel.writeInt(likes)
        parcel.writeByte(if (liked) 1 else 0)
        parcel.writeInt(hates)
        parcel.writeByte(if (hated) 1 else 0)
        parcel.writeLong(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SymbolDiscussModel> {
        override fun createFromParcel(parcel: Parcel): SymbolDiscussModel {
            return SymbolDiscussModel(parcel)
        }

        override fun newArray(size: Int): Array<SymbolDiscussModel?> {
            return arrayOfNulls(size)
        }
    }
}
