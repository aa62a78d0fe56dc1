/*
 * Inflates or wraps the dialog_add_expense layout and keeps direct references to its LinearLayout
 * root and five required child views, so callers use final fields instead of repeated lookups.
 * Both inflate overloads end in bind, which finds every child by resource ID and then builds the
 * instance through the private constructor. bind can also be called on a view tree that was
 * inflated elsewhere. If any required view is absent, no instance is created and a
 * NullPointerException names the missing ID.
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
import com.google.android.material.textfield.TextInputLayout;
import com.garrofen.R;

public final class DialogAddExpenseBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to LinearLayout, so a root of any other type
   * fails with a ClassCastException, but only after all five lookups have succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etExpenseAmount;

  @NonNull
  public final TextInputEditText etExpenseCategory;

  @NonNull
  public final TextInputEditText etExpenseDate;

  @NonNull
  public final TextInputEditText etExpenseNote;

  /**
   * Unlike the four TextInputEditText fields, this is a TextInputLayout with its own ID,
   * til_expense_date, and it is found by a separate lookup.
   */
  @NonNull
  public final TextInputLayout tilExpenseDate;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling this.
   */
  private DialogAddExpenseBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etExpenseAmount, @NonNull TextInputEditText etExpenseCategory,
      @NonNull TextInputEditText etExpenseDate, @NonNull TextInputEditText etExpenseNote,
      @NonNull TextInputLayout tilExpenseDate) {
    this.rootView = rootView;
    this.etExpenseAmount = etExpenseAmount;
    this.etExpenseCategory = etExpenseCategory;
    this.etExpenseDate = etExpenseDate;
    this.etExpenseNote = etExpenseNote;
    this.tilExpenseDate = tilExpenseDate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent with attachToRoot false lets it use the parent for layout
    // parameters without attaching the view. Attaching is done by addView instead, so parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_add_expense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddExpenseBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // Each step sets id before searching, so a break leaves id naming the view that failed. For
    // example, if et_expense_category is missing, id holds R.id.et_expense_category and the three
    // later lookups never run.
    missingId: {
      id = R.id.et_expense_amount;
      TextInputEditText etExpenseAmount = ViewBindings.findChildViewById(rootView, id);
      if (etExpenseAmount == null) {
        break missingId;
      }

      id = R.id.et_expense_category;
      TextInputEditText etExpenseCategory = ViewBindings.findChildViewById(rootView, id);
      if (etExpenseCategory == null) {
        break missingId;
      }

      id = R.id.et_expense_date;
      TextInputEditText etExpenseDate = ViewBindings.findChildViewById(rootView, id);
      if (etExpenseDate == null) {
        break missingId;
      }

      id = R.id.et_expense_note;
      TextInputEditText etExpenseNote = ViewBindings.findChildViewById(rootView, id);
      if (etExpenseNote == null) {
        break missingId;
      }

      id = R.id.til_expense_date;
      TextInputLayout tilExpenseDate = ViewBindings.findChildViewById(rootView, id);
      if (tilExpenseDate == null) {
        break missingId;
      }

      return new DialogAddExpenseBinding((LinearLayout) rootView, etExpenseAmount, etExpenseCategory,
          etExpenseDate, etExpenseNote, tilExpenseDate);
    }
    // getResourceName turns the numeric ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
