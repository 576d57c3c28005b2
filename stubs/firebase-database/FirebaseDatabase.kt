/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which no
 * registry here serves; it holds only the members the app calls. The tree is the JSON document
 * named by the system property firebase.database.file, read again at each delivery (once for all
 * the listeners that a change of the document reaches). Listeners get the node's snapshot on the
 * main thread after the call returns; with no readable document they get onCancelled instead. It
 * follows changes of the document: while value listeners are registered, a watcher thread reads it
 * every 250 ms and gives each of them the node's new snapshot whenever its content changes, also
 * when it becomes readable after it was missing.
 */
package com.google.firebase.database

import android.app.ActivityThread
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.ConcurrentHashMap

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

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        DocumentWatcher.add(listener, this)
        deliver(listener) { DocumentWatcher.has(listener, this) }
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = deliver(listener) { true }

    fun removeEventListener(listener: ValueEventListener) = DocumentWatcher.remove(listener, this)

    private fun deliver(listener: ValueEventListener, stillListening: () -> Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (stillListening()) read(listener)
        }
    }

    /** Gives the listener the node's snapshot in the document's text, or onCancelled without one. */
    internal fun read(listener: ValueEventListener, text: String? = documentText()) {
        if (text == null) {
            listener.onCancelled(DatabaseError("No readable database document: ${System.getProperty(FirebaseDatabase.FILE_PROPERTY)}"))
        } else {
            var node: JsonElement = JsonParser.parseString(text)
            for (key in path.split('/').filter { it.isNotEmpty() }) {
                node = if (node.isJsonObject) node.asJsonObject.get(key) ?: JsonNull.INSTANCE else JsonNull.INSTANCE
            }
            listener.onDataChange(DataSnapshot(node))
        }
    }
}

/** The text of the document named by firebase.database.file, or null while it can't be read. */
private fun documentText() = System.getProperty(FirebaseDatabase.FILE_PROPERTY)
    ?.let { File(it) }?.takeIf { it.canRead() }?.readText()

/**
 * The value listeners of the running application and the one daemon thread that watches the
 * document for them. Listeners belong to the application that added them: when another one runs (a
 * new test under Robolectric), the earlier listeners are dropped and the thread ends.
 */
private object DocumentWatcher : Runnable {
    private val listeners = ConcurrentHashMap.newKeySet<Pair<ValueEventListener, Query>>()
    private var application: Any? = null
    private var thread: Thread? = null

    @Synchronized
    fun add(listener: ValueEventListener, query: Query) {
        val current = ActivityThread.currentApplication()
        if (current !== application) {
            listeners.clear()
            application = current
            thread = null
        }
        listeners.add(listener to query)
        if (thread == null) {
            thread = Thread(this, "database-document-watcher").apply { isDaemon = true; start() }
        }
    }

    fun has(listener: ValueEventListener, query: Query) = (listener to query) in listeners

    fun remove(listener: ValueEventListener, query: Query) {
        listeners.remove(listener to query)
    }

    override fun run() {
        val watched = application
        var last = documentText()
        while (keepWatching(watched)) {
            Thread.sleep(250)
            val now = documentText()
            if (now != null && now != last && ActivityThread.currentApplication() === watched) {
                Handler(Looper.getMainLooper()).post {
                    if (ActivityThread.currentApplication() === watched) {
                        listeners.forEach { (listener, query) -> if (has(listener, query)) query.read(listener, now) }
                    }
                }
            }
            last = now
        }
    }

    @Synchronized
    private fun keepWatching(watched: Any?): Boolean {
        val mine = thread === Thread.currentThread()
        if (mine && listeners.isNotEmpty() && ActivityThread.currentApplication() === watched) return true
        if (mine) thread = null
        return false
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
