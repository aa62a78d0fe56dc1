/*
 * Binds a label and value pair of MaterialTextView under a LinearLayout root. inflate creates the
 * row and calls bind. bind needs both ids to be present and throws with the resource name of
 * whichever one it fails to find first.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemSummaryRowBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final MaterialTextView tvRowLabel;

  public final MaterialTextView tvRowValue;

  private ItemSummaryRowBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView tvRowLabel, @NonNull MaterialTextView tvRowValue) {
    this.rootView = rootView;
    this.tvRowLabel = tvRowLabel;
    this.tvRowValue = tvRowValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSummaryRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSummaryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the row itself; when
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_summary_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSummaryRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The label is looked up first, so a row missing both views reports tv_row_label.
      id = R.id.tv_row_label;
      MaterialTextView tvRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRowLabel == null) {
        break missingId;
      }

      id = R.id.tv_row_value;
      MaterialTextView tvRowValue = ViewBindings.findChildViewById(rootView, id);
      if (tvRowValue == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; a root that is not a LinearLayout fails the cast.
      return new ItemSummaryRowBinding((LinearLayout) rootView, tvRowLabel, tvRowValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
