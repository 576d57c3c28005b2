/*
 * Lists PDF contents, each row showing the content's name and a small image loaded at the image
 * view's laid-out size. onBindViewHolder wires the row tap to the listener, then bindView sets the
 * name and posts the image load so it runs once width and height are known. The load reports
 * through a ScaniaImageTarget whose callbacks show a placeholder with a loading animation, then
 * either the image or a white-tinted error drawable. Each holder keeps its last target and clears
 * it before starting the next load.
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
import br.com.garvivik.model.ContentPDF
import br.com.garvivik.ui.main.interfaces.ContentPDFItemClickListener
import br.com.garvivik.utils.ImageUtils
import br.com.garvivik.utils.ScaniaImageTarget
import com.bumptech.glide.Glide

class ContentPDFAdapter(private val context: Context,
                    private val contentPDF: MutableList<ContentPDF>,
                    private val contentPDFItemClickListener: ContentPDFItemClickListener) : RecyclerView.Adapter<ContentPDFAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_content_pdf_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contentPDF.count()
    }

    override fun onBindViewHolder(holder: ContentPDFAdapter.ViewHolder, position: Int) {
        val pdf = contentPDF[position]
        // The handler is replaced on every bind, so a reused row reports its current pdf, passed
        // along with the row's image view.
        holder.itemView.setOnClickListener {
            contentPDFItemClickListener.onItemClick(pdf, holder.itemView.findViewById<ImageView>(R.id.contentImageView))
        }

        holder.bindView(pdf, context)
    }

    /**
     * Clears and refills the list given at construction, then redraws every row; passing that same
     * list object leaves the adapter empty, since clear runs before addAll reads it.
     */
    fun refresh(contentPDFList: List<ContentPDF>) {
        this.contentPDF.clear()
        this.contentPDF.addAll(contentPDFList)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The target of this row's last image load. The next load clears it first, so an earlier
         * item's late image never lands in this row.
         */
        private var imageTarget: ScaniaImageTarget? = null

        fun bindView(contentPDF: ContentPDF, context: Context) {
            itemView.findViewById<TextView>(R.id.contentNameTextView).text = contentPDF.name
            // Posting waits until the view has been laid out; before layout its width and height
            // read as 0, which would be the size requested.
            itemView.findViewById<ImageView>(R.id.contentImageView).post {
                imageTarget?.let { Glide.with(context).clear(it) }
                ImageUtils.loadImage(context,
                        contentPDF.smallImageUrl,
                        itemView.findViewById<ImageView>(R.id.contentImageView).width,
                        itemView.findViewById<ImageView>(R.id.contentImageView).height,
                        R.drawable.loading_placeholder,
                        R.drawable.error_placeholder,
                        object: ScaniaImageTarget() {
                            // On success the looping placeholder animation is stopped first, then
                            // the image replaces the placeholder.
                            override fun onLoad(drawable: Drawable) {
                                itemView.findViewById<ImageView>(R.id.contentImageView).clearAnimation()
                                itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(drawable)
                            }

                            // A null placeholder clears the image; the animation starts either way
                            // and runs until success or failure clears it.
                            override fun onLoadStart(placeHolderDrawable: Drawable?) {
                                itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(placeHolderDrawable)
                                val anim = AnimationUtils.loadAnimation(context, R.anim.loading_placeholder)
                                itemView.findViewById<ImageView>(R.id.contentImageView).startAnimation(anim)
                            }

                            override fun onLoadFail(errorDrawable: Drawable?) {
                                // SRC_ATOP paints white only over the drawable's opaque pixels,
                                // keeping its shape; the tint is applied to the drawable object
                                // itself before it is shown.
                                errorDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
                                itemView.findViewById<ImageView>(R.id.contentImageView).clearAnimation()
                                itemView.findViewById<ImageView>(R.id.contentImageView).setImageDrawable(errorDrawable)
                            }
                        }.also { imageTarget = it })
            }
        }
    }

}
