/*
 * Gives typed access to the seven views of the item_matrix_row layout: four EditText fields and
 * three text views. inflate creates the row and passes its root to bind. bind finds each view by
 * ID in field order and builds an instance only when all seven are present. Each binding keeps
 * references to one row's views for as long as the caller holds it.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemMatrixRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etL;

  @NonNull
  public final EditText etM;

  @NonNull
  public final EditText etS;

  @NonNull
  public final EditText etXl;

  @NonNull
  public final MaterialTextView tvGroupHeader;

  @NonNull
  public final MaterialTextView tvPanelName;

  @NonNull
  public final MaterialTextView tvRowTotal;

  /**
   * Private; bind is the only caller and passes only non-null views.
   */
  private ItemMatrixRowBinding(@NonNull LinearLayout rootView, @NonNull EditText etL,
      @NonNull EditText etM, @NonNull EditText etS, @NonNull EditText etXl,
      @NonNull MaterialTextView tvGroupHeader, @NonNull MaterialTextView tvPanelName,
      @NonNull MaterialTextView tvRowTotal) {
    this.rootView = rootView;
    this.etL = etL;
    this.etM = etM;
    this.etS = etS;
    this.etXl = etXl;
    this.tvGroupHeader = tvGroupHeader;
    this.tvPanelName = tvPanelName;
    this.tvRowTotal = tvRowTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatrixRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the row has no container layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatrixRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the row root, which bind needs, rather than parent.
    View root = inflater.inflate(R.layout.item_matrix_row, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatrixRowBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A break from any null check jumps past the return to the error path; if et_m and
    // tv_row_total are both missing, the failure is reported for et_m.
    missingId: {
      id = R.id.et_l;
      EditText etL = ViewBindings.findChildViewById(rootView, id);
      if (etL == null) {
        break missingId;
      }

      id = R.id.et_m;
      EditText etM = ViewBindings.findChildViewById(rootView, id);
      if (etM == null) {
        break missingId;
      }

      id = R.id.et_s;
      EditText etS = ViewBindings.findChildViewById(rootView, id);
      if (etS == null) {
        break missingId;
      }

      id = R.id.et_xl;
      EditText etXl = ViewBindings.findChildViewById(rootView, id);
      if (etXl == null) {
        break missingId;
      }

      id = R.id.tv_group_header;
      MaterialTextView tvGroupHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupHeader == null) {
        break missingId;
      }

      id = R.id.tv_panel_name;
      MaterialTextView tvPanelName = ViewBindings.findChildViewById(rootView, id);
      if (tvPanelName == null) {
        break missingId;
      }

      id = R.id.tv_row_total;
      MaterialTextView tvRowTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvRowTotal == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new ItemMatrixRowBinding((LinearLayout) rootView, etL, etM, etS, etXl, tvGroupHeader,
          tvPanelName, tvRowTotal);
    }
    // getResourceName turns the integer id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
