/*
 * Binds the hourly completion dialog layout: a NestedScrollView root, one MaterialButton, three
 * TextInputEditText fields, three TextInputLayout views, a LinearLayout container and two
 * TextViews. Callers get an instance from one of the inflate overloads or from bind on an already
 * inflated view. Either way bind must find all ten children by id before the constructor runs, and
 * otherwise throws a NullPointerException naming the first missing id.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrofen.R;

public final class DialogHourlyCompletionBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnAddService;

  @NonNull
  public final TextInputEditText etCompletionDate;

  @NonNull
  public final TextInputEditText etHours;

  @NonNull
  public final TextInputEditText etTotal;

  /**
   * Only the container itself is bound; views added to it at run time are not reachable through
   * any field here and must be tracked by the code that adds them.
   */
  @NonNull
  public final LinearLayout llAdditionalServices;

  /**
   * These TextInputLayout fields are bound apart from the TextInputEditText fields; with the
   * Material library, error and hint text go on a TextInputLayout while entered text is read from
   * the edit field.
   */
  @NonNull
  public final TextInputLayout tilCompletionDate;

  @NonNull
  public final TextInputLayout tilHours;

  @NonNull
  public final TextInputLayout tilTotal;

  @NonNull
  public final TextView tvHourlySummary;

  @NonNull
  public final TextView tvMasterOnlyHint;

  private DialogHourlyCompletionBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddService, @NonNull TextInputEditText etCompletionDate,
      @NonNull TextInputEditText etHours, @NonNull TextInputEditText etTotal,
      @NonNull LinearLayout llAdditionalServices, @NonNull TextInputLayout tilCompletionDate,
      @NonNull TextInputLayout tilHours, @NonNull TextInputLayout tilTotal,
      @NonNull TextView tvHourlySummary, @NonNull TextView tvMasterOnlyHint) {
    this.rootView = rootView;
    this.btnAddService = btnAddService;
    this.etCompletionDate = etCompletionDate;
    this.etHours = etHours;
    this.etTotal = etTotal;
    this.llAdditionalServices = llAdditionalServices;
    this.tilCompletionDate = tilCompletionDate;
    this.tilHours = tilHours;
    this.tilTotal = tilTotal;
    this.tvHourlySummary = tvHourlySummary;
    this.tvMasterOnlyHint = tvMasterOnlyHint;
  }

  /**
   * Overrides the ViewBinding method with the narrower NestedScrollView return type, so callers
   * need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHourlyCompletionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent; the returned root is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHourlyCompletionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is never passed to the inflater, so it returns the layout root itself and bind can
    // search from it; parent only shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.dialog_hourly_completion, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHourlyCompletionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Ten lookups in alphabetical id order; a miss on et_hours, say, leaves id at R.id.et_hours
      // and skips et_total through tv_master_only_hint, so only the first absent view is ever
      // reported.
      id = R.id.btn_add_service;
      MaterialButton btnAddService = ViewBindings.findChildViewById(rootView, id);
      if (btnAddService == null) {
        break missingId;
      }

      id = R.id.et_completion_date;
      TextInputEditText etCompletionDate = ViewBindings.findChildViewById(rootView, id);
      if (etCompletionDate == null) {
        break missingId;
      }

      id = R.id.et_hours;
      TextInputEditText etHours = ViewBindings.findChildViewById(rootView, id);
      if (etHours == null) {
        break missingId;
      }

      id = R.id.et_total;
      TextInputEditText etTotal = ViewBindings.findChildViewById(rootView, id);
      if (etTotal == null) {
        break missingId;
      }

      id = R.id.ll_additional_services;
      LinearLayout llAdditionalServices = ViewBindings.findChildViewById(rootView, id);
      if (llAdditionalServices == null) {
        break missingId;
      }

      id = R.id.til_completion_date;
      TextInputLayout tilCompletionDate = ViewBindings.findChildViewById(rootView, id);
      if (tilCompletionDate == null) {
        break missingId;
      }

      id = R.id.til_hours;
      TextInputLayout tilHours = ViewBindings.findChildViewById(rootView, id);
      if (tilHours == null) {
        break missingId;
      }

      id = R.id.til_total;
      TextInputLayout tilTotal = ViewBindings.findChildViewById(rootView, id);
      if (tilTotal == null) {
        break missingId;
      }

      id = R.id.tv_hourly_summary;
      TextView tvHourlySummary = ViewBindings.findChildViewById(rootView, id);
      if (tvHourlySummary == null) {
        break missingId;
      }

      id = R.id.tv_master_only_hint;
      TextView tvMasterOnlyHint = ViewBindings.findChildViewById(rootView, id);
      if (tvMasterOnlyHint == null) {
        break missingId;
      }

      // Constructor arguments follow the lookup order; several share a type, so swapping two
      // TextInputEditText arguments would compile and silently bind the wrong views. The cast
      // needs a NestedScrollView root.
      return new DialogHourlyCompletionBinding((NestedScrollView) rootView, btnAddService,
          etCompletionDate, etHours, etTotal, llAdditionalServices, tilCompletionDate, tilHours,
          tilTotal, tvHourlySummary, tvMasterOnlyHint);
    }
    // getResourceName yields a name of the form package:id/entry, for example ending in
    // id/et_hours, which becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
