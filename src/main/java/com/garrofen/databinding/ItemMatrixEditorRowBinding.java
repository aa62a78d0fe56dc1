/*
 * Gives typed access to the eight views of the item_matrix_editor_row layout: two buttons, four
 * EditText fields and two text views. inflate creates one row and passes its root to bind. bind
 * finds each child by ID in field order and builds the binding only when all eight are present.
 * Each inflate call creates new views and a new binding, so the fields of one binding refer only
 * to the views of that row.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemMatrixEditorRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDeletePanel;

  @NonNull
  public final MaterialButton btnTogglePanel;

  @NonNull
  public final EditText etEditorL;

  @NonNull
  public final EditText etEditorM;

  @NonNull
  public final EditText etEditorS;

  @NonNull
  public final EditText etEditorXl;

  @NonNull
  public final MaterialTextView tvEditorGroup;

  @NonNull
  public final MaterialTextView tvPanelNameEditor;

  /**
   * Private, so instances come only from bind, which checks every argument for null first.
   */
  private ItemMatrixEditorRowBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDeletePanel, @NonNull MaterialButton btnTogglePanel,
      @NonNull EditText etEditorL, @NonNull EditText etEditorM, @NonNull EditText etEditorS,
      @NonNull EditText etEditorXl, @NonNull MaterialTextView tvEditorGroup,
      @NonNull MaterialTextView tvPanelNameEditor) {
    this.rootView = rootView;
    this.btnDeletePanel = btnDeletePanel;
    this.btnTogglePanel = btnTogglePanel;
    this.etEditorL = etEditorL;
    this.etEditorM = etEditorM;
    this.etEditorS = etEditorS;
    this.etEditorXl = etEditorXl;
    this.tvEditorGroup = tvEditorGroup;
    this.tvPanelNameEditor = tvPanelNameEditor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMatrixEditorRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row gets no layout parameters from a container; passing the target
    // container to the three-argument overload with attachToParent false keeps those parameters
    // without adding the row.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMatrixEditorRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here makes the inflater return the row root rather than parent, which bind needs;
    // attaching, when asked for, is done by addView below.
    View root = inflater.inflate(R.layout.item_matrix_editor_row, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMatrixEditorRowBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The checks stop at the first null: if btn_toggle_panel is missing, none of the six later
    // lookups run and the message names btn_toggle_panel.
    missingId: {
      id = R.id.btn_delete_panel;
      MaterialButton btnDeletePanel = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePanel == null) {
        break missingId;
      }

      id = R.id.btn_toggle_panel;
      MaterialButton btnTogglePanel = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePanel == null) {
        break missingId;
      }

      id = R.id.et_editor_l;
      EditText etEditorL = ViewBindings.findChildViewById(rootView, id);
      if (etEditorL == null) {
        break missingId;
      }

      id = R.id.et_editor_m;
      EditText etEditorM = ViewBindings.findChildViewById(rootView, id);
      if (etEditorM == null) {
        break missingId;
      }

      id = R.id.et_editor_s;
      EditText etEditorS = ViewBindings.findChildViewById(rootView, id);
      if (etEditorS == null) {
        break missingId;
      }

      id = R.id.et_editor_xl;
      EditText etEditorXl = ViewBindings.findChildViewById(rootView, id);
      if (etEditorXl == null) {
        break missingId;
      }

      id = R.id.tv_editor_group;
      MaterialTextView tvEditorGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvEditorGroup == null) {
        break missingId;
      }

      id = R.id.tv_panel_name_editor;
      MaterialTextView tvPanelNameEditor = ViewBindings.findChildViewById(rootView, id);
      if (tvPanelNameEditor == null) {
        break missingId;
      }

      // The row root must be a LinearLayout, otherwise this cast throws ClassCastException.
      return new ItemMatrixEditorRowBinding((LinearLayout) rootView, btnDeletePanel, btnTogglePanel,
          etEditorL, etEditorM, etEditorS, etEditorXl, tvEditorGroup, tvPanelNameEditor);
    }
    // The label and this String both use the name missingId without clashing, since Java keeps
    // labels and variables apart.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
