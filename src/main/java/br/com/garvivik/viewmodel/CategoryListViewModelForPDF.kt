/*
 * Serves the /categoryList database node to PDF screens in two ways: a live list of CategoryPDF
 * objects that follows every change, and a one-time search that returns the ContentPDF entries
 * matching a text query. Both share one DatabaseReference. The live list flows from
 * FirebaseQueryLiveData through a MediatorLiveData. Each search call adds its own single-value
 * listener and returns a fresh MutableLiveData that is filled later.
 */
package br.com.garvivik.viewmodel

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import br.com.garvivik.dao.FirebaseQueryLiveData
import br.com.garvivik.model.CategoryPDF
import br.com.garvivik.model.ContentPDF

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.Locale

class CategoryListViewModelForPDF(application: Application) : AndroidViewModel(application) {
    private val databaseReference: DatabaseReference =
        FirebaseDatabase.getInstance().getReference("/categoryList")
    private val liveData =
        FirebaseQueryLiveData(databaseReference)
    private val contentLiveData = MediatorLiveData<List<CategoryPDF>>()



    init {
        contentLiveData.addSource(liveData) { dataSnapshot: DataSnapshot? ->
            if (dataSnapshot != null) {
                val categoryList: MutableList<CategoryPDF> = ArrayList()
                for (snapshot in dataSnapshot.children) {
                    categoryList.add(snapshot.getValue(CategoryPDF::class.java)!!)
                }
                // Only the finished list is posted, and observers receive it on a later
                // main-thread pass.
                Thread { contentLiveData.postValue(categoryList) }.start()
            } else {
                contentLiveData.value = null
            }
        }
    }

    val categoryLiveData: LiveData<List<CategoryPDF>>
        get() = contentLiveData

       /**
        * Returns at once with an empty LiveData, and the value arrives after the single read
        * finishes. Every call reads the node again.
        */
       fun getCategoryByQuery(query: String): LiveData<List<ContentPDF>> {
        val mutableLiveData = MutableLiveData<List<ContentPDF>>()

        databaseReference
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot)  {

                    val categoryList = ArrayList<CategoryPDF>()
                    for (snapshot in dataSnapshot.children) {
                        val category: CategoryPDF = snapshot.getValue(CategoryPDF::class.java)!!

                        // Drop entries whose name and description both miss the query
                        val iterator: MutableIterator<ContentPDF> = category.contentList.iterator()
                        // An empty query keeps every entry, so each category that has content
                        // passes through unchanged. Example: query "Pump" keeps an entry named
                        // "Water pump" because both sides are lowercased with the default locale.
                        // It also keeps an entry whose description alone contains "pump".
                        if (!TextUtils.isEmpty(query)) {
                            while (iterator.hasNext()) {
                                val next: ContentPDF = iterator.next()
                                if (!next.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) {
                                    if (!next.description.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) {
                                        iterator.remove()
                                    }
                                }
                            }
                        }
                        if (!category.contentList.isEmpty()) {
                            categoryList.add(category)
                        }
                    }


                    // Flattens the kept categories into one list of entries in category order, so
                    // the result no longer shows which category each entry came from.
                    Observable
                        .fromIterable(categoryList)
                        .flatMapIterable(Function<CategoryPDF, List<ContentPDF>> { it.contentList })
                        .toList()
                        .subscribe(Consumer<MutableList<ContentPDF>> {
                        Thread {
                            mutableLiveData.postValue(it.toList())
                        }.start()
                    })


                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // A cancelled read sets null directly; Firebase delivers onCancelled on the
                    // main thread.
                    mutableLiveData.value = null
                }
            })


        return mutableLiveData
    }





}
