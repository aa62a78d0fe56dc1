/*
 * Builds typed access to the views of the dialog_add_matrix_panel layout. Either inflate overload
 * creates the layout and hands its root to bind, or a caller passes an already inflated root to
 * bind directly. bind finds six text inputs by ID and passes them, with the root, to the private
 * constructor. An instance exists only when all six were found, since bind throws otherwise, and
 * getRoot returns the LinearLayout that the caller places on screen.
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

import com.google.android.material.textfield.TextInputEditText;
import com.garrofen.R;

public final class DialogAddMatrixPanelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etNewPanelGroup;

  @NonNull
  public final TextInputEditText etNewPanelName;

  @NonNull
  public final TextInputEditText etNewPriceL;

  @NonNull
  public final TextInputEditText etNewPriceM;

  @NonNull
  public final TextInputEditText etNewPriceS;

  @NonNull
  public final TextInputEditText etNewPriceXl;

  /**
   * Private, so every instance comes from bind and all six input fields plus the root are set and
   * non-null.
   */
  private DialogAddMatrixPanelBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etNewPanelGroup, @NonNull TextInputEditText etNewPanelName,
      @NonNull TextInputEditText etNewPriceL, @NonNull TextInputEditText etNewPriceM,
      @NonNull TextInputEditText etNewPriceS, @NonNull TextInputEditText etNewPriceXl) {
    this.rootView = rootView;
    this.etNewPanelGroup = etNewPanelGroup;
    this.etNewPanelName = etNewPanelName;
    this.etNewPriceL = etNewPriceL;
    this.etNewPriceM = etNewPriceM;
    this.etNewPriceS = etNewPriceS;
    this.etNewPriceXl = etNewPriceXl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddMatrixPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddMatrixPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout root itself rather than
    // parent; the parent only supplies layout parameters, and any attaching happens on the next
    // lines.
    View root = inflater.inflate(R.layout.dialog_add_matrix_panel, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddMatrixPanelBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.et_new_panel_group;
      TextInputEditText etNewPanelGroup = ViewBindings.findChildViewById(rootView, id);
      if (etNewPanelGroup == null) {
        break missingId;
      }

      id = R.id.et_new_panel_name;
      TextInputEditText etNewPanelName = ViewBindings.findChildViewById(rootView, id);
      if (etNewPanelName == null) {
        break missingId;
      }

      id = R.id.et_new_price_l;
      TextInputEditText etNewPriceL = ViewBindings.findChildViewById(rootView, id);
      if (etNewPriceL == null) {
        break missingId;
      }

      id = R.id.et_new_price_m;
      TextInputEditText etNewPriceM = ViewBindings.findChildViewById(rootView, id);
      if (etNewPriceM == null) {
        break missingId;
      }

      id = R.id.et_new_price_s;
      TextInputEditText etNewPriceS = ViewBindings.findChildViewById(rootView, id);
      if (etNewPriceS == null) {
        break missingId;
      }

      id = R.id.et_new_price_xl;
      TextInputEditText etNewPriceXl = ViewBindings.findChildViewById(rootView, id);
      if (etNewPriceXl == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other view type throws
      // ClassCastException here.
      return new DialogAddMatrixPanelBinding((LinearLayout) rootView, etNewPanelGroup,
          etNewPanelName, etNewPriceL, etNewPriceM, etNewPriceS, etNewPriceXl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
