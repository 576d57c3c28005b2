/*
 * Lists video contents, each row showing the content's name and a small image loaded at the image
 * view's laid-out size. onBindViewHolder sets the row tap to report the video and its image view
 * to the listener, then bindView fills the name and posts the image load until layout gives real
 * dimensions. The load reports through a ScaniaImageTarget whose callbacks show an animated
 * placeholder, then the image or a white-tinted error drawable. Each holder keeps the target of
 * its last load and clears it before starting another, so rows follow the same order of steps on
 * every bind.
 */
package br.com.garvivik.ui.main.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.garvivik.R
import br.com.garvivik.model.ContentVIDEO
import br.com.garvivik.ui.main.interfaces.ContentVIDEOItemClickListener
import br.com.garvivik.utils.ImageUtils
import br.com.garvivik.utils.ScaniaImageTarget
import com.bumptech.glide.Glide

class ContentVIDEOAdapter(private val context: Context,
                    private val contentVIDEO: MutableList<ContentVIDEO>,
                    private val contentVIDEOItemClickListener: ContentVIDEOItemClickListener) : RecyclerView.Adapter<ContentVIDEOAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_content_video_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contentVIDEO.count()
    }

    override fun onBindViewHolder(holder: ContentVIDEOAdapter.ViewHolder, position: Int) {
        val video = contentVIDEO[position]
        // Set anew on every bind, so a reused row reports the video it now shows, not the one
        // bound before it.
        holder.itemView.setOnClickListener {
            contentVIDEOItemClickListener.onItemClick(video, holder.itemView.findViewById<ImageView>(R.id.contentImageView))
        }

        holder.bindView(video, context)
    }

    /**
     * Empties and refills the constructor's list, then redraws all rows; if the argument is that
     * same list object it is empty by the time addAll reads it, so the adapter ends up empty.
     */
    fun refresh(contentVIDEOList: List<ContentVIDEO>) {
        this.contentVIDEO.clear()
        this.contentVIDEO.addAll(contentVIDEOList)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The target of this row's last image load. The next load clears it first, so an earlier
         * item's late image never lands in this row.
         */
        private var imageTarget: ScaniaImageTarget? = null

        fun bindView(contentVIDEO: ContentVIDEO, context: Context) {
            itemView.findViewById<TextView>(R.id.contentNameTextView).text = contentVIDEO.name
            // The load runs after layout, since before it the image view's width and height read
            // as 0 and would be passed as the requested size.
            itemView.findViewById<ImageView>(R.id.contentImageView).post {
                // Runs inside the posted block, so when several binds queue loads for this holder
                // each one clears the target stored by the load before it.
                imageTarget?.let { Glide.with(context).clear(it) }
                ImageUtils.loadImage(context,
                        contentVIDEO.smallImageUrl,
                        itemView.findViewById<ImageView>(R.id.contentImageView).width,
                        itemView.findViewById<ImageView>(R.id.contentImageView).height,
                        R.drawable.loading_placeholder,
                        R.drawable.error_placeholder,
                        object: ScaniaImageTarget() {
                            // The loading animation is stopped before the image is set, so the
                            // final image does not keep the placeholder's motion.
                            override fun onLoad(drawable: Drawable) {
                                itemView.findViewById<ImageView>(R.id.contentImageView).clearAnimation()
                                itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                            }

                            // Setting a null placeholder clears the image view; the animation
                            // starts in any case and is stopped only by the success or failure
                            // callback.
                            override fun onLoadStart(placeHolderDrawable: Drawable?) {
                                itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(placeHolderDrawable)
                                val anim = AnimationUtils.loadAnimation(context, R.anim.loading_placeholder)
                                itemView.findViewById<ImageView>(R.id.contentImageView).startAnimation(anim)
                            }

                            // The error drawable is tinted white over its opaque pixels only,
                            // since SRC_ATOP keeps its alpha, then the animation stops and it is
                            // shown.
                            override fun onLoadFail(errorDrawable: Drawable?) {
                                errorDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                                itemView.findViewById<ImageView>(R.id.contentImageView).clearAnimation()
                                itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(errorDrawable)
                            }
                        }.also { imageTarget = it })
            }
        }
    }

}
