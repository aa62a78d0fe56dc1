/*
 * Binds the payment-request dialog layout: a LinearLayout root with one TextInputEditText, a
 * TextInputLayout, a RadioGroup, three MaterialRadioButtons and four TextViews. bind resolves
 * these ten children by id in alphabetical order and builds the binding only if all are present,
 * so inflate and bind either return a fully populated object or throw.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrofen.R;

public final class DialogRequestPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etPaymentAmount;

  /**
   * The three radio buttons are bound individually next to rgPaymentAction; the lookups only check
   * that each id exists, not that the buttons sit inside that group.
   * RadioGroup.getCheckedRadioButtonId returns -1 when nothing is checked, so compare its result
   * with a button's getId() rather than assuming a choice was made.
   */
  @NonNull
  public final MaterialRadioButton radioNoPayment;

  @NonNull
  public final MaterialRadioButton radioPaymentFull;

  @NonNull
  public final MaterialRadioButton radioPaymentPartial;

  @NonNull
  public final RadioGroup rgPaymentAction;

  @NonNull
  public final TextInputLayout tilPaymentAmount;

  /**
   * This binding only holds these four TextViews; whatever text they show is set by the code using
   * it.
   */
  @NonNull
  public final TextView tvPaymentNewRemaining;

  @NonNull
  public final TextView tvPaymentPaid;

  @NonNull
  public final TextView tvPaymentRemaining;

  @NonNull
  public final TextView tvPaymentTotal;

  private DialogRequestPaymentBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText etPaymentAmount, @NonNull MaterialRadioButton radioNoPayment,
      @NonNull MaterialRadioButton radioPaymentFull,
      @NonNull MaterialRadioButton radioPaymentPartial, @NonNull RadioGroup rgPaymentAction,
      @NonNull TextInputLayout tilPaymentAmount, @NonNull TextView tvPaymentNewRemaining,
      @NonNull TextView tvPaymentPaid, @NonNull TextView tvPaymentRemaining,
      @NonNull TextView tvPaymentTotal) {
    this.rootView = rootView;
    this.etPaymentAmount = etPaymentAmount;
    this.radioNoPayment = radioNoPayment;
    this.radioPaymentFull = radioPaymentFull;
    this.radioPaymentPartial = radioPaymentPartial;
    this.rgPaymentAction = rgPaymentAction;
    this.tilPaymentAmount = tilPaymentAmount;
    this.tvPaymentNewRemaining = tvPaymentNewRemaining;
    this.tvPaymentPaid = tvPaymentPaid;
    this.tvPaymentRemaining = tvPaymentRemaining;
    this.tvPaymentTotal = tvPaymentTotal;
  }

  /**
   * Narrows the return type to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the call returns the layout root; parent, if given, only shapes the
    // root's LayoutParams.
    View root = inflater.inflate(R.layout.dialog_request_payment, parent, false);
    // Requires a non-null parent when true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestPaymentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Alphabetical id order decides what is reported: if both til_payment_amount and
      // tv_payment_total are missing, the break at til_payment_amount leaves id there and the
      // message names only that one.
      id = R.id.et_payment_amount;
      TextInputEditText etPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (etPaymentAmount == null) {
        break missingId;
      }

      id = R.id.radio_no_payment;
      MaterialRadioButton radioNoPayment = ViewBindings.findChildViewById(rootView, id);
      if (radioNoPayment == null) {
        break missingId;
      }

      id = R.id.radio_payment_full;
      MaterialRadioButton radioPaymentFull = ViewBindings.findChildViewById(rootView, id);
      if (radioPaymentFull == null) {
        break missingId;
      }

      id = R.id.radio_payment_partial;
      MaterialRadioButton radioPaymentPartial = ViewBindings.findChildViewById(rootView, id);
      if (radioPaymentPartial == null) {
        break missingId;
      }

      id = R.id.rg_payment_action;
      RadioGroup rgPaymentAction = ViewBindings.findChildViewById(rootView, id);
      if (rgPaymentAction == null) {
        break missingId;
      }

      id = R.id.til_payment_amount;
      TextInputLayout tilPaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tilPaymentAmount == null) {
        break missingId;
      }

      id = R.id.tv_payment_new_remaining;
      TextView tvPaymentNewRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentNewRemaining == null) {
        break missingId;
      }

      id = R.id.tv_payment_paid;
      TextView tvPaymentPaid = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentPaid == null) {
        break missingId;
      }

      id = R.id.tv_payment_remaining;
      TextView tvPaymentRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentRemaining == null) {
        break missingId;
      }

      id = R.id.tv_payment_total;
      TextView tvPaymentTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentTotal == null) {
        break missingId;
      }

      // Arguments must match the constructor's order exactly; the three MaterialRadioButton and
      // four TextView parameters share types, so a swap compiles yet maps fields to the wrong
      // views. The cast needs a LinearLayout root.
      return new DialogRequestPaymentBinding((LinearLayout) rootView, etPaymentAmount,
          radioNoPayment, radioPaymentFull, radioPaymentPartial, rgPaymentAction, tilPaymentAmount,
          tvPaymentNewRemaining, tvPaymentPaid, tvPaymentRemaining, tvPaymentTotal);
    }
    // Full resource name such as package:id/tv_payment_total, looked up only after a miss.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
