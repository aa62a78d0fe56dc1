/*
 * Binds the views of the fragment_finance_documents layout to typed public fields. The inflate
 * overloads build the tree from that layout, optionally add it to a parent, and pass the root to
 * bind. bind looks up seventeen child views by id in a fixed order and constructs the binding only
 * if all of them are present; otherwise it throws, naming the first missing id. Instances are
 * unchanging holders of references into that one tree, and getRoot returns its NestedScrollView
 * top.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garrofen.R;

public final class FragmentFinanceDocumentsBinding implements ViewBinding {
  /**
   * Reachable only through getRoot. It is a NestedScrollView because bind casts the given root to
   * that class, so a layout whose root is another class fails there with ClassCastException.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnAddPayment;

  /**
   * Unlike the other buttons this is a plain ImageButton, so the element at btn_back must be an
   * ImageButton or a subclass of it; otherwise the cast on assignment in bind fails.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnGenerateDocument;

  @NonNull
  public final MaterialButton btnPeriodFrom;

  @NonNull
  public final MaterialButton btnPeriodTo;

  @NonNull
  public final MaterialButton btnSelectAllVisible;

  @NonNull
  public final LinearLayout layoutPeriodSelection;

  /**
   * The binding only holds the three RecyclerView references and sets no adapter or layout manager
   * on them; a caller has to do that before any rows appear.
   */
  @NonNull
  public final RecyclerView rvDocuments;

  @NonNull
  public final RecyclerView rvPayments;

  @NonNull
  public final RecyclerView rvRequestSelection;

  @NonNull
  public final TextView tvBalanceAmount;

  @NonNull
  public final TextView tvContext;

  @NonNull
  public final TextView tvNoDocuments;

  @NonNull
  public final TextView tvNoPayments;

  @NonNull
  public final TextView tvPaidAmount;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalAmount;

  private FragmentFinanceDocumentsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnAddPayment, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnGenerateDocument, @NonNull MaterialButton btnPeriodFrom,
      @NonNull MaterialButton btnPeriodTo, @NonNull MaterialButton btnSelectAllVisible,
      @NonNull LinearLayout layoutPeriodSelection, @NonNull RecyclerView rvDocuments,
      @NonNull RecyclerView rvPayments, @NonNull RecyclerView rvRequestSelection,
      @NonNull TextView tvBalanceAmount, @NonNull TextView tvContext,
      @NonNull TextView tvNoDocuments, @NonNull TextView tvNoPayments,
      @NonNull TextView tvPaidAmount, @NonNull TextView tvTitle, @NonNull TextView tvTotalAmount) {
    this.rootView = rootView;
    this.btnAddPayment = btnAddPayment;
    this.btnBack = btnBack;
    this.btnGenerateDocument = btnGenerateDocument;
    this.btnPeriodFrom = btnPeriodFrom;
    this.btnPeriodTo = btnPeriodTo;
    this.btnSelectAllVisible = btnSelectAllVisible;
    this.layoutPeriodSelection = layoutPeriodSelection;
    this.rvDocuments = rvDocuments;
    this.rvPayments = rvPayments;
    this.rvRequestSelection = rvRequestSelection;
    this.tvBalanceAmount = tvBalanceAmount;
    this.tvContext = tvContext;
    this.tvNoDocuments = tvNoDocuments;
    this.tvNoPayments = tvNoPayments;
    this.tvPaidAmount = tvPaidAmount;
    this.tvTitle = tvTitle;
    this.tvTotalAmount = tvTotalAmount;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFinanceDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the caller is responsible for placing
    // the returned root in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFinanceDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here even when the caller asks for attaching. The parent only shapes the
    // root's layout parameters, and the root itself, not the parent, is what gets bound below.
    View root = inflater.inflate(R.layout.fragment_finance_documents, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView, so that
    // pairing must be avoided.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds existing views and creates none, so it can be given a root inflated elsewhere, provided
   * that root has the layout's ids.
   */
  @NonNull
  public static FragmentFinanceDocumentsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // A break from inside the labeled block skips the return and falls through to the exception,
    // with id holding the id of the lookup that failed.
    missingId: {
      id = R.id.btn_add_payment;
      MaterialButton btnAddPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnAddPayment == null) {
        break missingId;
      }

      id = R.id.btn_back;
      // The generic lookup result is cast to ImageButton when it is assigned, so a view of a
      // different class at this id throws ClassCastException rather than failing the null check.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_generate_document;
      MaterialButton btnGenerateDocument = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerateDocument == null) {
        break missingId;
      }

      id = R.id.btn_period_from;
      MaterialButton btnPeriodFrom = ViewBindings.findChildViewById(rootView, id);
      if (btnPeriodFrom == null) {
        break missingId;
      }

      id = R.id.btn_period_to;
      MaterialButton btnPeriodTo = ViewBindings.findChildViewById(rootView, id);
      if (btnPeriodTo == null) {
        break missingId;
      }

      id = R.id.btn_select_all_visible;
      MaterialButton btnSelectAllVisible = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAllVisible == null) {
        break missingId;
      }

      id = R.id.layout_period_selection;
      LinearLayout layoutPeriodSelection = ViewBindings.findChildViewById(rootView, id);
      if (layoutPeriodSelection == null) {
        break missingId;
      }

      id = R.id.rv_documents;
      RecyclerView rvDocuments = ViewBindings.findChildViewById(rootView, id);
      if (rvDocuments == null) {
        break missingId;
      }

      id = R.id.rv_payments;
      RecyclerView rvPayments = ViewBindings.findChildViewById(rootView, id);
      if (rvPayments == null) {
        break missingId;
      }

      id = R.id.rv_request_selection;
      RecyclerView rvRequestSelection = ViewBindings.findChildViewById(rootView, id);
      if (rvRequestSelection == null) {
        break missingId;
      }

      id = R.id.tv_balance_amount;
      TextView tvBalanceAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvBalanceAmount == null) {
        break missingId;
      }

      id = R.id.tv_context;
      TextView tvContext = ViewBindings.findChildViewById(rootView, id);
      if (tvContext == null) {
        break missingId;
      }

      id = R.id.tv_no_documents;
      TextView tvNoDocuments = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDocuments == null) {
        break missingId;
      }

      id = R.id.tv_no_payments;
      TextView tvNoPayments = ViewBindings.findChildViewById(rootView, id);
      if (tvNoPayments == null) {
        break missingId;
      }

      id = R.id.tv_paid_amount;
      TextView tvPaidAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvPaidAmount == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total_amount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // Runs only after all seventeen lookups found a view. The cast requires the layout's root
      // element to be a NestedScrollView.
      return new FragmentFinanceDocumentsBinding((NestedScrollView) rootView, btnAddPayment, btnBack,
          btnGenerateDocument, btnPeriodFrom, btnPeriodTo, btnSelectAllVisible,
          layoutPeriodSelection, rvDocuments, rvPayments, rvRequestSelection, tvBalanceAmount,
          tvContext, tvNoDocuments, tvNoPayments, tvPaidAmount, tvTitle, tvTotalAmount);
    }
    // Example: if rv_payments is missing, the first eight lookups succeed and the ninth returns
    // null. Control arrives here with id equal to R.id.rv_payments, and the message names it in
    // package:type/entry form; the eight views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
