/*
 * Gives typed access to the fragment_camera layout, a ConstraintLayout root holding a CameraX
 * PreviewView, a capture button, two image buttons, a controls bar and a progress bar. The inflate
 * methods build the view tree and pass its root to bind. bind checks each of the six required
 * views in order and either stores them all through the private constructor or throws
 * NullPointerException for the first one missing.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrofen.R;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Typed as ConstraintLayout, so getRoot returns that type without a cast at the call site.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCapture;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final ImageButton btnGallery;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final LinearLayout controlsBar;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Reachable only from bind, which passes views it has already found.
   */
  private FragmentCameraBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCapture,
      @NonNull ImageButton btnClose, @NonNull ImageButton btnGallery,
      @NonNull PreviewView cameraPreview, @NonNull LinearLayout controlsBar,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.btnClose = btnClose;
    this.btnGallery = btnGallery;
    this.cameraPreview = cameraPreview;
    this.controlsBar = controlsBar;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent, but attaching happens in addView. With attachToParent true
    // and parent null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first. If btn_capture and camera_preview are both missing, the message names
      // btn_capture.
      id = R.id.btn_capture;
      Button btnCapture = ViewBindings.findChildViewById(rootView, id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      ImageButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      // The camera preview surface is required like the other views. A layout without it fails
      // here rather than when the preview is used.
      id = R.id.camera_preview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.controls_bar;
      LinearLayout controlsBar = ViewBindings.findChildViewById(rootView, id);
      if (controlsBar == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed. A root that is not a ConstraintLayout throws
      // ClassCastException.
      return new FragmentCameraBinding((ConstraintLayout) rootView, btnCapture, btnClose,
          btnGallery, cameraPreview, controlsBar, progressBar);
    }
    // Reports the id that failed last, as package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
