/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
 * registry here serves; it holds only the members the app calls. The tree is the JSON document
 * named by the system property firebase.database.file, read again at each delivery. Listeners get
 * the node's snapshot on the main thread after the call returns; with no readable document they get
 * onCancelled instead.
 */
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import java.io.File

class FirebaseDatabase private constructor() {

    fun getReference(path: String) = DatabaseReference(path)

    companion object {
        const val FILE_PROPERTY = "firebase.database.file"

        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)
    fun onCancelled(databaseError: DatabaseError)
}

class DatabaseException(message: String) : RuntimeException(message)

class DatabaseError(val message: String) {
    fun toException() = DatabaseException(message)
}

open class Query internal constructor(private val path: String) {

    private val valueListeners = mutableSetOf<ValueEventListener>()

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        valueListeners.add(listener)
        deliver(listener) { listener in valueListeners }
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = deliver(listener) { true }

    fun removeEventListener(listener: ValueEventListener) {
        valueListeners.remove(listener)
    }

    private fun deliver(listener: ValueEventListener, stillListening: () -> Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (stillListening()) {
                val document = System.getProperty(FirebaseDatabase.FILE_PROPERTY)?.let { File(it) }
                if (document == null || !document.canRead()) {
                    listener.onCancelled(DatabaseError("No readable database document: $document"))
                } else {
                    var node: JsonElement = JsonParser.parseString(document.readText())
                    for (key in path.split('/').filter { it.isNotEmpty() }) {
                        node = if (node.isJsonObject) node.asJsonObject.get(key) ?: JsonNull.INSTANCE else JsonNull.INSTANCE
                    }
                    listener.onDataChange(DataSnapshot(node))
                }
            }
        }
    }
}

class DatabaseReference internal constructor(path: String) : Query(path)

class DataSnapshot internal constructor(private val node: JsonElement) {

    /**
     * Object members in key order (integer keys first, by value), array items in index order.
     */
    val children: Iterable<DataSnapshot>
        get() = when {
            node.isJsonArray -> node.asJsonArray.map { DataSnapshot(it) }
            node.isJsonObject -> node.asJsonObject.entrySet()
                .sortedWith(compareBy({ it.key.toLongOrNull() == null }, { it.key.toLongOrNull() }, { it.key }))
                .map { DataSnapshot(it.value) }
            else -> emptyList()
        }

    /**
     * Fills the class from the JSON fields of the same names; fields the JSON lacks keep the
     * defaults of the class's no-argument constructor.
     */
    fun <T> getValue(valueType: Class<T>): T? = if (node.isJsonNull) null else Gson().fromJson(node, valueType)
}
