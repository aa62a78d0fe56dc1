/*
 * Gives typed access to the two views of a work-item card, a menu button and a details text.
 * inflate builds the layout and passes its root to bind. bind looks up both ids in order and
 * either returns the binding or throws, naming the first missing id.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemRequestWorkSummaryBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final AppCompatImageButton btnWorkItemMenu;

  public final MaterialTextView tvWorkItemDetails;

  private ItemRequestWorkSummaryBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatImageButton btnWorkItemMenu,
      @NonNull MaterialTextView tvWorkItemDetails) {
    this.rootView = rootView;
    this.btnWorkItemMenu = btnWorkItemMenu;
    this.tvWorkItemDetails = tvWorkItemDetails;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRequestWorkSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRequestWorkSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed on, so inflate returns the root itself; attaching is done by
    // hand afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_request_work_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRequestWorkSummaryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked first, so if both views are absent the error names
      // btn_work_item_menu.
      id = R.id.btn_work_item_menu;
      AppCompatImageButton btnWorkItemMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkItemMenu == null) {
        break missingId;
      }

      id = R.id.tv_work_item_details;
      MaterialTextView tvWorkItemDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkItemDetails == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other type throws ClassCastException here, after
      // both lookups have passed.
      return new ItemRequestWorkSummaryBinding((MaterialCardView) rootView, btnWorkItemMenu,
          tvWorkItemDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
