/*
 * Shows a list of photos full screen, one at a time, with pinch zoom, previous and next buttons, a
 * position counter and a hint that fades out. The arguments supply URI strings and a start index.
 * onViewCreated parses them, wires the buttons, then calls showPhoto. Every navigation step goes
 * through showPhoto, which clamps the index, resets zoom, loads the image with Glide and updates
 * the counter and buttons. The view binding lives from onCreateView to onDestroyView, and the
 * delayed hint code checks it before touching views.
 */
package com.garrofen.ui.newrequest

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.garrofen.R
import com.garrofen.databinding.FragmentInMemoryPhotoViewerBinding

/**
 * In-memory photo viewer using PhotoView (zoomable).
 *
 * Arguments:
 *   "uri_list"    — StringArray of photo URIs
 *   "start_index" — Int index of the photo to show first
 */
class InMemoryPhotoViewerFragment : Fragment() {

    private var _binding: FragmentInMemoryPhotoViewerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var uris: List<Uri>
    private var currentIndex = 0

    companion object {
        const val ARG_URI_LIST    = "uri_list"
        const val ARG_START_INDEX = "start_index"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentInMemoryPhotoViewerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val uriStrings = arguments?.getStringArray(ARG_URI_LIST)
        // Leaves before uris is set, so nothing later reads the uninitialized list.
        if (uriStrings.isNullOrEmpty()) { navigateBack(); return }

        uris = uriStrings.map { Uri.parse(it) }
        // Not range checked here; showPhoto clamps it, so start index 7 with 3 URIs shows the
        // third photo with the counter "3 / 3".
        currentIndex = (arguments?.getInt(ARG_START_INDEX, 0) ?: 0)

        setupNavButtons()
        setupCloseButton()

        showPhoto(currentIndex)
        showAndFadeHint()
    }

    // ── Photo display ─────────────────────────────────────────────────────────────

    private fun showPhoto(index: Int) {
        currentIndex = index.coerceIn(0, uris.lastIndex)

        val photoView = binding.root.findViewById<PhotoView>(R.id.iv_fullscreen_inmemory)

        // Reset zoom state before loading new photo
        photoView.setScale(1f, false)
        // Scale limits are set on every load, so each photo opens at 1x and can zoom up to 8x.
        photoView.setMinimumScale(1f)
        photoView.setMediumScale(2f)
        photoView.setMaximumScale(8f)

        Glide.with(this)
            .load(uris[currentIndex])
            .error(android.R.drawable.ic_menu_gallery)
            .into(photoView)

        binding.tvCounter.text = "${currentIndex + 1} / ${uris.size}"
        // INVISIBLE rather than GONE keeps each button's space in the layout at the first and last
        // photo.
        binding.btnPrev.visibility = if (currentIndex > 0)       View.VISIBLE else View.INVISIBLE
        binding.btnNext.visibility = if (currentIndex < uris.lastIndex) View.VISIBLE else View.INVISIBLE
    }

    private fun setupNavButtons() {
        binding.btnPrev.setOnClickListener { showPhoto(currentIndex - 1) }
        binding.btnNext.setOnClickListener { showPhoto(currentIndex + 1) }
    }

    private fun setupCloseButton() {
        binding.btnClose.setOnClickListener { navigateBack() }
    }

    // ── Hint ─────────────────────────────────────────────────────────────────────

    private fun showAndFadeHint() {
        val hint = binding.tvHint
        hint.visibility = View.VISIBLE
        hint.postDelayed({
            // Runs 2.5 s later, possibly after onDestroyView has cleared the binding, and returns
            // early in that case.
            if (_binding == null) return@postDelayed
            val fade = AlphaAnimation(1f, 0f).apply {
                duration = 600
                // Keeps the faded alpha once the animation ends.
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(a: Animation?) {}
                    override fun onAnimationEnd(a: Animation?) {
                        if (_binding != null) hint.visibility = View.GONE
                    }
                    override fun onAnimationRepeat(a: Animation?) {}
                })
            }
            hint.startAnimation(fade)
        }, 2500L)
    }

    // ── Navigation ────────────────────────────────────────────────────────────────

    private fun navigateBack() {
        // Goes through the activity's back dispatcher, so registered callbacks run just as on a
        // system back press.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
