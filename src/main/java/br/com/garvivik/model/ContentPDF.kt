/*
 * The five text fields of a PDF entry, each defaulting to an empty string. They are written to a
 * Parcel in declaration order and read back by position, so the reads in the parcel constructor
 * must match writeToParcel one for one.
 */
package br.com.garvivik.model

import android.os.Parcel
import android.os.Parcelable

class ContentPDF(
    val name: String = "",
    val description: String = "",
    val fileUrl: String = "",
    val smallImageUrl: String = "",
    val largeImageUrl: String = ""
) : Parcelable {
    /**
     * Each !! turns a null string read from the parcel into a NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
        // fileUrl is the address DownloadManager fetches, and the local file names are derived
        // from it.
        parcel.writeString(fileUrl)
        parcel.writeString(smallImageUrl)
        parcel.writeString(largeImageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentPDF> {
        override fun createFromParcel(parcel: Parcel): ContentPDF {
            return ContentPDF(parcel)
        }

        override fun newArray(size: Int): Array<ContentPDF?> {
            return arrayOfNulls(size)
        }
    }
}
