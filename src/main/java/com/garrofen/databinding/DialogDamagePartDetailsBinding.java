/*
 * Inflates or wraps the dialog_damage_part_details layout and exposes 23 required child views as
 * final fields: four buttons, four text inputs, eight spinners, three text views and four
 * LinearLayouts. Both inflate overloads delegate to bind, which resolves each child by resource ID
 * in a fixed order and passes all of them to the private constructor in one call. bind also
 * accepts a view tree inflated elsewhere. The first child that cannot be found stops the process
 * with a NullPointerException naming its ID, so a partly filled binding never exists.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garrofen.R;

public final class DialogDamagePartDetailsBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to FrameLayout, so the layout's root must
   * be a FrameLayout or a ClassCastException is thrown after all 23 lookups succeed.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The four MaterialButton fields, like every other field here, are final references only. The
   * binding attaches no listeners, so all click handling belongs to callers.
   */
  @NonNull
  public final MaterialButton btnDamageArmature;

  @NonNull
  public final MaterialButton btnDamageCancel;

  @NonNull
  public final MaterialButton btnDamageDelete;

  @NonNull
  public final MaterialButton btnDamageSave;

  /**
   * This one is a LinearLayout container rather than a control. It is looked up by its own ID,
   * damage_bottom_bar, even if the buttons above sit inside it.
   */
  @NonNull
  public final LinearLayout damageBottomBar;

  /**
   * The four TextInputEditText fields are bound as found, with no input type, text or limits
   * applied here. Whatever the layout declares for them stays in force.
   */
  @NonNull
  public final TextInputEditText etDamageComment;

  @NonNull
  public final TextInputEditText etDamageHeightMm;

  @NonNull
  public final TextInputEditText etDamageQuantity;

  @NonNull
  public final TextInputEditText etDamageWidthMm;

  /**
   * The three group_damage_* containers are held as LinearLayouts. Nothing in this class changes
   * their visibility or contents, so any toggling is done by the code that holds the binding.
   */
  @NonNull
  public final LinearLayout groupDamageHail;

  @NonNull
  public final LinearLayout groupDamageParking;

  @NonNull
  public final LinearLayout groupDamageStickyShape;

  /**
   * The eight Spinner fields are returned without adapters or selections. Callers must set an
   * adapter before reading a selected item.
   */
  @NonNull
  public final Spinner spDamageComplexity;

  @NonNull
  public final Spinner spDamageHailSize;

  @NonNull
  public final Spinner spDamageMaterial;

  @NonNull
  public final Spinner spDamagePaintFinish;

  @NonNull
  public final Spinner spDamageParkingUrgency;

  @NonNull
  public final Spinner spDamageShape;

  @NonNull
  public final Spinner spDamageSize;

  @NonNull
  public final Spinner spDamageType;

  /**
   * The three TextView fields are output-only as far as this class goes. It never writes text to
   * them.
   */
  @NonNull
  public final TextView tvDamageArmatureSummary;

  @NonNull
  public final TextView tvDamagePricePreview;

  @NonNull
  public final TextView tvDamageStickyPrice;

  /**
   * Private and reached only from bind. Its 24 parameters are the root followed by the 23 children
   * in alphabetical order of field name, the same order bind looks them up, so adding a view means
   * updating the field, this signature, the assignments and the lookup chain together.
   */
  private DialogDamagePartDetailsBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnDamageArmature, @NonNull MaterialButton btnDamageCancel,
      @NonNull MaterialButton btnDamageDelete, @NonNull MaterialButton btnDamageSave,
      @NonNull LinearLayout damageBottomBar, @NonNull TextInputEditText etDamageComment,
      @NonNull TextInputEditText etDamageHeightMm, @NonNull TextInputEditText etDamageQuantity,
      @NonNull TextInputEditText etDamageWidthMm, @NonNull LinearLayout groupDamageHail,
      @NonNull LinearLayout groupDamageParking, @NonNull LinearLayout groupDamageStickyShape,
      @NonNull Spinner spDamageComplexity, @NonNull Spinner spDamageHailSize,
      @NonNull Spinner spDamageMaterial, @NonNull Spinner spDamagePaintFinish,
      @NonNull Spinner spDamageParkingUrgency, @NonNull Spinner spDamageShape,
      @NonNull Spinner spDamageSize, @NonNull Spinner spDamageType,
      @NonNull TextView tvDamageArmatureSummary, @NonNull TextView tvDamagePricePreview,
      @NonNull TextView tvDamageStickyPrice) {
    // Plain assignments, with no copying or validation, since bind has already rejected any null
    // child.
    this.rootView = rootView;
    this.btnDamageArmature = btnDamageArmature;
    this.btnDamageCancel = btnDamageCancel;
    this.btnDamageDelete = btnDamageDelete;
    this.btnDamageSave = btnDamageSave;
    this.damageBottomBar = damageBottomBar;
    this.etDamageComment = etDamageComment;
    this.etDamageHeightMm = etDamageHeightMm;
    this.etDamageQuantity = etDamageQuantity;
    this.etDamageWidthMm = etDamageWidthMm;
    this.groupDamageHail = groupDamageHail;
    this.groupDamageParking = groupDamageParking;
    this.groupDamageStickyShape = groupDamageStickyShape;
    this.spDamageComplexity = spDamageComplexity;
    this.spDamageHailSize = spDamageHailSize;
    this.spDamageMaterial = spDamageMaterial;
    this.spDamagePaintFinish = spDamagePaintFinish;
    this.spDamageParkingUrgency = spDamageParkingUrgency;
    this.spDamageShape = spDamageShape;
    this.spDamageSize = spDamageSize;
    this.spDamageType = spDamageType;
    this.tvDamageArmatureSummary = tvDamageArmatureSummary;
    this.tvDamagePricePreview = tvDamagePricePreview;
    this.tvDamageStickyPrice = tvDamageStickyPrice;
  }

  /**
   * Narrows the ViewBinding return type to FrameLayout, so callers can use FrameLayout methods
   * without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, as used when the view is handed to a
   * dialog that adds it itself.
   */
  @NonNull
  public static DialogDamagePartDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDamagePartDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, because attachToRoot is false. When
    // attachToParent is true the view is added afterward through addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_damage_part_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDamagePartDetailsBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one is reported by its ID.
    int id;
    // A labeled block acts as a single exit for all 23 failure cases. Any break skips the
    // constructor and falls through to the exception below.
    missingId: {
      id = R.id.btn_damage_armature;
      MaterialButton btnDamageArmature = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageArmature == null) {
        break missingId;
      }

      id = R.id.btn_damage_cancel;
      MaterialButton btnDamageCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageCancel == null) {
        break missingId;
      }

      id = R.id.btn_damage_delete;
      MaterialButton btnDamageDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageDelete == null) {
        break missingId;
      }

      id = R.id.btn_damage_save;
      MaterialButton btnDamageSave = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageSave == null) {
        break missingId;
      }

      id = R.id.damage_bottom_bar;
      LinearLayout damageBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (damageBottomBar == null) {
        break missingId;
      }

      id = R.id.et_damage_comment;
      TextInputEditText etDamageComment = ViewBindings.findChildViewById(rootView, id);
      if (etDamageComment == null) {
        break missingId;
      }

      // Worked case: if the layout lacked et_damage_height_mm, the first six lookups would
      // succeed, id would be set to R.id.et_damage_height_mm here, the break would leave the
      // remaining 16 lookups unrun, and the message would name that ID.
      id = R.id.et_damage_height_mm;
      TextInputEditText etDamageHeightMm = ViewBindings.findChildViewById(rootView, id);
      if (etDamageHeightMm == null) {
        break missingId;
      }

      id = R.id.et_damage_quantity;
      TextInputEditText etDamageQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etDamageQuantity == null) {
        break missingId;
      }

      id = R.id.et_damage_width_mm;
      TextInputEditText etDamageWidthMm = ViewBindings.findChildViewById(rootView, id);
      if (etDamageWidthMm == null) {
        break missingId;
      }

      id = R.id.group_damage_hail;
      LinearLayout groupDamageHail = ViewBindings.findChildViewById(rootView, id);
      if (groupDamageHail == null) {
        break missingId;
      }

      id = R.id.group_damage_parking;
      LinearLayout groupDamageParking = ViewBindings.findChildViewById(rootView, id);
      if (groupDamageParking == null) {
        break missingId;
      }

      id = R.id.group_damage_sticky_shape;
      LinearLayout groupDamageStickyShape = ViewBindings.findChildViewById(rootView, id);
      if (groupDamageStickyShape == null) {
        break missingId;
      }

      // The spinners are looked up after the groups and before the text views, matching the
      // alphabetical order of the field names rather than their position in the layout.
      id = R.id.sp_damage_complexity;
      Spinner spDamageComplexity = ViewBindings.findChildViewById(rootView, id);
      if (spDamageComplexity == null) {
        break missingId;
      }

      id = R.id.sp_damage_hail_size;
      Spinner spDamageHailSize = ViewBindings.findChildViewById(rootView, id);
      if (spDamageHailSize == null) {
        break missingId;
      }

      id = R.id.sp_damage_material;
      Spinner spDamageMaterial = ViewBindings.findChildViewById(rootView, id);
      if (spDamageMaterial == null) {
        break missingId;
      }

      id = R.id.sp_damage_paint_finish;
      Spinner spDamagePaintFinish = ViewBindings.findChildViewById(rootView, id);
      if (spDamagePaintFinish == null) {
        break missingId;
      }

      id = R.id.sp_damage_parking_urgency;
      Spinner spDamageParkingUrgency = ViewBindings.findChildViewById(rootView, id);
      if (spDamageParkingUrgency == null) {
        break missingId;
      }

      id = R.id.sp_damage_shape;
      Spinner spDamageShape = ViewBindings.findChildViewById(rootView, id);
      if (spDamageShape == null) {
        break missingId;
      }

      id = R.id.sp_damage_size;
      Spinner spDamageSize = ViewBindings.findChildViewById(rootView, id);
      if (spDamageSize == null) {
        break missingId;
      }

      id = R.id.sp_damage_type;
      Spinner spDamageType = ViewBindings.findChildViewById(rootView, id);
      if (spDamageType == null) {
        break missingId;
      }

      id = R.id.tv_damage_armature_summary;
      TextView tvDamageArmatureSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageArmatureSummary == null) {
        break missingId;
      }

      id = R.id.tv_damage_price_preview;
      TextView tvDamagePricePreview = ViewBindings.findChildViewById(rootView, id);
      if (tvDamagePricePreview == null) {
        break missingId;
      }

      id = R.id.tv_damage_sticky_price;
      TextView tvDamageStickyPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvDamageStickyPrice == null) {
        break missingId;
      }

      // Reached only when all 23 lookups returned non-null. The cast here is the last check that
      // can fail.
      return new DialogDamagePartDetailsBinding((FrameLayout) rootView, btnDamageArmature,
          btnDamageCancel, btnDamageDelete, btnDamageSave, damageBottomBar, etDamageComment,
          etDamageHeightMm, etDamageQuantity, etDamageWidthMm, groupDamageHail, groupDamageParking,
          groupDamageStickyShape, spDamageComplexity, spDamageHailSize, spDamageMaterial,
          spDamagePaintFinish, spDamageParkingUrgency, spDamageShape, spDamageSize, spDamageType,
          tvDamageArmatureSummary, tvDamagePricePreview, tvDamageStickyPrice);
    }
    // The id left by the last assignment is always the one whose lookup returned null, because it
    // is set immediately before each search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
