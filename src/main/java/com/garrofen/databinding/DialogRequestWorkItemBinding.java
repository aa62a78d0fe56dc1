/*
 * Binds the work-item request dialog layout, a ScrollView root holding fourteen views: an
 * auto-complete field, three buttons, four TextInputEditText fields, a LinearLayout, three
 * TextInputLayouts and two MaterialTextViews. inflate creates the view tree and hands its root to
 * bind, which looks each child up by id, stops at the first that is absent and throws with its
 * resource name. Only when all fourteen are found does the private constructor copy them into
 * public final fields, so a returned binding never has a null view.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class DialogRequestWorkItemBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * MaterialAutoCompleteTextView is an editable text field with a drop-down list; this binding
   * sets no adapter or items on it.
   */
  @NonNull
  public final MaterialAutoCompleteTextView actvWorkScope;

  @NonNull
  public final MaterialButton btnPickWorkElements;

  /**
   * btnWorkPhotoAfter and btnWorkPhotoBefore share a type and sit next to each other in every
   * argument list, so mixing them up in the constructor call would compile without complaint.
   */
  @NonNull
  public final MaterialButton btnWorkPhotoAfter;

  @NonNull
  public final MaterialButton btnWorkPhotoBefore;

  @NonNull
  public final TextInputEditText etWorkDescription;

  @NonNull
  public final TextInputEditText etWorkQuantity;

  @NonNull
  public final TextInputEditText etWorkUnit;

  @NonNull
  public final TextInputEditText etWorkUnitPrice;

  @NonNull
  public final LinearLayout layoutWorkQuantityUnit;

  @NonNull
  public final TextInputLayout tilWorkDescription;

  @NonNull
  public final TextInputLayout tilWorkScope;

  @NonNull
  public final TextInputLayout tilWorkUnitPrice;

  @NonNull
  public final MaterialTextView tvSelectedWorkElements;

  @NonNull
  public final MaterialTextView tvWorkServiceName;

  /**
   * Parameter order matches both the field order and the lookup order in bind, which is
   * alphabetical by id name.
   */
  private DialogRequestWorkItemBinding(@NonNull ScrollView rootView,
      @NonNull MaterialAutoCompleteTextView actvWorkScope,
      @NonNull MaterialButton btnPickWorkElements, @NonNull MaterialButton btnWorkPhotoAfter,
      @NonNull MaterialButton btnWorkPhotoBefore, @NonNull TextInputEditText etWorkDescription,
      @NonNull TextInputEditText etWorkQuantity, @NonNull TextInputEditText etWorkUnit,
      @NonNull TextInputEditText etWorkUnitPrice, @NonNull LinearLayout layoutWorkQuantityUnit,
      @NonNull TextInputLayout tilWorkDescription, @NonNull TextInputLayout tilWorkScope,
      @NonNull TextInputLayout tilWorkUnitPrice, @NonNull MaterialTextView tvSelectedWorkElements,
      @NonNull MaterialTextView tvWorkServiceName) {
    this.rootView = rootView;
    this.actvWorkScope = actvWorkScope;
    this.btnPickWorkElements = btnPickWorkElements;
    this.btnWorkPhotoAfter = btnWorkPhotoAfter;
    this.btnWorkPhotoBefore = btnWorkPhotoBefore;
    this.etWorkDescription = etWorkDescription;
    this.etWorkQuantity = etWorkQuantity;
    this.etWorkUnit = etWorkUnit;
    this.etWorkUnitPrice = etWorkUnitPrice;
    this.layoutWorkQuantityUnit = layoutWorkQuantityUnit;
    this.tilWorkDescription = tilWorkDescription;
    this.tilWorkScope = tilWorkScope;
    this.tilWorkUnitPrice = tilWorkUnitPrice;
    this.tvSelectedWorkElements = tvSelectedWorkElements;
    this.tvWorkServiceName = tvWorkServiceName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestWorkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestWorkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is this layout's root, which bind then
    // searches; parent only lends its LayoutParams type.
    View root = inflater.inflate(R.layout.dialog_request_work_item, parent, false);
    // Attaching is done here by hand; with a null parent this call would fail, so a true flag
    // needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestWorkItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Fourteen lookups, each followed by a null check. Example: if et_work_unit and
      // tv_work_service_name are both missing, the break at et_work_unit keeps id at
      // R.id.et_work_unit, so the message names et_work_unit and the seven later ids are not
      // checked.
      id = R.id.actv_work_scope;
      MaterialAutoCompleteTextView actvWorkScope = ViewBindings.findChildViewById(rootView, id);
      if (actvWorkScope == null) {
        break missingId;
      }

      id = R.id.btn_pick_work_elements;
      MaterialButton btnPickWorkElements = ViewBindings.findChildViewById(rootView, id);
      if (btnPickWorkElements == null) {
        break missingId;
      }

      id = R.id.btn_work_photo_after;
      MaterialButton btnWorkPhotoAfter = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkPhotoAfter == null) {
        break missingId;
      }

      id = R.id.btn_work_photo_before;
      MaterialButton btnWorkPhotoBefore = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkPhotoBefore == null) {
        break missingId;
      }

      id = R.id.et_work_description;
      TextInputEditText etWorkDescription = ViewBindings.findChildViewById(rootView, id);
      if (etWorkDescription == null) {
        break missingId;
      }

      id = R.id.et_work_quantity;
      TextInputEditText etWorkQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etWorkQuantity == null) {
        break missingId;
      }

      id = R.id.et_work_unit;
      TextInputEditText etWorkUnit = ViewBindings.findChildViewById(rootView, id);
      if (etWorkUnit == null) {
        break missingId;
      }

      id = R.id.et_work_unit_price;
      TextInputEditText etWorkUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (etWorkUnitPrice == null) {
        break missingId;
      }

      id = R.id.layout_work_quantity_unit;
      LinearLayout layoutWorkQuantityUnit = ViewBindings.findChildViewById(rootView, id);
      if (layoutWorkQuantityUnit == null) {
        break missingId;
      }

      id = R.id.til_work_description;
      TextInputLayout tilWorkDescription = ViewBindings.findChildViewById(rootView, id);
      if (tilWorkDescription == null) {
        break missingId;
      }

      id = R.id.til_work_scope;
      TextInputLayout tilWorkScope = ViewBindings.findChildViewById(rootView, id);
      if (tilWorkScope == null) {
        break missingId;
      }

      id = R.id.til_work_unit_price;
      TextInputLayout tilWorkUnitPrice = ViewBindings.findChildViewById(rootView, id);
      if (tilWorkUnitPrice == null) {
        break missingId;
      }

      id = R.id.tv_selected_work_elements;
      MaterialTextView tvSelectedWorkElements = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedWorkElements == null) {
        break missingId;
      }

      id = R.id.tv_work_service_name;
      MaterialTextView tvWorkServiceName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkServiceName == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups passed; the cast requires the inflated root to be
      // a ScrollView and otherwise throws ClassCastException.
      return new DialogRequestWorkItemBinding((ScrollView) rootView, actvWorkScope,
          btnPickWorkElements, btnWorkPhotoAfter, btnWorkPhotoBefore, etWorkDescription,
          etWorkQuantity, etWorkUnit, etWorkUnitPrice, layoutWorkQuantityUnit, tilWorkDescription,
          tilWorkScope, tilWorkUnitPrice, tvSelectedWorkElements, tvWorkServiceName);
    }
    // Converts the saved id to its package:id/entry name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
