/*
 * Shows one row per video category, each with a title and its own horizontal RecyclerView of that
 * category's videos, driven by ContentVIDEOAdapter. The shared ContentVIDEOItemClickListener is
 * handed down to every inner adapter, and refresh replaces the outer list in place before
 * redrawing.
 */
package br.com.garvivik.ui.main.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.R
import br.com.garvivik.model.CategoryVIDEO
import br.com.garvivik.ui.main.interfaces.ContentVIDEOItemClickListener

class ContentVIDEOListAdapter(private val context: Context,
                              private val content: MutableList<CategoryVIDEO>,
                              private val contentVIDEOItemClickListener: ContentVIDEOItemClickListener
): RecyclerView.Adapter<ContentVIDEOListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_content_list,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(content[position], context, contentVIDEOItemClickListener)
    }


    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindView(content: CategoryVIDEO,
                     context: Context,
                     contentVIDEOItemClickListener: ContentVIDEOItemClickListener) {
            // The holder is kept out of the recycled pool, so a scrolled-off row is dropped
            // instead of being reused for another category with its inner list already built.
            setIsRecyclable(false)
            itemView.findViewById<TextView>(R.id.categoryNameTextView).text = content.name
            // An inner adapter already present means this holder was bound before, so its videos
            // go to that adapter's refresh instead of rebuilding the layout manager and adapter.
            if(itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter == null) {


                itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).layoutManager = object: LinearLayoutManager(context.applicationContext, RecyclerView.HORIZONTAL, false) {
                    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                        val contentValue = TypedValue()
                        context.resources.getValue(R.dimen.contentsPerPage, contentValue, true)
                        // Each video cell is set to the inner list's width divided by the
                        // contentsPerPage dimension read as a float; for example, a 1080 px list
                        // with 3.5 gives cells (1080 / 3.5).toInt() = 308 px wide.
                        lp!!.width = ((width / contentValue.float).toInt()) // same size for all contents horizontal RecyclerView
                        return true
                    }
                }
                itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).setHasFixedSize(true)

                itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter = ContentVIDEOAdapter(context, content.videoList.toMutableList(), contentVIDEOItemClickListener)
            } else {
                (itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter as ContentVIDEOAdapter).refresh(content.videoList)
            }
        }

    }

    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too,
     * then notifyDataSetChanged binds every visible row again.
     */
    fun refresh(contentList: List<CategoryVIDEO>) {
        content.clear()
        content.addAll(contentList.toMutableList())
        notifyDataSetChanged()
    }

}
