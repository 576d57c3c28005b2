/*
 * A named group of ContentPDF entries that can be passed in a Parcel. writeToParcel writes the
 * name and then the typed list. The parcel constructor reads them back in that same order, so the
 * two must be changed together.
 */
package br.com.garvivik.model

import android.os.Parcel
import android.os.Parcelable

class CategoryPDF() : Parcelable {

    var name: String = ""
    /**
     * Starts as an empty list so that the parcel constructor has a list for readTypedList to fill.
     */
    var contentList: MutableList<ContentPDF> = arrayListOf()

    constructor(name: String, contentPDFList: MutableList<ContentPDF>) : this() {
        this.name = name
        this.contentList = contentPDFList
    }

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()!!
        // Fills the existing contentList in place, using ContentPDF's creator for each element.
        parcel.readTypedList(contentList, ContentPDF.CREATOR)
    }

    constructor(name: String, type: String, contentPDFList: MutableList<ContentPDF>) : this() {
        this.name = name
        this.contentList = contentPDFList
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeTypedList(contentList)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryPDF> {
        override fun createFromParcel(parcel: Parcel): CategoryPDF {
            return CategoryPDF(parcel)
        }

        override fun newArray(size: Int): Array<CategoryPDF?> {
            return arrayOfNulls(size)
        }
    }
}
