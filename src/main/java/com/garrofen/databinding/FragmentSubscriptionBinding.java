/*
 * Holds typed references to the views of the fragment_subscription layout so callers reach them as
 * fields instead of looking each one up by ID. Either inflate overload inflates the layout, adds
 * it to a parent if asked, and passes the root to bind. bind looks up twenty-two child IDs in a
 * fixed order. It calls the private constructor only after every lookup has returned a view, so a
 * returned binding never has a null field. If any ID is absent, bind throws a NullPointerException
 * that names the first missing one.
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

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Every field is final and set once in the constructor, so an instance keeps referring to the same
 * view objects for its whole life. Binding the same root again yields a new object that points at
 * the same views.
 */
public final class FragmentSubscriptionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout so callers
   * need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the view bind found under the matching snake_case ID, for example
   * addonSection under R.id.addon_section and tvTotal under R.id.tv_total.
   */
  @NonNull
  public final LinearLayout addonSection;

  @NonNull
  public final MaterialButton btnAddonMinus;

  @NonNull
  public final MaterialButton btnAddonPay;

  @NonNull
  public final MaterialButton btnAddonPlus;

  @NonNull
  public final MaterialButton btnApplyPromo;

  @NonNull
  public final MaterialButton btnMinus;

  @NonNull
  public final MaterialButton btnPay;

  @NonNull
  public final MaterialButton btnPlus;

  @NonNull
  public final LinearLayout compareContainer;

  @NonNull
  public final TextInputEditText etPromoCode;

  @NonNull
  public final LinearLayout plansContainer;

  @NonNull
  public final TextInputLayout tilPromoCode;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialTextView tvAddonCount;

  @NonNull
  public final MaterialTextView tvAddonHint;

  @NonNull
  public final MaterialTextView tvAddonTotal;

  @NonNull
  public final MaterialTextView tvCurrentPlan;

  @NonNull
  public final MaterialTextView tvExtraCount;

  @NonNull
  public final MaterialTextView tvExtraHint;

  @NonNull
  public final MaterialTextView tvPromoStatus;

  @NonNull
  public final MaterialTextView tvSummaryLine;

  @NonNull
  public final MaterialTextView tvTotal;

  /**
   * Private, so the only way to get an instance is through bind, which passes each argument only
   * after checking it for null.
   */
  private FragmentSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addonSection, @NonNull MaterialButton btnAddonMinus,
      @NonNull MaterialButton btnAddonPay, @NonNull MaterialButton btnAddonPlus,
      @NonNull MaterialButton btnApplyPromo, @NonNull MaterialButton btnMinus,
      @NonNull MaterialButton btnPay, @NonNull MaterialButton btnPlus,
      @NonNull LinearLayout compareContainer, @NonNull TextInputEditText etPromoCode,
      @NonNull LinearLayout plansContainer, @NonNull TextInputLayout tilPromoCode,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView tvAddonCount,
      @NonNull MaterialTextView tvAddonHint, @NonNull MaterialTextView tvAddonTotal,
      @NonNull MaterialTextView tvCurrentPlan, @NonNull MaterialTextView tvExtraCount,
      @NonNull MaterialTextView tvExtraHint, @NonNull MaterialTextView tvPromoStatus,
      @NonNull MaterialTextView tvSummaryLine, @NonNull MaterialTextView tvTotal) {
    this.rootView = rootView;
    this.addonSection = addonSection;
    this.btnAddonMinus = btnAddonMinus;
    this.btnAddonPay = btnAddonPay;
    this.btnAddonPlus = btnAddonPlus;
    this.btnApplyPromo = btnApplyPromo;
    this.btnMinus = btnMinus;
    this.btnPay = btnPay;
    this.btnPlus = btnPlus;
    this.compareContainer = compareContainer;
    this.etPromoCode = etPromoCode;
    this.plansContainer = plansContainer;
    this.tilPromoCode = tilPromoCode;
    this.toolbar = toolbar;
    this.tvAddonCount = tvAddonCount;
    this.tvAddonHint = tvAddonHint;
    this.tvAddonTotal = tvAddonTotal;
    this.tvCurrentPlan = tvCurrentPlan;
    this.tvExtraCount = tvExtraCount;
    this.tvExtraHint = tvExtraHint;
    this.tvPromoStatus = tvPromoStatus;
    this.tvSummaryLine = tvSummaryLine;
    this.tvTotal = tvTotal;
  }

  /**
   * Returns the root given to bind, which is the view a caller should display. After either
   * inflate overload, this is the inflated layout itself, never the parent.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no container to build layout
   * parameters from. This suits callers that attach the view themselves later.
   */
  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets the inflater build the root's layout parameters from it, even when
   * attachToParent is false.
   */
  @NonNull
  public static FragmentSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. With true, LayoutInflater would return the parent
    // instead of the inflated root, and bind needs the root itself.
    View root = inflater.inflate(R.layout.fragment_subscription, parent, false);
    // When true, parent must be non-null because it is used directly. addView places the root
    // after parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing child ID surfaces to the caller here as the NullPointerException from bind.
    return bind(root);
  }

  /**
   * Also accepts a view inflated elsewhere, as long as it is a LinearLayout that contains every
   * required ID; otherwise the cast or a lookup fails.
   */
  @NonNull
  public static FragmentSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's ID.
    int id;
    // id is assigned before each search, so after a break it already names the view that was not
    // found. The block ends in a return, so code after it runs only through a break.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first is
      // reported. With tv_promo_status and tv_total both absent, the exception names
      // tv_promo_status.
      id = R.id.addon_section;
      LinearLayout addonSection = ViewBindings.findChildViewById(rootView, id);
      if (addonSection == null) {
        break missingId;
      }

      id = R.id.btn_addon_minus;
      MaterialButton btnAddonMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnAddonMinus == null) {
        break missingId;
      }

      id = R.id.btn_addon_pay;
      MaterialButton btnAddonPay = ViewBindings.findChildViewById(rootView, id);
      if (btnAddonPay == null) {
        break missingId;
      }

      id = R.id.btn_addon_plus;
      MaterialButton btnAddonPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnAddonPlus == null) {
        break missingId;
      }

      id = R.id.btn_apply_promo;
      MaterialButton btnApplyPromo = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyPromo == null) {
        break missingId;
      }

      id = R.id.btn_minus;
      MaterialButton btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btn_pay;
      MaterialButton btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btn_plus;
      MaterialButton btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.compare_container;
      LinearLayout compareContainer = ViewBindings.findChildViewById(rootView, id);
      if (compareContainer == null) {
        break missingId;
      }

      id = R.id.et_promo_code;
      TextInputEditText etPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (etPromoCode == null) {
        break missingId;
      }

      id = R.id.plans_container;
      LinearLayout plansContainer = ViewBindings.findChildViewById(rootView, id);
      if (plansContainer == null) {
        break missingId;
      }

      id = R.id.til_promo_code;
      TextInputLayout tilPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (tilPromoCode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_addon_count;
      MaterialTextView tvAddonCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonCount == null) {
        break missingId;
      }

      id = R.id.tv_addon_hint;
      MaterialTextView tvAddonHint = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonHint == null) {
        break missingId;
      }

      id = R.id.tv_addon_total;
      MaterialTextView tvAddonTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvAddonTotal == null) {
        break missingId;
      }

      id = R.id.tv_current_plan;
      MaterialTextView tvCurrentPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentPlan == null) {
        break missingId;
      }

      id = R.id.tv_extra_count;
      MaterialTextView tvExtraCount = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraCount == null) {
        break missingId;
      }

      id = R.id.tv_extra_hint;
      MaterialTextView tvExtraHint = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraHint == null) {
        break missingId;
      }

      id = R.id.tv_promo_status;
      MaterialTextView tvPromoStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPromoStatus == null) {
        break missingId;
      }

      id = R.id.tv_summary_line;
      MaterialTextView tvSummaryLine = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryLine == null) {
        break missingId;
      }

      id = R.id.tv_total;
      MaterialTextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Any other root type fails here with
      // a ClassCastException, after every lookup has already succeeded.
      return new FragmentSubscriptionBinding((LinearLayout) rootView, addonSection, btnAddonMinus,
          btnAddonPay, btnAddonPlus, btnApplyPromo, btnMinus, btnPay, btnPlus, compareContainer,
          etPromoCode, plansContainer, tilPromoCode, toolbar, tvAddonCount, tvAddonHint,
          tvAddonTotal, tvCurrentPlan, tvExtraCount, tvExtraHint, tvPromoStatus, tvSummaryLine,
          tvTotal);
    }
    // getResourceName turns the int ID back into package:type/entry form, for example
    // package:id/tv_total, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind and therefore from both inflate overloads; callers never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
