/*
 * Carries credit, expiry, share-count and share-flag values between Android components by
 * flattening them into a Parcel and rebuilding them in the same field order.
 */
package io.ixlatia.app.model

import android.os.Parcel
import android.os.Parcelable

data class ShareModel(var credits: Int, var expires: Long, var shares: Int, var isShare: Boolean) : Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(credits)
        parcel.writeLong(expires)
        parcel.writeInt(shares)
        // The flag travels as 1 or 0, and reading any nonzero int gives true.
        parcel.writeInt(if (isShare) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ShareModel> {


        override fun createFromParcel(parcel: Parcel): ShareModel {
            // Reads mirror the write order of int, long, int, int.
            val credits = parcel.readInt()
            val expires = parcel.readLong()
            val shares = parcel.readInt()
            val isShare = parcel.readInt() != 0
            return ShareModel(credits, expires, shares, isShare)
        }

        override fun newArray(size: Int): Array<ShareModel?> {
            return arrayOfNulls(size)
        }
    }
}
