package br.com.garvivik.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A named list of ContentVIDEO entries that can be passed in a Parcel. The name is written first
 * and the typed list second. The parcel constructor reads them back in that order, so any new
 * field must go into both methods at the same position.
 */
class CategoryVIDEO() : Parcelable {
    var name: String = ""
    /**
     * Starts as an empty list so that the parcel constructor can fill it in place.
     */
    var videoList: MutableList<ContentVIDEO> = arrayListOf()

    constructor(name: String, contentVIDEOList: MutableList<ContentVIDEO>) : this() {
        this.name = name
        this.videoList = contentVIDEOList
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
        // Adds the parcelled entries to videoList, building each one through ContentVIDEO's
        // creator.
        parcel.readTypedList(videoList, ContentVIDEO.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeTypedList(videoList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryVIDEO> {
        override fun createFromParcel(parcel: Parcel): CategoryVIDEO {
            return CategoryVIDEO(parcel)
        }

        override fun newArray(size: Int): Array<CategoryVIDEO?> {
            return arrayOfNulls(size)
        }
    }
}
