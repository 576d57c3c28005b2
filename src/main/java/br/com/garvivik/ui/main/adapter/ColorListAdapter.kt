/*
 * Shows catalog items as a list of color swatches, each row's image taken from the item's
 * colorResource, and reports a tap to the listener along with the tapped row view. The adapter
 * reads from catalogList and changes it in place on refresh, so the list passed to the constructor
 * changes with it.
 */
package br.com.garvivik.ui.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import br.com.garvivik.R
import br.com.garvivik.model.CatalogItem
import br.com.garvivik.ui.main.interfaces.CatalogItemClickListener

class ColorListAdapter(private val context: Context,
                       private val catalogList: MutableList<CatalogItem>,
                       private val catalogItemClickListener: CatalogItemClickListener) : RecyclerView.Adapter<ColorListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_color_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return catalogList.count()
    }

    override fun onBindViewHolder(holder: ColorListAdapter.ViewHolder, position: Int) {
        val catalogItem = catalogList[position]
        holder.bindView(catalogItem, context)

        // The click handler is set again on every bind, so a reused row reports the item it shows
        // now rather than the one it showed before.
        holder.itemView.setOnClickListener {
            catalogItemClickListener.onItemClick(catalogItem, holder.itemView)
        }
    }

    /**
     * Clears and refills the held list, then redraws every row; if the argument is the very list
     * this adapter holds, clear empties it before the copy is taken and the adapter ends up empty.
     */
    fun refresh(catalogList: List<CatalogItem>) {
        this.catalogList.clear()
        this.catalogList.addAll(catalogList.toMutableList())
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(catalogItem: CatalogItem, context: Context) {
            itemView.findViewById<ImageView>(R.id.colorImageView)
                    .setImageResource(catalogItem.colorResource)
        }
    }

}
