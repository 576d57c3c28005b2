/*
 * Reads the /videoCategoryList database node and keeps a live list of CategoryVIDEO objects for
 * observers. It also offers a one-time name search over the ContentVIDEO entries. The live list
 * flows from FirebaseQueryLiveData through a MediatorLiveData to categoryLiveData. Each search
 * call registers its own single-value listener and returns a new MutableLiveData that is filled
 * when the read completes.
 */
package br.com.garvivik.viewmodel

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import br.com.garvivik.dao.FirebaseQueryLiveData
import br.com.garvivik.model.CategoryVIDEO
import br.com.garvivik.model.ContentVIDEO

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.Locale

class CategoryListViewModelForVIDEO(application: Application) : AndroidViewModel(application) {
    private val databaseReference: DatabaseReference =
        FirebaseDatabase.getInstance().getReference("/videoCategoryList")
    private val liveData =
        FirebaseQueryLiveData(databaseReference)
    private val contentLiveData = MediatorLiveData<List<CategoryVIDEO>>()



    init {
        contentLiveData.addSource(liveData) { dataSnapshot: DataSnapshot? ->
            if (dataSnapshot != null) {
                val categoryList: MutableList<CategoryVIDEO> = ArrayList()
                for (snapshot in dataSnapshot.children) {
                    // A child that deserializes to null makes !! throw, ending this update.
                    categoryList.add(snapshot.getValue(CategoryVIDEO::class.java)!!)
                }
                Thread { contentLiveData.postValue(categoryList) }.start()
            } else {
                contentLiveData.value = null
            }
        }
    }

    val categoryLiveData: LiveData<List<CategoryVIDEO>>
        get() = contentLiveData

    /**
     * The returned LiveData stays empty until the database answers, and each call reads the node
     * again.
     */
    fun getCategoryByQuery(query: String): LiveData<List<ContentVIDEO>> {
        val mutableLiveData = MutableLiveData<List<ContentVIDEO>>()

        databaseReference
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot)  {

                    val categoryList = ArrayList<CategoryVIDEO>()
                    for (snapshot in dataSnapshot.children) {
                        val category: CategoryVIDEO = snapshot.getValue(CategoryVIDEO::class.java)!!

                        // Drop videos whose name misses the query
                        val iterator: MutableIterator<ContentVIDEO> = category.videoList.iterator()
                        // Only the video name is tested, case-insensitively with the default
                        // locale. Example: query "Intro" becomes "intro", so "Product intro" is
                        // kept and "Setup guide" is removed. An empty query keeps all videos.
                        if (!TextUtils.isEmpty(query)) {
                            while (iterator.hasNext()) {
                                val next: ContentVIDEO = iterator.next()
                                if (!next.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) {
                                    iterator.remove()
                                }
                            }
                        }
                        // Categories whose videos were all removed are left out of the result.
                        if (!category.videoList.isEmpty()) {
                            categoryList.add(category)
                        }
                    }


                    // Flattens the remaining categories' videos into a single list and keeps
                    // category order.
                    Observable
                        .fromIterable(categoryList)
                        .flatMapIterable(Function<CategoryVIDEO, List<ContentVIDEO>> { it.videoList })
                        .toList()
                        .subscribe(Consumer<MutableList<ContentVIDEO>> {
                        // Posting from a new thread hands the copied list to observers on the main
                        // thread.
                        Thread {
                            mutableLiveData.postValue(it.toList())
                        }.start()
                    })


                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // On cancellation the caller receives null instead of a list.
                    mutableLiveData.value = null
                }
            })


        return mutableLiveData
    }





}
