/*
 * The four text fields of a video entry, each defaulting to an empty string, parcelled in
 * declaration order. The parcel constructor reads them back by position, so reordering the writes
 * without reordering the reads would mix up the fields.
 */
package br.com.garvivik.model

import android.os.Parcel
import android.os.Parcelable

class ContentVIDEO(
    val name: String = "",
    val fileUrl: String = "",
    val smallImageUrl: String = "",
    val youtubeUrl: String = ""
) : Parcelable {
    /**
     * The reads follow writeToParcel's order, and each !! throws if a null string comes back.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        // fileUrl is what DownloadManager downloads for this entry.
        parcel.writeString(fileUrl)
        parcel.writeString(smallImageUrl)
        parcel.writeString(youtubeUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentVIDEO> {
        override fun createFromParcel(parcel: Parcel): ContentVIDEO {
            return ContentVIDEO(parcel)
        }

        override fun newArray(size: Int): Array<ContentVIDEO?> {
            return arrayOfNulls(size)
        }
    }
}
