/*
 * Parcelable holder for a banner's large image URL. The parcel constructor reads back the single
 * string that writeToParcel writes, and its !! throws if that string is null.
 */
package br.com.garvivik.model

import android.os.Parcel
import android.os.Parcelable

class Banner(
    var largeImageUrl: String = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(largeImageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Banner> {
        override fun createFromParcel(parcel: Parcel): Banner {
            return Banner(parcel)
        }

        override fun newArray(size: Int): Array<Banner?> {
            return arrayOfNulls(size)
        }
    }
}
