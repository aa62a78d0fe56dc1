/*
 * Binds the views of the fragment_master_onboarding_payment layout into final fields along the
 * same inflate-then-bind path: either inflate method inflates the layout and hands the root to
 * bind. bind then finds ten required child views under the root in a fixed order. The binding is
 * built only when every view is found; otherwise bind throws, naming the first missing id.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * The private constructor makes bind the only way to get an instance, and every field is set once
 * there and never reassigned.
 */
public final class FragmentMasterOnboardingPaymentBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnFinish;

  @NonNull
  public final MaterialCardView cardFixed;

  @NonNull
  public final MaterialCardView cardHourly;

  @NonNull
  public final TextInputEditText etHourlyRate;

  @NonNull
  public final CircularProgressIndicator progressSave;

  @NonNull
  public final RadioButton radioFixed;

  @NonNull
  public final RadioButton radioHourly;

  @NonNull
  public final TextInputLayout tilHourlyRate;

  @NonNull
  public final MaterialTextView tvError;

  /**
   * The argument order must match the call in bind; cardFixed and cardHourly share a type, as do
   * radioFixed and radioHourly, so swapping either pair compiles but binds the wrong views.
   */
  private FragmentMasterOnboardingPaymentBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnBack, @NonNull MaterialButton btnFinish,
      @NonNull MaterialCardView cardFixed, @NonNull MaterialCardView cardHourly,
      @NonNull TextInputEditText etHourlyRate,
      @NonNull CircularProgressIndicator progressSave, @NonNull RadioButton radioFixed,
      @NonNull RadioButton radioHourly, @NonNull TextInputLayout tilHourlyRate,
      @NonNull MaterialTextView tvError) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnFinish = btnFinish;
    this.cardFixed = cardFixed;
    this.cardHourly = cardHourly;
    this.etHourlyRate = etHourlyRate;
    this.progressSave = progressSave;
    this.radioFixed = radioFixed;
    this.radioHourly = radioHourly;
    this.tilHourlyRate = tilHourlyRate;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMasterOnboardingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMasterOnboardingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forcing attachToRoot to false while still passing parent gives the root layout params for
    // that parent; attaching happens only through addView below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_master_onboarding_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMasterOnboardingPaymentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The lookups stop at the first null: if radio_fixed and tv_error were both absent, the break
    // happens at radio_fixed, and that name is the one reported.
    missingId: {
      id = R.id.btn_back;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_finish;
      MaterialButton btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.card_fixed;
      MaterialCardView cardFixed = ViewBindings.findChildViewById(rootView, id);
      if (cardFixed == null) {
        break missingId;
      }

      id = R.id.card_hourly;
      MaterialCardView cardHourly = ViewBindings.findChildViewById(rootView, id);
      if (cardHourly == null) {
        break missingId;
      }

      id = R.id.et_hourly_rate;
      TextInputEditText etHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (etHourlyRate == null) {
        break missingId;
      }

      id = R.id.progress_save;
      CircularProgressIndicator progressSave = ViewBindings.findChildViewById(rootView, id);
      if (progressSave == null) {
        break missingId;
      }

      id = R.id.radio_fixed;
      RadioButton radioFixed = ViewBindings.findChildViewById(rootView, id);
      if (radioFixed == null) {
        break missingId;
      }

      id = R.id.radio_hourly;
      RadioButton radioHourly = ViewBindings.findChildViewById(rootView, id);
      if (radioHourly == null) {
        break missingId;
      }

      id = R.id.til_hourly_rate;
      TextInputLayout tilHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (tilHourlyRate == null) {
        break missingId;
      }

      id = R.id.tv_error;
      MaterialTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout's root is another view type, even after
      // every child lookup has succeeded.
      return new FragmentMasterOnboardingPaymentBinding((NestedScrollView) rootView, btnBack,
          btnFinish, cardFixed, cardHourly, etHourlyRate, progressSave, radioFixed, radioHourly,
          tilHourlyRate, tvError);
    }
    // This is reached only through a break, so id holds the resource id of the view that was not
    // found, and getResourceName turns it into the full name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
