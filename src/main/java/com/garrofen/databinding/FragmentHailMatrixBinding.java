/*
 * Gives typed access to the eleven views of the fragment_hail_matrix layout: a back button, a
 * reset button, four chips, a rows container, a scroll view, a result button and two text views.
 * inflate creates the layout and passes its root to bind. bind looks up each view by ID, in the
 * order the fields are declared, and builds an instance only when all eleven exist. A caller that
 * already holds the inflated root can call bind alone, and every field is final and set once by
 * the private constructor.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class FragmentHailMatrixBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnReset;

  @NonNull
  public final Chip chipAluminium;

  @NonNull
  public final Chip chipBodyline;

  @NonNull
  public final Chip chipGlue;

  @NonNull
  public final Chip chipRemoval;

  @NonNull
  public final LinearLayout containerRows;

  @NonNull
  public final ExtendedFloatingActionButton fabResult;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialTextView tvGrandTotal;

  @NonNull
  public final MaterialTextView tvTitle;

  /**
   * Only bind calls this, after checking each argument for null, so the eleven public fields are
   * never null.
   */
  private FragmentHailMatrixBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnReset, @NonNull Chip chipAluminium, @NonNull Chip chipBodyline,
      @NonNull Chip chipGlue, @NonNull Chip chipRemoval, @NonNull LinearLayout containerRows,
      @NonNull ExtendedFloatingActionButton fabResult, @NonNull NestedScrollView scrollView,
      @NonNull MaterialTextView tvGrandTotal, @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnReset = btnReset;
    this.chipAluminium = chipAluminium;
    this.chipBodyline = chipBodyline;
    this.chipGlue = chipGlue;
    this.chipRemoval = chipRemoval;
    this.containerRows = containerRows;
    this.fabResult = fabResult;
    this.scrollView = scrollView;
    this.tvGrandTotal = tvGrandTotal;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHailMatrixBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached root with no container layout parameters; the caller adds getRoot() to the
    // screen itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHailMatrixBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value as the layout root; with true it would
    // return parent instead, and bind would receive parent rather than the layout root.
    View root = inflater.inflate(R.layout.fragment_hail_matrix, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHailMatrixBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in field declaration order, so with both chip_glue and tv_title missing, the
    // break happens at chip_glue and the message names chip_glue.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_reset;
      MaterialButton btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.chip_aluminium;
      Chip chipAluminium = ViewBindings.findChildViewById(rootView, id);
      if (chipAluminium == null) {
        break missingId;
      }

      id = R.id.chip_bodyline;
      Chip chipBodyline = ViewBindings.findChildViewById(rootView, id);
      if (chipBodyline == null) {
        break missingId;
      }

      id = R.id.chip_glue;
      Chip chipGlue = ViewBindings.findChildViewById(rootView, id);
      if (chipGlue == null) {
        break missingId;
      }

      id = R.id.chip_removal;
      Chip chipRemoval = ViewBindings.findChildViewById(rootView, id);
      if (chipRemoval == null) {
        break missingId;
      }

      id = R.id.container_rows;
      // containerRows is a LinearLayout found by ID among the root's descendants, distinct from
      // the root LinearLayout itself.
      LinearLayout containerRows = ViewBindings.findChildViewById(rootView, id);
      if (containerRows == null) {
        break missingId;
      }

      id = R.id.fab_result;
      ExtendedFloatingActionButton fabResult = ViewBindings.findChildViewById(rootView, id);
      if (fabResult == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_grand_total;
      MaterialTextView tvGrandTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvGrandTotal == null) {
        break missingId;
      }

      id = R.id.tv_title;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; a root of another type throws ClassCastException
      // at this cast even when all children were found.
      return new FragmentHailMatrixBinding((LinearLayout) rootView, btnBack, btnReset, chipAluminium,
          chipBodyline, chipGlue, chipRemoval, containerRows, fabResult, scrollView, tvGrandTotal,
          tvTitle);
    }
    // getResourceName gives the full form, for example "com.garrofen:id/btn_back", so the message
    // names the exact missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: it either returns a full binding above or throws here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
