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

/**
 * Holds typed references to the views of one expense row under a LinearLayout root: a delete
 * button, a group header, and four text views for amount, category, date and note. Both inflate
 * overloads end in bind, which resolves the six children by id and throws a NullPointerException
 * naming the first one it cannot find. Callers read the public final fields after that; nothing
 * here sets their text or listeners.
 */
public final class ItemExpenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDeleteExpense;

  @NonNull
  public final MaterialTextView tvExpenseAmount;

  @NonNull
  public final MaterialTextView tvExpenseCategory;

  @NonNull
  public final MaterialTextView tvExpenseDate;

  @NonNull
  public final MaterialTextView tvExpenseGroupHeader;

  @NonNull
  public final MaterialTextView tvExpenseNote;

  private ItemExpenseBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDeleteExpense, @NonNull MaterialTextView tvExpenseAmount,
      @NonNull MaterialTextView tvExpenseCategory, @NonNull MaterialTextView tvExpenseDate,
      @NonNull MaterialTextView tvExpenseGroupHeader, @NonNull MaterialTextView tvExpenseNote) {
    this.rootView = rootView;
    this.btnDeleteExpense = btnDeleteExpense;
    this.tvExpenseAmount = tvExpenseAmount;
    this.tvExpenseCategory = tvExpenseCategory;
    this.tvExpenseDate = tvExpenseDate;
    this.tvExpenseGroupHeader = tvExpenseGroupHeader;
    this.tvExpenseNote = tvExpenseNote;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpenseBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument overload passes a null parent and false, so the root gets no layout
    // params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_expense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpenseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup must succeed before the constructor runs. A single break skips the return and
    // lands on the error path below the block.
    missingId: {
      // The button is checked first, so a layout that lacks both the button and the note reports
      // btn_delete_expense.
      id = R.id.btn_delete_expense;
      MaterialButton btnDeleteExpense = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteExpense == null) {
        break missingId;
      }

      id = R.id.tv_expense_amount;
      MaterialTextView tvExpenseAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseAmount == null) {
        break missingId;
      }

      id = R.id.tv_expense_category;
      MaterialTextView tvExpenseCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseCategory == null) {
        break missingId;
      }

      id = R.id.tv_expense_date;
      MaterialTextView tvExpenseDate = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseDate == null) {
        break missingId;
      }

      id = R.id.tv_expense_group_header;
      MaterialTextView tvExpenseGroupHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseGroupHeader == null) {
        break missingId;
      }

      id = R.id.tv_expense_note;
      MaterialTextView tvExpenseNote = ViewBindings.findChildViewById(rootView, id);
      if (tvExpenseNote == null) {
        break missingId;
      }

      // The root must be a LinearLayout for the cast to succeed. A root of a different type throws
      // ClassCastException.
      return new ItemExpenseBinding((LinearLayout) rootView, btnDeleteExpense, tvExpenseAmount,
          tvExpenseCategory, tvExpenseDate, tvExpenseGroupHeader, tvExpenseNote);
    }
    // getResourceName throws Resources.NotFoundException if the id is not known to the view's
    // resources, and that exception replaces the missing-view message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
