/*
 * Shows one photo full screen with zoom and a close button. The photo source comes from the
 * "photoUri" argument and is passed through PhotoFileHelper.displaySourceForGlide before Glide
 * loads it into the view. A gallery icon is shown if loading fails. The view binding exists only
 * between onCreateView and onDestroyView.
 */
package com.garrofen.ui.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.garrofen.databinding.FragmentFullscreenPhotoBinding
import com.garrofen.util.PhotoFileHelper

class FullscreenPhotoFragment : Fragment() {

    private var _binding: FragmentFullscreenPhotoBinding? = null
    /**
     * Throws if it is read before onCreateView or after onDestroyView, so use it only while the
     * view exists.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFullscreenPhotoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the user zoom in up to eight times the fitted size.
        binding.ivFullscreen.setMaximumScale(8f)
        // Server photos need the auth token, which displaySourceForGlide adds.
        Glide.with(this)
            .load(PhotoFileHelper.displaySourceForGlide(requireContext(), arguments?.getString("photoUri").orEmpty()))
            .error(android.R.drawable.ic_menu_gallery)
            .into(binding.ivFullscreen)
        // Returns to whichever screen opened this one.
        binding.btnClose.setOnClickListener { findNavController().navigateUp() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the destroyed view's binding so the fragment does not hold it while it sits on the
        // back stack.
        _binding = null
    }
}
