/*
 * Inflates or wraps the dialog_damage_pricing_settings layout and exposes 15 required views as
 * final fields under a ScrollView root: ten MaterialButtons, two text inputs, one LinearLayout row
 * and two TextViews. Both inflate overloads pass the new view to bind, which finds each child by
 * resource ID, stops at the first one missing, and otherwise hands them all to the private
 * constructor. The class holds references only and sets no listeners, text or visibility, so all
 * behavior lives with the caller.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garrofen.R;

public final class DialogDamagePricingSettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to ScrollView, so a layout whose root is
   * another type fails with a ClassCastException once all lookups pass.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The five btn_edit_damage_* buttons do not pair one-to-one with the five btn_help_damage_*
   * buttons. The shape table has an edit button but no help button, and the visit cost has a help
   * button but no edit button.
   */
  @NonNull
  public final MaterialButton btnEditDamageArmatureCatalog;

  @NonNull
  public final MaterialButton btnEditDamageModifiers;

  @NonNull
  public final MaterialButton btnEditDamageQuickAdjustment;

  @NonNull
  public final MaterialButton btnEditDamageShapeTable;

  @NonNull
  public final MaterialButton btnEditDamageSizeGrid;

  @NonNull
  public final MaterialButton btnHelpDamageArmatureCatalog;

  @NonNull
  public final MaterialButton btnHelpDamageModifiers;

  @NonNull
  public final MaterialButton btnHelpDamageQuickAdjustment;

  @NonNull
  public final MaterialButton btnHelpDamageSizeGrid;

  @NonNull
  public final MaterialButton btnHelpDamageVisitCost;

  /**
   * Both text inputs are handed back exactly as inflated. Nothing here parses, formats or
   * restricts their contents.
   */
  @NonNull
  public final TextInputEditText etDamagePremiumCarPercent;

  @NonNull
  public final TextInputEditText etDamageVisitCost;

  /**
   * A LinearLayout container bound by its own ID, row_damage_visit_cost, separate from the help
   * button and text input bound under their own IDs.
   */
  @NonNull
  public final LinearLayout rowDamageVisitCost;

  /**
   * The two TextViews get no text from this class. Any note or formula shown in them comes from
   * the layout or from the caller.
   */
  @NonNull
  public final TextView tvDamageCatalogAdminNote;

  @NonNull
  public final TextView tvDamagePricingFormula;

  /**
   * Private. The only caller is bind, after every lookup has returned non-null, and the parameters
   * follow the alphabetical order of the field names.
   */
  private DialogDamagePricingSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnEditDamageArmatureCatalog,
      @NonNull MaterialButton btnEditDamageModifiers,
      @NonNull MaterialButton btnEditDamageQuickAdjustment,
      @NonNull MaterialButton btnEditDamageShapeTable, @NonNull MaterialButton btnEditDamageSizeGrid,
      @NonNull MaterialButton btnHelpDamageArmatureCatalog,
      @NonNull MaterialButton btnHelpDamageModifiers,
      @NonNull MaterialButton btnHelpDamageQuickAdjustment,
      @NonNull MaterialButton btnHelpDamageSizeGrid, @NonNull MaterialButton btnHelpDamageVisitCost,
      @NonNull TextInputEditText etDamagePremiumCarPercent,
      @NonNull TextInputEditText etDamageVisitCost, @NonNull LinearLayout rowDamageVisitCost,
      @NonNull TextView tvDamageCatalogAdminNote, @NonNull TextView tvDamagePricingFormula) {
    // Assigns the references as given, without copying them.
    this.rootView = rootView;
    this.btnEditDamageArmatureCatalog = btnEditDamageArmatureCatalog;
    this.btnEditDamageModifiers = btnEditDamageModifiers;
    this.btnEditDamageQuickAdjustment = btnEditDamageQuickAdjustment;
    this.btnEditDamageShapeTable = btnEditDamageShapeTable;
    this.btnEditDamageSizeGrid = btnEditDamageSizeGrid;
    this.btnHelpDamageArmatureCatalog = btnHelpDamageArmatureCatalog;
    this.btnHelpDamageModifiers = btnHelpDamageModifiers;
    this.btnHelpDamageQuickAdjustment = btnHelpDamageQuickAdjustment;
    this.btnHelpDamageSizeGrid = btnHelpDamageSizeGrid;
    this.btnHelpDamageVisitCost = btnHelpDamageVisitCost;
    this.etDamagePremiumCarPercent = etDamagePremiumCarPercent;
    this.etDamageVisitCost = etDamageVisitCost;
    this.rowDamageVisitCost = rowDamageVisitCost;
    this.tvDamageCatalogAdminNote = tvDamageCatalogAdminNote;
    this.tvDamagePricingFormula = tvDamagePricingFormula;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the result has no parent layout parameters and
   * is not attached anywhere.
   */
  @NonNull
  public static DialogDamagePricingSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDamagePricingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater only borrows parent for layout parameters. Attaching is
    // done by addView, so attachToParent true with a null parent cannot work.
    View root = inflater.inflate(R.layout.dialog_damage_pricing_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDamagePricingSettingsBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // Worked case: if btn_help_damage_size_grid were absent, the eight lookups before it would
    // succeed, id would hold R.id.btn_help_damage_size_grid, the break would skip the last six
    // lookups, and the exception would name that ID.
    missingId: {
      id = R.id.btn_edit_damage_armature_catalog;
      MaterialButton btnEditDamageArmatureCatalog = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamageArmatureCatalog == null) {
        break missingId;
      }

      id = R.id.btn_edit_damage_modifiers;
      MaterialButton btnEditDamageModifiers = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamageModifiers == null) {
        break missingId;
      }

      id = R.id.btn_edit_damage_quick_adjustment;
      MaterialButton btnEditDamageQuickAdjustment = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamageQuickAdjustment == null) {
        break missingId;
      }

      id = R.id.btn_edit_damage_shape_table;
      MaterialButton btnEditDamageShapeTable = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamageShapeTable == null) {
        break missingId;
      }

      id = R.id.btn_edit_damage_size_grid;
      MaterialButton btnEditDamageSizeGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnEditDamageSizeGrid == null) {
        break missingId;
      }

      id = R.id.btn_help_damage_armature_catalog;
      MaterialButton btnHelpDamageArmatureCatalog = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpDamageArmatureCatalog == null) {
        break missingId;
      }

      id = R.id.btn_help_damage_modifiers;
      MaterialButton btnHelpDamageModifiers = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpDamageModifiers == null) {
        break missingId;
      }

      id = R.id.btn_help_damage_quick_adjustment;
      MaterialButton btnHelpDamageQuickAdjustment = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpDamageQuickAdjustment == null) {
        break missingId;
      }

      id = R.id.btn_help_damage_size_grid;
      MaterialButton btnHelpDamageSizeGrid = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpDamageSizeGrid == null) {
        break missingId;
      }

      id = R.id.btn_help_damage_visit_cost;
      MaterialButton btnHelpDamageVisitCost = ViewBindings.findChildViewById(rootView, id);
      if (btnHelpDamageVisitCost == null) {
        break missingId;
      }

      id = R.id.et_damage_premium_car_percent;
      TextInputEditText etDamagePremiumCarPercent = ViewBindings.findChildViewById(rootView, id);
      if (etDamagePremiumCarPercent == null) {
        break missingId;
      }

      id = R.id.et_damage_visit_cost;
      TextInputEditText etDamageVisitCost = ViewBindings.findChildViewById(rootView, id);
      if (etDamageVisitCost == null) {
        break missingId;
      }

      id = R.id.row_damage_visit_cost;
      LinearLayout rowDamageVisitCost = ViewBindings.findChildViewById(rootView, id);
      if (rowDamageVisitCost == null) {
        break missingId;
      }

      id = R.id.tv_damage_catalog_admin_note;
      TextView tvDamageCatalogAdminNote = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageCatalogAdminNote == null) {
        break missingId;
      }

      id = R.id.tv_damage_pricing_formula;
      TextView tvDamagePricingFormula = ViewBindings.findChildViewById(rootView, id);
      if (tvDamagePricingFormula == null) {
        break missingId;
      }

      // Only reached when all 15 children were found. The ScrollView cast is the remaining way
      // this call can fail.
      return new DialogDamagePricingSettingsBinding((ScrollView) rootView,
          btnEditDamageArmatureCatalog, btnEditDamageModifiers, btnEditDamageQuickAdjustment,
          btnEditDamageShapeTable, btnEditDamageSizeGrid, btnHelpDamageArmatureCatalog,
          btnHelpDamageModifiers, btnHelpDamageQuickAdjustment, btnHelpDamageSizeGrid,
          btnHelpDamageVisitCost, etDamagePremiumCarPercent, etDamageVisitCost, rowDamageVisitCost,
          tvDamageCatalogAdminNote, tvDamagePricingFormula);
    }
    // Because id is assigned just before each search, it always names the lookup that failed.
    // getResourceName then turns that number into its readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
