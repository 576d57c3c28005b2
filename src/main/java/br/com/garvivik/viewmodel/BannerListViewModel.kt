/*
 * Turns the live contents of the /bannerList database node into a list of Banner objects.
 * FirebaseQueryLiveData delivers snapshots, the MediatorLiveData set up in init converts each one,
 * and observers read the result through the read-only bannerLiveData.
 */
package br.com.garvivik.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import br.com.garvivik.dao.FirebaseQueryLiveData
import br.com.garvivik.model.Banner

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class BannerListViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * A single listener on this node feeds the live banner list.
     */
    private val databaseReference: DatabaseReference =
        FirebaseDatabase.getInstance().getReference("/bannerList")
    private val liveData = FirebaseQueryLiveData(databaseReference)
    private val contentLiveData = MediatorLiveData<List<Banner>>()

    init {
        contentLiveData.addSource(liveData) { dataSnapshot ->
            if (dataSnapshot != null) {
                val listBanner = ArrayList<Banner>()
                for (snapshot in dataSnapshot.children) {
                    // Children keep the snapshot's order; a child that maps to null makes !! throw
                    // and aborts this update.
                    listBanner.add(snapshot.getValue(Banner::class.java)!!)
                }

                Thread {
                    contentLiveData.postValue(listBanner)
                }.start()

            } else {
                // A null snapshot clears the list with a synchronous set rather than a post.
                contentLiveData.value = null
            }
        }
    }

    val bannerLiveData: LiveData<List<Banner>>
        get() = contentLiveData


}
