/*
 * Binds the workshop onboarding layout to typed view references. inflate builds the view tree from
 * fragment_master_onboarding_workshop and passes its root to bind. bind looks up twenty-six child
 * views by id and stops at the first one that is missing. The result holds the root scroll view,
 * four buttons, ten text fields with their ten input layouts, a logo preview and a save progress
 * indicator, all fixed at construction. The constructor is private, so callers get an instance
 * only through inflate or bind and then read the public fields.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrofen.R;

/**
 * Every field is final and set only in the private constructor. A built instance therefore never
 * changes which views it points to. None of its fields is null, because bind checks each lookup
 * before constructing.
 */
public final class FragmentMasterOnboardingWorkshopBinding implements ViewBinding {
  /**
   * This is the inflated layout's root, and getRoot returns it. bind casts the view it is given to
   * NestedScrollView, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final androidx.core.widget.NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnClearLogo;

  @NonNull
  public final MaterialButton btnPickLogo;

  @NonNull
  public final MaterialButton btnSaveContinue;

  @NonNull
  public final MaterialButton btnSkip;

  @NonNull
  public final TextInputEditText etAddress;

  @NonNull
  public final TextInputEditText etBankDetails;

  @NonNull
  public final TextInputEditText etBrandName;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etInn;

  @NonNull
  public final TextInputEditText etLegalName;

  @NonNull
  public final TextInputEditText etOgrn;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextInputEditText etStampText;

  @NonNull
  public final TextInputEditText etVat;

  @NonNull
  public final ImageView ivWorkshopLogoPreview;

  @NonNull
  public final CircularProgressIndicator progressSave;

  /**
   * This is the same object as rootView. bind takes it by casting the root rather than by lookup,
   * so the two fields always refer to one view.
   */
  @NonNull
  public final androidx.core.widget.NestedScrollView scrollWorkshopOnboarding;

  @NonNull
  public final TextInputLayout tilAddress;

  @NonNull
  public final TextInputLayout tilBankDetails;

  @NonNull
  public final TextInputLayout tilBrandName;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilInn;

  @NonNull
  public final TextInputLayout tilLegalName;

  @NonNull
  public final TextInputLayout tilOgrn;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextInputLayout tilStampText;

  @NonNull
  public final TextInputLayout tilVat;

  /**
   * The constructor only stores its arguments. Callers reach it through bind, which has already
   * confirmed that each view exists.
   */
  private FragmentMasterOnboardingWorkshopBinding(@NonNull
      androidx.core.widget.NestedScrollView rootView, @NonNull MaterialButton btnClearLogo,
      @NonNull MaterialButton btnPickLogo, @NonNull MaterialButton btnSaveContinue,
      @NonNull MaterialButton btnSkip, @NonNull TextInputEditText etAddress,
      @NonNull TextInputEditText etBankDetails, @NonNull TextInputEditText etBrandName,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etInn,
      @NonNull TextInputEditText etLegalName, @NonNull TextInputEditText etOgrn,
      @NonNull TextInputEditText etPhone, @NonNull TextInputEditText etStampText,
      @NonNull TextInputEditText etVat, @NonNull ImageView ivWorkshopLogoPreview,
      @NonNull CircularProgressIndicator progressSave,
      @NonNull androidx.core.widget.NestedScrollView scrollWorkshopOnboarding,
      @NonNull TextInputLayout tilAddress, @NonNull TextInputLayout tilBankDetails,
      @NonNull TextInputLayout tilBrandName, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilInn, @NonNull TextInputLayout tilLegalName,
      @NonNull TextInputLayout tilOgrn, @NonNull TextInputLayout tilPhone,
      @NonNull TextInputLayout tilStampText, @NonNull TextInputLayout tilVat) {
    this.rootView = rootView;
    this.btnClearLogo = btnClearLogo;
    this.btnPickLogo = btnPickLogo;
    this.btnSaveContinue = btnSaveContinue;
    this.btnSkip = btnSkip;
    this.etAddress = etAddress;
    this.etBankDetails = etBankDetails;
    this.etBrandName = etBrandName;
    this.etEmail = etEmail;
    this.etInn = etInn;
    this.etLegalName = etLegalName;
    this.etOgrn = etOgrn;
    this.etPhone = etPhone;
    this.etStampText = etStampText;
    this.etVat = etVat;
    this.ivWorkshopLogoPreview = ivWorkshopLogoPreview;
    this.progressSave = progressSave;
    this.scrollWorkshopOnboarding = scrollWorkshopOnboarding;
    this.tilAddress = tilAddress;
    this.tilBankDetails = tilBankDetails;
    this.tilBrandName = tilBrandName;
    this.tilEmail = tilEmail;
    this.tilInn = tilInn;
    this.tilLegalName = tilLegalName;
    this.tilOgrn = tilOgrn;
    this.tilPhone = tilPhone;
    this.tilStampText = tilStampText;
    this.tilVat = tilVat;
  }

