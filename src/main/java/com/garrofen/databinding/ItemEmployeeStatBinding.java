package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Holds typed references to five text views inside a card for one employee's statistics row. A
 * caller gets an instance from inflate, which builds the tree from its layout, or from bind on an
 * existing view. bind looks up each child by id in a fixed order and stops at the first one that
 * is missing. The fields are final and set only by the private constructor, so a returned binding
 * always holds all five views.
 */
public final class ItemEmployeeStatBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView tvEmpAvg;

  @NonNull
  public final MaterialTextView tvEmpCount;

  @NonNull
  public final MaterialTextView tvEmpDays;

  @NonNull
  public final MaterialTextView tvEmpName;

  @NonNull
  public final MaterialTextView tvEmpRevenue;

  private ItemEmployeeStatBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView tvEmpAvg, @NonNull MaterialTextView tvEmpCount,
      @NonNull MaterialTextView tvEmpDays, @NonNull MaterialTextView tvEmpName,
      @NonNull MaterialTextView tvEmpRevenue) {
    this.rootView = rootView;
    this.tvEmpAvg = tvEmpAvg;
    this.tvEmpCount = tvEmpCount;
    this.tvEmpDays = tvEmpDays;
    this.tvEmpName = tvEmpName;
    this.tvEmpRevenue = tvEmpRevenue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEmployeeStatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEmployeeStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_employee_stat, parent, false);
    // Adding the view here, rather than letting the inflater attach it, keeps the new root as the
    // value passed to bind instead of the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEmployeeStatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order of the ids. If tv_emp_count is missing, id is left as that id when
    // the block is exited, and the message names it even if later views are also absent.
    missingId: {
      id = R.id.tv_emp_avg;
      MaterialTextView tvEmpAvg = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpAvg == null) {
        break missingId;
      }

      id = R.id.tv_emp_count;
      MaterialTextView tvEmpCount = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpCount == null) {
        break missingId;
      }

      id = R.id.tv_emp_days;
      MaterialTextView tvEmpDays = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpDays == null) {
        break missingId;
      }

      id = R.id.tv_emp_name;
      MaterialTextView tvEmpName = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpName == null) {
        break missingId;
      }

      id = R.id.tv_emp_revenue;
      MaterialTextView tvEmpRevenue = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpRevenue == null) {
        break missingId;
      }

      // Casting the root to MaterialCardView throws ClassCastException if bind is given a view of
      // another type, even when all five children were found.
      return new ItemEmployeeStatBinding((MaterialCardView) rootView, tvEmpAvg, tvEmpCount,
          tvEmpDays, tvEmpName, tvEmpRevenue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
