/*
 * Lets a category name and sort value travel between Android components as a Parcelable.
 */
package io.ixlatia.app.model

import android.os.Parcel
import android.os.Parcelable

data class SymbolCategory(var name: String, var sort: Int) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The name is written before the sort value, and createFromParcel reads them back in that
        // order; changing one side alone would misread the data.
        parcel.writeString(name)
        parcel.writeInt(sort)
    }

    companion object CREATOR : Parcelable.Creator<SymbolCategory> {
        override fun createFromParcel(parcel: Parcel): SymbolCategory {
            val name = parcel.readString()
            val sort = parcel.readInt()
            return SymbolCategory(name, sort)
        }

        override fun newArray(size: Int): Array<SymbolCategory?> {
            return arrayOfNulls(size)
        }
    }
}
