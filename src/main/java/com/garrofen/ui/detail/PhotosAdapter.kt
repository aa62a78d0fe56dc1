/*
 * Shows damage photos as thumbnails loaded with Glide, each with an optional delete button.
 * updateData diffs by photoId and swaps the list, while setCanDelete switches deletion for all
 * rows and forces a full rebind. bind picks the image source and wires both click callbacks.
 * Deletion is offered only for photos with a local uri, so server-only photos can be viewed but
 * not deleted here.
 */
package com.garrofen.ui.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.garrofen.data.entity.DamagePhoto
import com.garrofen.databinding.ItemPhotoBinding
import com.garrofen.util.PhotoFileHelper

class PhotosAdapter(
    private var photos: List<DamagePhoto>,
    private val onDeleteClick: (DamagePhoto) -> Unit,
    private val onPhotoClick: ((DamagePhoto) -> Unit)? = null
) : RecyclerView.Adapter<PhotosAdapter.ViewHolder>() {

    private var canDeletePhotos: Boolean = true

    /**
     * Returning early when the flag is unchanged avoids a needless full rebind. Otherwise
     * notifyDataSetChanged makes every visible row rerun bind, so its delete button reflects the
     * new flag.
     */
    fun setCanDelete(canDelete: Boolean) {
        if (canDeletePhotos == canDelete) return
        canDeletePhotos = canDelete
        notifyDataSetChanged()
    }

    /**
     * The diff reads photos, so it runs before the list is replaced. Items match by photoId and
     * count as unchanged only when equal, and the swap comes before dispatch so rebinds see the
     * new data.
     */
    fun updateData(newPhotos: List<DamagePhoto>) {
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = photos.size
            override fun getNewListSize() = newPhotos.size
            override fun areItemsTheSame(oldPos: Int, newPos: Int) =
                photos[oldPos].photoId == newPhotos[newPos].photoId
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                photos[oldPos] == newPhotos[newPos]
        })
        photos = newPhotos
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPhotoBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(photos[position])
    }

    override fun getItemCount() = photos.size

    inner class ViewHolder(private val binding: ItemPhotoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(photo: DamagePhoto) {
            // Prefer the local file, then the server copy, else a gallery placeholder
            val imageSource: Any = when {
                photo.photoUri.isNotBlank() ->
                    PhotoFileHelper.displaySourceForGlide(
                        binding.root.context,
                        photo.photoUri
                    )
                photo.serverUrl.isNotBlank() ->
                    PhotoFileHelper.displaySourceForGlide(
                        binding.root.context,
                        photo.serverUrl
                    )
                else -> android.R.drawable.ic_menu_gallery
            }

            // While loading, the view shows a grey placeholder, and on a failed load it shows the
            // gallery icon. When both uri and url are blank, the source is the gallery drawable id
            // itself. The crossfade lasts 150 ms.
            Glide.with(binding.ivPhoto)
                .load(imageSource)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .placeholder(android.R.color.darker_gray)
                .error(android.R.drawable.ic_menu_gallery)
                .into(binding.ivPhoto)

            // The listener is cleared when deletion is not allowed because holders are reused, and
            // a listener left from an earlier bind would delete that earlier photo.
            val canDelete = canDeletePhotos && photo.photoUri.isNotBlank()
            binding.btnDelete.visibility = if (canDelete) View.VISIBLE else View.GONE
            if (canDelete) {
                binding.btnDelete.setOnClickListener { onDeleteClick(photo) }
            } else {
                binding.btnDelete.setOnClickListener(null)
            }

            // The click is always attached but does nothing when no onPhotoClick was given.
            binding.ivPhoto.setOnClickListener {
                onPhotoClick?.invoke(photo)
            }
        }
    }
}