  @Override
  @NonNull
  public androidx.core.widget.NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * This overload inflates without a parent, so the root gets no layout params from a container
   * and is not attached anywhere.
   */
  @NonNull
  public static FragmentMasterOnboardingWorkshopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMasterOnboardingWorkshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching, so inflate returns the layout's root
    // and not the parent. A given parent only supplies layout params at this step, and the
    // explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_master_onboarding_workshop, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * bind also works on a tree that is already inflated. Lookups run in field order and stop at the
   * first missing id. For example, if btn_pick_logo and et_vat are both absent, the error names
   * btn_pick_logo.
   */
  @NonNull
  public static FragmentMasterOnboardingWorkshopBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.btn_clear_logo;
      // findChildViewById searches the views beneath rootView, not rootView itself. If the found
      // view is not a MaterialButton, this assignment fails with ClassCastException.
      MaterialButton btnClearLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLogo == null) {
        break missingId;
      }

      id = R.id.btn_pick_logo;
      MaterialButton btnPickLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnPickLogo == null) {
        break missingId;
      }

      id = R.id.btn_save_continue;
      MaterialButton btnSaveContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveContinue == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      MaterialButton btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.et_address;
      TextInputEditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.et_bank_details;
      TextInputEditText etBankDetails = ViewBindings.findChildViewById(rootView, id);
      if (etBankDetails == null) {
        break missingId;
      }

      id = R.id.et_brand_name;
      TextInputEditText etBrandName = ViewBindings.findChildViewById(rootView, id);
      if (etBrandName == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_inn;
      TextInputEditText etInn = ViewBindings.findChildViewById(rootView, id);
      if (etInn == null) {
        break missingId;
      }

      id = R.id.et_legal_name;
      TextInputEditText etLegalName = ViewBindings.findChildViewById(rootView, id);
      if (etLegalName == null) {
        break missingId;
      }

      id = R.id.et_ogrn;
      TextInputEditText etOgrn = ViewBindings.findChildViewById(rootView, id);
      if (etOgrn == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_stamp_text;
      TextInputEditText etStampText = ViewBindings.findChildViewById(rootView, id);
      if (etStampText == null) {
        break missingId;
      }

      id = R.id.et_vat;
      TextInputEditText etVat = ViewBindings.findChildViewById(rootView, id);
      if (etVat == null) {
        break missingId;
      }

      id = R.id.iv_workshop_logo_preview;
      ImageView ivWorkshopLogoPreview = ViewBindings.findChildViewById(rootView, id);
      if (ivWorkshopLogoPreview == null) {
        break missingId;
      }

      id = R.id.progress_save;
      CircularProgressIndicator progressSave = ViewBindings.findChildViewById(rootView, id);
      if (progressSave == null) {
        break missingId;
      }

      // The scroll view is the root itself, so it is taken by cast instead of lookup and needs no
      // null check. At this point id still holds progress_save, but it is only read if a later
      // lookup fails and overwrites it first.
      androidx.core.widget.NestedScrollView scrollWorkshopOnboarding = (androidx.core.widget.NestedScrollView) rootView;

      id = R.id.til_address;
      TextInputLayout tilAddress = ViewBindings.findChildViewById(rootView, id);
      if (tilAddress == null) {
        break missingId;
      }

      id = R.id.til_bank_details;
      TextInputLayout tilBankDetails = ViewBindings.findChildViewById(rootView, id);
      if (tilBankDetails == null) {
        break missingId;
      }

      id = R.id.til_brand_name;
      TextInputLayout tilBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tilBrandName == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_inn;
      TextInputLayout tilInn = ViewBindings.findChildViewById(rootView, id);
      if (tilInn == null) {
        break missingId;
      }

      id = R.id.til_legal_name;
      TextInputLayout tilLegalName = ViewBindings.findChildViewById(rootView, id);
      if (tilLegalName == null) {
        break missingId;
      }

      id = R.id.til_ogrn;
      TextInputLayout tilOgrn = ViewBindings.findChildViewById(rootView, id);
      if (tilOgrn == null) {
        break missingId;
      }

      id = R.id.til_phone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.til_stamp_text;
      TextInputLayout tilStampText = ViewBindings.findChildViewById(rootView, id);
      if (tilStampText == null) {
        break missingId;
      }

      id = R.id.til_vat;
      TextInputLayout tilVat = ViewBindings.findChildViewById(rootView, id);
      if (tilVat == null) {
        break missingId;
      }

      // This is reached only when all twenty-six lookups succeed. The root is cast again for the
      // rootView field, which is the same object as scrollWorkshopOnboarding.
      return new FragmentMasterOnboardingWorkshopBinding((androidx.core.widget.NestedScrollView) rootView, btnClearLogo,
          btnPickLogo, btnSaveContinue, btnSkip, etAddress, etBankDetails, etBrandName, etEmail,
          etInn, etLegalName, etOgrn, etPhone, etStampText, etVat, ivWorkshopLogoPreview,
          progressSave, scrollWorkshopOnboarding, tilAddress, tilBankDetails, tilBrandName, tilEmail,
          tilInn, tilLegalName, tilOgrn, tilPhone, tilStampText, tilVat);
    }
    // getResourceName gives the "package:type/entry" form, for example "com.garrofen:id/btn_skip".
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so callers never receive a null binding
    // or one with only some views set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
