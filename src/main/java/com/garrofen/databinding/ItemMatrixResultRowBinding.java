/*
 * Gives typed access to the six views of the item_matrix_result_row layout: an image button and
 * five text views. inflate creates the row and hands its root to bind. bind finds each view by ID
 * and calls the private constructor only when all six exist; otherwise it throws with the name of
 * the first missing ID.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemMatrixResultRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDeleteMatrixItem;

  @NonNull
  public final MaterialTextView tvPanel;

  @NonNull
  public final MaterialTextView tvPriceEach;

  @NonNull
  public final MaterialTextView tvQty;

  @NonNull
  public final MaterialTextView tvSize;

  @NonNull
  public final MaterialTextView tvTotal;

  /**
   * Called only from bind, so neither the root nor any of the six fields is ever null.
   */
  private ItemMatrixResultRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDeleteMatrixItem, @NonNull MaterialTextView tvPanel,
      @NonNull MaterialTextView tvPriceEach, @NonNull MaterialTextView tvQty,
      @NonNull MaterialTextView tvSize, @NonNull MaterialTextView tvTotal) {
    this.rootView = rootView;
    this.btnDeleteMatrixItem = btnDeleteMatrixItem;
    this.tvPanel = tvPanel;
    this.tvPriceEach = tvPriceEach;
    this.tvQty = tvQty;
    this.tvSize = tvSize;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatrixResultRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false), giving a detached row without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatrixResultRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so its result is the row root itself; attaching is handled
    // below only when asked for.
    View root = inflater.inflate(R.layout.item_matrix_result_row, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatrixResultRowBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was not
    // found; with tv_qty and tv_total both absent, the message names tv_qty, the earlier check.
    missingId: {
      id = R.id.btn_delete_matrix_item;
      ImageButton btnDeleteMatrixItem = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteMatrixItem == null) {
        break missingId;
      }

      id = R.id.tv_panel;
      MaterialTextView tvPanel = ViewBindings.findChildViewById(rootView, id);
      if (tvPanel == null) {
        break missingId;
      }

      id = R.id.tv_price_each;
      MaterialTextView tvPriceEach = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceEach == null) {
        break missingId;
      }

      id = R.id.tv_qty;
      MaterialTextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      id = R.id.tv_size;
      MaterialTextView tvSize = ViewBindings.findChildViewById(rootView, id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_total;
      MaterialTextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root and throws ClassCastException for any other view
      // type.
      return new ItemMatrixResultRowBinding((LinearLayout) rootView, btnDeleteMatrixItem, tvPanel,
          tvPriceEach, tvQty, tvSize, tvTotal);
    }
    // A name such as "com.garrofen:id/tv_qty" goes into the message, not the bare integer ID.
    String missingId = rootView.getResources().getResourceName(id);
    // bind thus never returns null: it yields either a complete binding above or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
