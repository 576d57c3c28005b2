/*
 * Lists search results as one mixed list of ContentPDF items, ContentVIDEO items and text headers.
 * getItemViewType sorts each item into type 0, 1 or 2, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder picks the bindView overload by the item's runtime type. Content
 * rows load a thumbnail through ImageUtils into a target the holder keeps, and taps on them go to
 * the PDF or video click listener. refresh swaps the whole list and redraws every row.
 */
package br.com.garvivik.ui.main.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.garvivik.R
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.main.interfaces.ContentPDFItemClickListener
import br.com.garvivik.ui.main.interfaces.ContentVIDEOItemClickListener
import br.com.garvivik.utils.ImageUtils
import br.com.garvivik.utils.ScaniaImageTarget
import com.bumptech.glide.Glide

class SearchContentAdapter(private val context: Context,
                           private val contents: MutableList<Any>,
                           private val contentPDFItemClickListener: ContentPDFItemClickListener,
                           private val contentVIDEOItemClickListener: ContentVIDEOItemClickListener):
    RecyclerView.Adapter<SearchContentAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The else branch also inflates the header layout, so any type outside 0 to 2 gets a
        // header row, though getItemViewType only returns 0, 1 or 2.
        val view = when(viewType) {
            0 -> LayoutInflater.from(context).inflate(
                R.layout.layout_content_pdf_item,
                parent,
                false
            )

            1 -> LayoutInflater.from(context).inflate(
                R.layout.layout_content_video_item,
                parent,
                false
            )
            2 -> LayoutInflater.from(context).inflate(
                R.layout.layout_content_header_item,
                parent,
                false
            )
            else -> LayoutInflater.from(context).inflate(
                R.layout.layout_content_header_item,
                parent,
                false
            )
        }

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contents.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = contents[position]
        // The listener is set again at every bind, so a reused row always reports the item it
        // shows now, together with its ImageView.
        if(content is ContentPDF) {
            holder.itemView.setOnClickListener {
                contentPDFItemClickListener.onItemClick(content, holder.itemView.findViewById<ImageView>(R.id.contentImageView))
            }
            holder.bindView(content, context)
        } else if(content is ContentVIDEO) {
            holder.itemView.setOnClickListener {
                contentVIDEOItemClickListener.onItemClick(content, holder.itemView.findViewById<ImageView>(R.id.contentImageView))
            }
            holder.bindView(content, context)
        } else {
            // Any item that is neither a ContentPDF nor a ContentVIDEO is cast to String, so
            // another type throws ClassCastException here; header rows get no click listener.
            holder.bindView(content as String, context)
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        /**
         * The target of this row's last image load. The next load clears it first, so an earlier
         * item's late image never lands in this row.
         */
        private var imageTarget: ScaniaImageTarget? = null

        fun bindView(contentPDF: ContentPDF, context: Context) {
            itemView.findViewById<TextView>(R.id.contentNameTextView).text = contentPDF.name
            // The load is queued with post so the ImageView's width and height are read after the
            // pending layout pass, not at bind time, when a newly inflated view can still report
            // 0.
            itemView.findViewById<ImageView>(R.id.contentImageView).post {
                imageTarget?.let { Glide.with(context).clear(it) }
                // These sizes go to ImageUtils.loadImage with placeholder and error drawables; the
                // target's callbacks then put the loading, final or error drawable into the
                // ImageView.
                ImageUtils.loadImage(
                    context = context,
                    url = contentPDF.smallImageUrl,
                    width = itemView.findViewById<ImageView>(R.id.contentImageView).width,
                    height = itemView.findViewById<ImageView>(R.id.contentImageView).height,
                    loading = R.drawable.loading_placeholder,
                    error = R.drawable.error_placeholder,
                    target = object : ScaniaImageTarget() {
                        override fun onLoad(drawable: Drawable) {
                            itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                        }

                        override fun onLoadStart(drawable: Drawable?) {
                            itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                        }

                        override fun onLoadFail(drawable: Drawable?) {
                            // SRC_ATOP with white paints every non-transparent pixel of the error
                            // drawable white; a null drawable is not tinted and leaves the
                            // ImageView empty.
                            drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                            itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                        }
                    }.also { imageTarget = it }
                )
            }
        }

        /**
         * Follows the same flow as the PDF binding, but the placeholder blinks from load start
         * until the image arrives or fails.
         */
        fun bindView(contentVIDEO: ContentVIDEO, context: Context) {
            itemView.findViewById<TextView>(R.id.contentNameTextView).text = contentVIDEO.name
            itemView.findViewById<ImageView>(R.id.contentImageView).post {
                imageTarget?.let { Glide.with(context).clear(it) }
                ImageUtils.loadImage(
                    context = context,
                    url = contentVIDEO.smallImageUrl,
                    width = itemView.findViewById<ImageView>(R.id.contentImageView).width,
                    height = itemView.findViewById<ImageView>(R.id.contentImageView).height,
                    loading = R.drawable.loading_placeholder,
                    error = R.drawable.error_placeholder,
                    target = object : ScaniaImageTarget() {
                        override fun onLoad(drawable: Drawable) {
                            // Stops the blink started in onLoadStart before the final image is
                            // shown.
                            itemView.findViewById<ImageView>(R.id.contentImageView).clearAnimation()
                            itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                        }

                        override fun onLoadStart(drawable: Drawable?) {
                            itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                            val animBlink: Animation = AnimationUtils.loadAnimation(context,
                                R.anim.loading_placeholder)
                            itemView.findViewById<ImageView>(R.id.contentImageView).startAnimation(animBlink)
                        }

                        override fun onLoadFail(drawable: Drawable?) {
                            drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                            itemView.findViewById<ImageView>(R.id.contentImageView).clearAnimation()
                            itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                        }
                    }.also { imageTarget = it }
                )
            }
        }

        fun bindView(content: String, context: Context) {
            itemView.findViewById<TextView>(R.id.headerTextView).text = content
        }
    }

    /**
     * These numbers must match the branches in onCreateViewHolder: 0 is the PDF layout, 1 the
     * video layout and 2 the header layout. The checks run in order, so any item that is neither
     * content class counts as a header.
     */
    override fun getItemViewType(position: Int): Int {
        return when{
            contents[position] is ContentPDF -> 0
            contents[position] is ContentVIDEO -> 1
            else -> 2
        }
    }


    /**
     * Clears and refills the list passed to the constructor, so the caller's list changes too,
     * then notifyDataSetChanged reruns getItemViewType and binds every visible row again.
     */
    fun refresh(contentList: List<Any>) {
        contents.clear()
        contents.addAll(contentList.toMutableList())
        notifyDataSetChanged()
    }

}
