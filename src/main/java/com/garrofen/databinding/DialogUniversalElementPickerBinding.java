/*
 * Gives typed access to the dialog_universal_element_picker layout, whose root is a LinearLayout
 * holding three buttons, a container, a text view and a turntable view. Both inflate methods end
 * in bind. bind looks up each required view by id and passes them all to the private constructor.
 * If any view is absent, bind throws NullPointerException naming the first missing id, so no
 * partly filled binding is ever returned.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.garrofen.ui.newrequest.DamageCarTurntableView;

public final class DialogUniversalElementPickerBinding implements ViewBinding {
  /**
   * Same object that bind received, narrowed to LinearLayout by the cast in bind; getRoot hands it
   * back with that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConfigureDirectionElements;

  @NonNull
  public final MaterialButton btnRareElements;

  @NonNull
  public final MaterialButton btnSavedElementComplexes;

  @NonNull
  public final LinearLayout layoutElementViews;

  @NonNull
  public final MaterialTextView tvUniversalSelectedElements;

  @NonNull
  public final DamageCarTurntableView universalCarTurntable;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private DialogUniversalElementPickerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnConfigureDirectionElements,
      @NonNull MaterialButton btnRareElements, @NonNull MaterialButton btnSavedElementComplexes,
      @NonNull LinearLayout layoutElementViews,
      @NonNull MaterialTextView tvUniversalSelectedElements,
      @NonNull DamageCarTurntableView universalCarTurntable) {
    this.rootView = rootView;
    this.btnConfigureDirectionElements = btnConfigureDirectionElements;
    this.btnRareElements = btnRareElements;
    this.btnSavedElementComplexes = btnSavedElementComplexes;
    this.layoutElementViews = layoutElementViews;
    this.tvUniversalSelectedElements = tvUniversalSelectedElements;
    this.universalCarTurntable = universalCarTurntable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUniversalElementPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root's own layout_* attributes get no container to build layout
    // params from, and the caller must attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUniversalElementPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root, but attaching is
    // done by addView below. When attachToParent is true, parent must be non-null, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_universal_element_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUniversalElementPickerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btn_configure_direction_elements;
      MaterialButton btnConfigureDirectionElements = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigureDirectionElements == null) {
        break missingId;
      }

      // Views are checked in this fixed order. If both btn_rare_elements and
      // btn_saved_element_complexes are missing, only btn_rare_elements is reported.
      id = R.id.btn_rare_elements;
      MaterialButton btnRareElements = ViewBindings.findChildViewById(rootView, id);
      if (btnRareElements == null) {
        break missingId;
      }

      id = R.id.btn_saved_element_complexes;
      MaterialButton btnSavedElementComplexes = ViewBindings.findChildViewById(rootView, id);
      if (btnSavedElementComplexes == null) {
        break missingId;
      }

      id = R.id.layout_element_views;
      LinearLayout layoutElementViews = ViewBindings.findChildViewById(rootView, id);
      if (layoutElementViews == null) {
        break missingId;
      }

      id = R.id.tv_universal_selected_elements;
      MaterialTextView tvUniversalSelectedElements = ViewBindings.findChildViewById(rootView, id);
      if (tvUniversalSelectedElements == null) {
        break missingId;
      }

      id = R.id.universal_car_turntable;
      DamageCarTurntableView universalCarTurntable = ViewBindings.findChildViewById(rootView, id);
      if (universalCarTurntable == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed. rootView must really be a LinearLayout, or the
      // cast throws ClassCastException after the lookups.
      return new DialogUniversalElementPickerBinding((LinearLayout) rootView,
          btnConfigureDirectionElements, btnRareElements, btnSavedElementComplexes,
          layoutElementViews, tvUniversalSelectedElements, universalCarTurntable);
    }
    // Turns the numeric id left by the break into a name of the form package:id/entry, for example
    // ending in id/btn_rare_elements, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
