/*
 * Holds the current URI list and replaces it only through updateData. updateData diffs the new
 * list against the previous one, so RecyclerView gets item-level change notifications instead of a
 * full refresh. Each bound item loads its thumbnail with Glide, using the source returned by
 * PhotoFileHelper. It also captures that item's URI and position for its click callbacks.
 */
package com.garrofen.ui.newrequest

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.garrofen.databinding.ItemNewRequestPhotoBinding
import com.garrofen.util.PhotoFileHelper

/**
 * 新規申込画面の撮影写真一覧用アダプター。
 * 各サムネイル上に通番を表示し、サムネイルのタップで表示要求コールバックを、
 * 削除ボタンのタップで削除要求コールバックを呼び出す。
 */
class NewRequestPhotoAdapter(
    private val onPhotoClick: (Uri, Int) -> Unit,
    private val onDeleteClick: (Uri) -> Unit
) : RecyclerView.Adapter<NewRequestPhotoAdapter.ViewHolder>() {

    /**
     * The adapter only ever replaces this list as a whole, which lets updateData keep the previous
     * reference as the diff's old snapshot.
     */
    private var uris: List<Uri> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemNewRequestPhotoBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(uris[position], position)
    }

    override fun getItemCount(): Int = uris.size

    fun updateData(newUris: List<Uri>) {
        val oldUris = uris
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldUris.size
            override fun getNewListSize() = newUris.size
            // Identity and content checks both use plain URI equality, so an item counts as
            // changed only when it is added, removed or moved.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldUris[oldItemPosition] == newUris[newItemPosition]
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldUris[oldItemPosition] == newUris[newItemPosition]
        })
        // Swaps the list before dispatching, because the dispatched notifications can lead to
        // onBindViewHolder reading uris.
        uris = newUris
        diff.dispatchUpdatesTo(this)
    }

    inner class ViewHolder(private val binding: ItemNewRequestPhotoBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(uri: Uri, position: Int) {
            Glide.with(binding.ivThumb)
                .load(PhotoFileHelper.displaySourceForGlide(binding.root.context, uri.toString()))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(150))
                .placeholder(android.R.color.darker_gray)
                .error(android.R.drawable.ic_menu_gallery)
                .into(binding.ivThumb)

            // Shows a one-based number: position 0 displays "1", and position 2 displays "3".
            binding.tvIndex.text = "${position + 1}"

            // The URI and position come from this holder's most recent bind.
            binding.ivThumb.setOnClickListener { onPhotoClick(uri, position) }
            binding.btnRemove.setOnClickListener { onDeleteClick(uri) }
        }
    }
}
