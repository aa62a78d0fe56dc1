/*
 * Binds the views of the fragment_damage_scheme layout to typed public fields, so callers can
 * reach them without repeated lookups. Either inflate overload builds the view tree from that
 * layout, optionally adds it to a parent, and hands the root to bind. bind looks up twenty-nine
 * child views by id in a fixed order and builds the binding only when every one is found, passing
 * them with the root to the private constructor. The resulting object holds final references into
 * that single tree and does not change after construction. getRoot returns the ScrollView at the
 * top of the tree.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.garrofen.R;
import com.garrofen.ui.newrequest.DamageCarTurntableView;

/**
 * Implements ViewBinding, whose one method getRoot lets generic code handle this binding like any
 * other without knowing its fields.
 */
public final class FragmentDamageSchemeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its type is ScrollView because bind casts the
   * passed root to that class, so a root of any other class fails with ClassCastException before
   * this field is set.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnApplyDamage;

  @NonNull
  public final MaterialButton btnClearDamage;

  @NonNull
  public final MaterialButton btnHelpPriceLevel;

  @NonNull
  public final MaterialButton btnPricingSettings;

  @NonNull
  public final MaterialButton btnResetPriceLevel;

  @NonNull
  public final MaterialButton btnSelectDamageElement;

  @NonNull
  public final MaterialButton btnToggleDamagePanel;

  @NonNull
  public final MaterialButton btnViewLeft;

  @NonNull
  public final MaterialButton btnViewRight;

  @NonNull
  public final MaterialButton btnViewTop;

  @NonNull
  public final MaterialCardView cardPriceLevel;

  @NonNull
  public final LinearLayout containerDamageItems;

  /**
   * Typed as the app's own DamageCarTurntableView, so the layout must place that class, or a
   * subclass, at damage_car_turntable. The lookup result in bind is cast to this type when it is
   * assigned.
   */
  @NonNull
  public final DamageCarTurntableView damageCarTurntable;

  /**
   * A LinearLayout with id root_content somewhere inside the tree. It is a separate view from
   * rootView, which is the ScrollView returned by getRoot.
   */
  @NonNull
  public final LinearLayout rootContent;

  @NonNull
  public final MaterialCardView schemeCard;

  @NonNull
  public final MaterialButtonToggleGroup schemeViewToggle;

  @NonNull
  public final Slider sliderPriceLevel;

  @NonNull
  public final Spinner spinnerCarClass;

  @NonNull
  public final Spinner spinnerWorkType;

  @NonNull
  public final SwitchMaterial switchApplyDamageCost;

  @NonNull
  public final TextView tvDamageCostWarning;

  @NonNull
  public final TextView tvDamageTotal;

  @NonNull
  public final TextView tvPriceLevelAdjusted;

  @NonNull
  public final TextView tvPriceLevelBase;

  @NonNull
  public final TextView tvPriceLevelMax;

  @NonNull
  public final TextView tvPriceLevelMin;

  @NonNull
  public final TextView tvPriceLevelPermission;

  @NonNull
  public final TextView tvPriceLevelStatus;

  @NonNull
  public final TextView tvSelectedParts;

  private FragmentDamageSchemeBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnApplyDamage, @NonNull MaterialButton btnClearDamage,
      @NonNull MaterialButton btnHelpPriceLevel, @NonNull MaterialButton btnPricingSettings,
      @NonNull MaterialButton btnResetPriceLevel, @NonNull MaterialButton btnSelectDamageElement,
      @NonNull MaterialButton btnToggleDamagePanel, @NonNull MaterialButton btnViewLeft,
      @NonNull MaterialButton btnViewRight, @NonNull MaterialButton btnViewTop,
      @NonNull MaterialCardView cardPriceLevel, @NonNull LinearLayout containerDamageItems,
      @NonNull DamageCarTurntableView damageCarTurntable, @NonNull LinearLayout rootContent,
      @NonNull MaterialCardView schemeCard, @NonNull MaterialButtonToggleGroup schemeViewToggle,
      @NonNull Slider sliderPriceLevel, @NonNull Spinner spinnerCarClass,
      @NonNull Spinner spinnerWorkType, @NonNull SwitchMaterial switchApplyDamageCost,
      @NonNull TextView tvDamageCostWarning, @NonNull TextView tvDamageTotal,
      @NonNull TextView tvPriceLevelAdjusted, @NonNull TextView tvPriceLevelBase,
      @NonNull TextView tvPriceLevelMax, @NonNull TextView tvPriceLevelMin,
      @NonNull TextView tvPriceLevelPermission, @NonNull TextView tvPriceLevelStatus,
      @NonNull TextView tvSelectedParts) {
    this.rootView = rootView;
    this.btnApplyDamage = btnApplyDamage;
    this.btnClearDamage = btnClearDamage;
    this.btnHelpPriceLevel = btnHelpPriceLevel;
    this.btnPricingSettings = btnPricingSettings;
    this.btnResetPriceLevel = btnResetPriceLevel;
    this.btnSelectDamageElement = btnSelectDamageElement;
    this.btnToggleDamagePanel = btnToggleDamagePanel;
    this.btnViewLeft = btnViewLeft;
    this.btnViewRight = btnViewRight;
    this.btnViewTop = btnViewTop;
    this.cardPriceLevel = cardPriceLevel;
    this.containerDamageItems = containerDamageItems;
    this.damageCarTurntable = damageCarTurntable;
    this.rootContent = rootContent;
    this.schemeCard = schemeCard;
    this.schemeViewToggle = schemeViewToggle;
    this.sliderPriceLevel = sliderPriceLevel;
    this.spinnerCarClass = spinnerCarClass;
    this.spinnerWorkType = spinnerWorkType;
    this.switchApplyDamageCost = switchApplyDamageCost;
    this.tvDamageCostWarning = tvDamageCostWarning;
    this.tvDamageTotal = tvDamageTotal;
    this.tvPriceLevelAdjusted = tvPriceLevelAdjusted;
    this.tvPriceLevelBase = tvPriceLevelBase;
    this.tvPriceLevelMax = tvPriceLevelMax;
    this.tvPriceLevelMin = tvPriceLevelMin;
    this.tvPriceLevelPermission = tvPriceLevelPermission;
    this.tvPriceLevelStatus = tvPriceLevelStatus;
    this.tvSelectedParts = tvSelectedParts;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers get the concrete root without
   * casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with no parent and attachToParent false. The returned root therefore has no parent,
   * its layout_ attributes are not resolved against a container, and the caller must add it
   * somewhere itself.
   */
  @NonNull
  public static FragmentDamageSchemeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing true for attachToParent requires a non-null parent, because parent.addView below would
   * otherwise throw NullPointerException.
   */
  @NonNull
  public static FragmentDamageSchemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching is wanted. The parent is still used to
    // build layout parameters for the root, and the attaching is done by the explicit addView
    // below. This way bind receives the layout's own root rather than the parent, which is what
    // LayoutInflater returns when attach is true.
    View root = inflater.inflate(R.layout.fragment_damage_scheme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Creates no views and only finds them, so it also works on a tree that was inflated elsewhere,
   * as long as that tree matches the layout.
   */
  @NonNull
  public static FragmentDamageSchemeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The labeled block holds every lookup. A break jumps past the return to the code after the
    // block, where id still names the lookup that failed, so the method either returns a complete
    // binding or throws.
    missingId: {
      id = R.id.btn_apply_damage;
      // findChildViewById searches the views under rootView. Its generic result is cast to
      // MaterialButton on assignment, so a view of another class at this id throws
      // ClassCastException instead of reaching the null check.
      MaterialButton btnApplyDamage = ViewBindings.findChildViewById(rootView, id);
      if (btnApplyDamage == null) {
        break missingId;
      }

      id = R.id.btn_clear_damage;
      MaterialButton btnClearDamage = ViewBindings.findChildViewById(rootView, id);
      if (btnClearDamage == null) {
        break missingId;
      }

      id = R.id.btn_help_price_level;
      MaterialButton btnHelpPriceLevel = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpPriceLevel == null) {
        break missingId;
      }

      id = R.id.btn_pricing_settings;
      MaterialButton btnPricingSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnPricingSettings == null) {
        break missingId;
      }

      id = R.id.btn_reset_price_level;
      MaterialButton btnResetPriceLevel = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPriceLevel == null) {
        break missingId;
      }

      id = R.id.btn_select_damage_element;
      MaterialButton btnSelectDamageElement = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectDamageElement == null) {
        break missingId;
      }

      id = R.id.btn_toggle_damage_panel;
      MaterialButton btnToggleDamagePanel = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDamagePanel == null) {
        break missingId;
      }

      id = R.id.btn_view_left;
      MaterialButton btnViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnViewLeft == null) {
        break missingId;
      }

      id = R.id.btn_view_right;
      MaterialButton btnViewRight = ViewBindings.findChildViewById(rootView, id);
      if (btnViewRight == null) {
        break missingId;
      }

      id = R.id.btn_view_top;
      MaterialButton btnViewTop = ViewBindings.findChildViewById(rootView, id);
      if (btnViewTop == null) {
        break missingId;
      }

      id = R.id.card_price_level;
      MaterialCardView cardPriceLevel = ViewBindings.findChildViewById(rootView, id);
      if (cardPriceLevel == null) {
        break missingId;
      }

      id = R.id.container_damage_items;
      LinearLayout containerDamageItems = ViewBindings.findChildViewById(rootView, id);
      if (containerDamageItems == null) {
        break missingId;
      }

      id = R.id.damage_car_turntable;
      DamageCarTurntableView damageCarTurntable = ViewBindings.findChildViewById(rootView, id);
      if (damageCarTurntable == null) {
        break missingId;
      }

      id = R.id.root_content;
      LinearLayout rootContent = ViewBindings.findChildViewById(rootView, id);
      if (rootContent == null) {
        break missingId;
      }

      id = R.id.scheme_card;
      MaterialCardView schemeCard = ViewBindings.findChildViewById(rootView, id);
      if (schemeCard == null) {
        break missingId;
      }

      id = R.id.scheme_view_toggle;
      MaterialButtonToggleGroup schemeViewToggle = ViewBindings.findChildViewById(rootView, id);
      if (schemeViewToggle == null) {
        break missingId;
      }

      id = R.id.slider_price_level;
      Slider sliderPriceLevel = ViewBindings.findChildViewById(rootView, id);
      if (sliderPriceLevel == null) {
        break missingId;
      }

      id = R.id.spinner_car_class;
      Spinner spinnerCarClass = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCarClass == null) {
        break missingId;
      }

      id = R.id.spinner_work_type;
      Spinner spinnerWorkType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWorkType == null) {
        break missingId;
      }

      id = R.id.switch_apply_damage_cost;
      SwitchMaterial switchApplyDamageCost = ViewBindings.findChildViewById(rootView, id);
      if (switchApplyDamageCost == null) {
        break missingId;
      }

      id = R.id.tv_damage_cost_warning;
      TextView tvDamageCostWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageCostWarning == null) {
        break missingId;
      }

      id = R.id.tv_damage_total;
      TextView tvDamageTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageTotal == null) {
        break missingId;
      }

      id = R.id.tv_price_level_adjusted;
      TextView tvPriceLevelAdjusted = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLevelAdjusted == null) {
        break missingId;
      }

      id = R.id.tv_price_level_base;
      TextView tvPriceLevelBase = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLevelBase == null) {
        break missingId;
      }

      id = R.id.tv_price_level_max;
      TextView tvPriceLevelMax = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLevelMax == null) {
        break missingId;
      }

      id = R.id.tv_price_level_min;
      TextView tvPriceLevelMin = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLevelMin == null) {
        break missingId;
      }

      id = R.id.tv_price_level_permission;
      TextView tvPriceLevelPermission = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLevelPermission == null) {
        break missingId;
      }

      id = R.id.tv_price_level_status;
      TextView tvPriceLevelStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceLevelStatus == null) {
        break missingId;
      }

      id = R.id.tv_selected_parts;
      TextView tvSelectedParts = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedParts == null) {
        break missingId;
      }

      // Reached only when none of the twenty-nine lookups broke out. rootView is cast to
      // ScrollView here, so the layout's root element must be that class.
      return new FragmentDamageSchemeBinding((ScrollView) rootView, btnApplyDamage, btnClearDamage,
          btnHelpPriceLevel, btnPricingSettings, btnResetPriceLevel, btnSelectDamageElement,
          btnToggleDamagePanel, btnViewLeft, btnViewRight, btnViewTop, cardPriceLevel,
          containerDamageItems, damageCarTurntable, rootContent, schemeCard, schemeViewToggle,
          sliderPriceLevel, spinnerCarClass, spinnerWorkType, switchApplyDamageCost,
          tvDamageCostWarning, tvDamageTotal, tvPriceLevelAdjusted, tvPriceLevelBase,
          tvPriceLevelMax, tvPriceLevelMin, tvPriceLevelPermission, tvPriceLevelStatus,
          tvSelectedParts);
    }
    // Example: if the layout lacks tv_damage_total, the first twenty-one lookups succeed and id is
    // set to R.id.tv_damage_total. That lookup returns null and the break lands here.
    // getResourceName returns a name of the form package:type/entry, so the message ends with
    // id/tv_damage_total after the package.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing id is reported, because the later views are never looked up. Adding
    // one missing view to the layout can therefore reveal the next missing one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
