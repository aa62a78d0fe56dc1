/*
 * Binds the close button, the zoomable image and the hint text of the fragment_fullscreen_photo
 * layout to public fields. inflate builds the tree and passes its root to bind. bind finds the
 * three children by id and builds the binding only if all of them exist; otherwise it throws with
 * the resource name of the first missing id. getRoot returns the ConstraintLayout root.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class FragmentFullscreenPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  /**
   * A PhotoView from the PhotoView library, an ImageView subclass that handles zoom and pan
   * gestures. The binding only holds the reference.
   */
  @NonNull
  public final PhotoView ivFullscreen;

  @NonNull
  public final MaterialTextView tvHint;

  private FragmentFullscreenPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnClose, @NonNull PhotoView ivFullscreen,
      @NonNull MaterialTextView tvHint) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.ivFullscreen = ivFullscreen;
    this.tvHint = tvHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFullscreenPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFullscreenPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the layout's root, not the parent, is bound; attaching, when
    // requested, is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fullscreen_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFullscreenPhotoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.iv_fullscreen;
      PhotoView ivFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (ivFullscreen == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      MaterialTextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      return new FragmentFullscreenPhotoBinding((ConstraintLayout) rootView, btnClose, ivFullscreen,
          tvHint);
    }
    // Example: if iv_fullscreen is absent, btn_close is found, the second lookup returns null, and
    // the message names iv_fullscreen. tv_hint is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
