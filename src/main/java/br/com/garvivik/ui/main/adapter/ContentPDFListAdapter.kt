/*
 * Shows one row per PDF category: the category name above a horizontal nested list of its
 * contents. A row builds its nested list the first time it is bound, with a layout manager that
 * sizes items to a share of its width and a ContentPDFAdapter over a copy of the category's
 * contents; later binds of that row only refresh the nested adapter. The single listener given
 * here is handed to every nested adapter, so taps on any content in any category reach it.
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
import br.com.garvivik.model.CategoryPDF
import br.com.garvivik.ui.main.interfaces.ContentPDFItemClickListener

class ContentPDFListAdapter(private val context: Context,
                         private val content: MutableList<CategoryPDF>,
                         private val contentPDFItemClickListener: ContentPDFItemClickListener) : RecyclerView.Adapter<ContentPDFListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_content_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return content.count()
    }

    override fun onBindViewHolder(holder: ContentPDFListAdapter.ViewHolder, position: Int) {
        val content = this.content[position]
        holder.bindView(content, context, contentPDFItemClickListener)
    }

    /**
     * Replaces the held categories and rebinds every row, which in turn refreshes each row's
     * existing nested adapter with its new category's contents.
     */
    fun refresh(contentList: List<CategoryPDF>) {
        this.content.clear()
        this.content.addAll(contentList.toMutableList())
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(content: CategoryPDF, context: Context, contentPDFItemClickListener: ContentPDFItemClickListener) {
            // Keeps this row out of the recycled view pool, so a row scrolled away is dropped
            // instead of being reused, with its nested list, for another category.
            setIsRecyclable(false)
            itemView.findViewById<TextView>(R.id.categoryNameTextView).text = content.name
            // The nested adapter is null only on the first bind of this row's view, so it marks
            // whether the nested list still has to be built.
            if (itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter == null) {
                itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).layoutManager = object : LinearLayoutManager(context.applicationContext, LinearLayoutManager.HORIZONTAL, false) {
                    // Sizes each item so that contentsPerPage items fill the visible width
                    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                        // The dimen is read as a raw float, so a fractional count per page is
                        // allowed.
                        val contentValue = TypedValue()
                        context.resources.getValue(R.dimen.contentsPerPage, contentValue, true)
                        // Width here is this layout manager's width: with 1000 px and 2.5 per
                        // page, each item gets 1000 / 2.5 = 400 px; lp must not be null or !!
                        // throws.
                        lp!!.width = (width / contentValue.float).toInt()
                        // Returning true accepts the params as valid once their width has been
                        // overwritten.
                        return true
                    }
                }
                // Tells RecyclerView that changes to the nested contents never change the nested
                // list's own size.
                itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).setHasFixedSize(true)
                // The nested adapter holds a copy of content.contentList, which later refreshes clear
                // and refill from the category's list.
                itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter = ContentPDFAdapter(context,
                        content.contentList.toMutableList(),
                        contentPDFItemClickListener)
            } else {
                (itemView.findViewById<RecyclerView>(R.id.contentListRecyclerView).adapter as ContentPDFAdapter).refresh(content.contentList)
            }
        }
    }

}
