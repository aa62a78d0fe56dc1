/*
 * Gives typed access to the seven views of the fragment_matrix_editor layout, whose root is a
 * CoordinatorLayout: two buttons, four text inputs and a RecyclerView. inflate creates the layout
 * and passes its root to bind. bind finds each child by ID and calls the private constructor only
 * when all seven exist; otherwise it throws with the name of the first missing ID. getRoot returns
 * the root typed as a CoordinatorLayout, so callers need no cast.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garrofen.R;

public final class FragmentMatrixEditorBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnAddPanel;

  @NonNull
  public final MaterialButton btnResetPrices;

  @NonNull
  public final TextInputEditText etCoeffAluminium;

  @NonNull
  public final TextInputEditText etCoeffBodyline;

  @NonNull
  public final TextInputEditText etCoeffGlue;

  @NonNull
  public final TextInputEditText etCoeffRemoval;

  @NonNull
  public final RecyclerView rvMatrixPanels;

  /**
   * Reached only through bind, so each field holds a view that was found, never null.
   */
  private FragmentMatrixEditorBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnAddPanel, @NonNull MaterialButton btnResetPrices,
      @NonNull TextInputEditText etCoeffAluminium, @NonNull TextInputEditText etCoeffBodyline,
      @NonNull TextInputEditText etCoeffGlue, @NonNull TextInputEditText etCoeffRemoval,
      @NonNull RecyclerView rvMatrixPanels) {
    this.rootView = rootView;
    this.btnAddPanel = btnAddPanel;
    this.btnResetPrices = btnResetPrices;
    this.etCoeffAluminium = etCoeffAluminium;
    this.etCoeffBodyline = etCoeffBodyline;
    this.etCoeffGlue = etCoeffGlue;
    this.etCoeffRemoval = etCoeffRemoval;
    this.rvMatrixPanels = rvMatrixPanels;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMatrixEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root is detached and gets no parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMatrixEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false so that it returns the layout root, not parent, and bind
    // always receives the view it expects.
    View root = inflater.inflate(R.layout.fragment_matrix_editor, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMatrixEditorBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A break out of this labelled block skips the constructor call and leaves id set to the ID
    // that failed; for example, a missing et_coeff_glue leaves id at R.id.et_coeff_glue after the
    // four lookups before it succeeded.
    missingId: {
      id = R.id.btn_add_panel;
      MaterialButton btnAddPanel = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPanel == null) {
        break missingId;
      }

      id = R.id.btn_reset_prices;
      MaterialButton btnResetPrices = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPrices == null) {
        break missingId;
      }

      id = R.id.et_coeff_aluminium;
      TextInputEditText etCoeffAluminium = ViewBindings.findChildViewById(rootView, id);
      if (etCoeffAluminium == null) {
        break missingId;
      }

      id = R.id.et_coeff_bodyline;
      TextInputEditText etCoeffBodyline = ViewBindings.findChildViewById(rootView, id);
      if (etCoeffBodyline == null) {
        break missingId;
      }

      id = R.id.et_coeff_glue;
      TextInputEditText etCoeffGlue = ViewBindings.findChildViewById(rootView, id);
      if (etCoeffGlue == null) {
        break missingId;
      }

      id = R.id.et_coeff_removal;
      TextInputEditText etCoeffRemoval = ViewBindings.findChildViewById(rootView, id);
      if (etCoeffRemoval == null) {
        break missingId;
      }

      id = R.id.rv_matrix_panels;
      RecyclerView rvMatrixPanels = ViewBindings.findChildViewById(rootView, id);
      if (rvMatrixPanels == null) {
        break missingId;
      }

      // Requires the root view to be a CoordinatorLayout; a root of another type throws
      // ClassCastException here.
      return new FragmentMatrixEditorBinding((CoordinatorLayout) rootView, btnAddPanel,
          btnResetPrices, etCoeffAluminium, etCoeffBodyline, etCoeffGlue, etCoeffRemoval,
          rvMatrixPanels);
    }
    // This String shares its name with the label above; Java keeps labels and variables in
    // separate namespaces, so both are legal.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
