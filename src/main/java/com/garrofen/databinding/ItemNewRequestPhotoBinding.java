package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Binds a photo tile under a ConstraintLayout with a thumbnail image, a remove button and an index
 * label. The inflate overloads build the tile from its layout and call bind, which finds the three
 * children by id and wraps them with the root in a new instance. Each call to bind makes a new
 * instance, with no caching.
 */
public final class ItemNewRequestPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnRemove;

  @NonNull
  public final ImageView ivThumb;

  @NonNull
  public final MaterialTextView tvIndex;

  private ItemNewRequestPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnRemove, @NonNull ImageView ivThumb,
      @NonNull MaterialTextView tvIndex) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.ivThumb = ivThumb;
    this.tvIndex = tvIndex;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewRequestPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewRequestPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_new_request_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewRequestPhotoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // btn_remove is checked first, then iv_thumb, then tv_index, and the first missing one decides
    // the error.
    missingId: {
      id = R.id.btn_remove;
      ImageButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.iv_thumb;
      ImageView ivThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivThumb == null) {
        break missingId;
      }

      id = R.id.tv_index;
      MaterialTextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      // The cast requires the tile's root to be a ConstraintLayout. Any other root throws
      // ClassCastException here.
      return new ItemNewRequestPhotoBinding((ConstraintLayout) rootView, btnRemove, ivThumb,
          tvIndex);
    }
    // This path runs only after a break, so id always names a view for which findChildViewById
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
