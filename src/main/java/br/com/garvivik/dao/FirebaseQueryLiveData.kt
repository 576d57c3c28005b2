/*
 * Exposes a Firebase query's latest snapshot as LiveData, attaching a value listener while
 * observed and detaching it two seconds after the last observer leaves. onInactive posts the
 * removal to a Handler and sets a pending flag. If onActive runs before the delay ends, the queued
 * removal is cancelled and the existing listener is kept, so a short gap in observers does not
 * restart the query.
 */
package br.com.garvivik.dao

import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener

class FirebaseQueryLiveData() : LiveData<DataSnapshot>() {

    private val listener = ContentChangeEventListener()
    private var query: Query? = null
    /**
     * Handler() binds to the looper of the constructing thread, so this object must be created on
     * a thread that has one.
     */
    private val handler = Handler()
    private var listenerRemovePending = false

    private val removeListener = Runnable {
        query?.removeEventListener(listener)
        listenerRemovePending = false
    }

    constructor(query: Query) : this() {
        this.query = query
    }

    constructor(ref: DatabaseReference) : this() {
        this.query = ref
    }

    override fun onActive() {
        if (listenerRemovePending) {
            handler.removeCallbacks(removeListener)
        } else {
            // Reached only when no removal is queued, so the listener is never added twice; a null
            // query attaches nothing.
            query?.addValueEventListener(listener)
        }
        listenerRemovePending = false
    }

    override fun onInactive() {
        // Removal waits 2000 ms so that a quick return of an observer can cancel it in onActive.
        handler.postDelayed(removeListener, 2000)
        listenerRemovePending = true
    }

    private inner class ContentChangeEventListener : ValueEventListener {

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Uses the value setter rather than postValue, so this assumes the callback arrives on
            // the main thread.
            value = dataSnapshot
        }

        override fun onCancelled(databaseError: DatabaseError) {
            Log.e("TAG", "Can't listen to query $query", databaseError.toException())
        }
    }
}
