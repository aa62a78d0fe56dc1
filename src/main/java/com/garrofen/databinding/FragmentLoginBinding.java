/*
 * Binds the views of the fragment_login layout into one object whose public final fields each hold
 * one required child view, so calling code reaches views by field instead of repeated lookups.
 * Callers either inflate the layout through one of the two inflate methods, which both end in
 * bind, or call bind directly on a view they already hold. bind finds every required id under the
 * root in a fixed order. It then either builds the instance through the private constructor or
 * throws on the first id it cannot find. After creation the fields never change, and getRoot hands
 * back the scroll view that contains them.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * The constructor is private, so bind is the only way to get an instance; all 31 child fields are
 * final and non-null, so a binding either holds every one of those views or was never created.
 */
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, as the ViewBinding contract expects; it is the
   * layout's top view, cast from View in bind.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout authTabs;

  @NonNull
  public final MaterialTextView btnAuthTabLogin;

  @NonNull
  public final MaterialTextView btnAuthTabRegister;

  @NonNull
  public final MaterialButton btnChangeRole;

  @NonNull
  public final MaterialButton btnLogin;

  @NonNull
  public final MaterialButton btnRecoverPassword;

  @NonNull
  public final MaterialButton btnRoleAdmin;

  @NonNull
  public final MaterialButton btnRoleEmployee;

  @NonNull
  public final MaterialCheckBox cbPersonalDataConsent;

  @NonNull
  public final MaterialCheckBox cbTermsAcceptance;

  /**
   * The et fields are looked up by their own ids, separate from the til fields below, so each of
   * the two views can be missing independently and each is checked on its own.
   */
  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etInvite;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final LinearLayout legalConsentContainer;

  @NonNull
  public final LinearLayout llRoleSelector;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilInvite;

  @NonNull
  public final TextInputLayout tilName;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final MaterialTextView tvBrandIcon;

  @NonNull
  public final MaterialTextView tvBrandName;

  @NonNull
  public final MaterialTextView tvError;

  @NonNull
  public final MaterialTextView tvLoginSubtitle;

  @NonNull
  public final MaterialTextView tvLoginTitle;

  @NonNull
  public final MaterialTextView tvPersonalDataConsent;

  @NonNull
  public final MaterialTextView tvPrivacyPolicy;

  @NonNull
  public final MaterialTextView tvRequiredHint;

  @NonNull
  public final MaterialTextView tvUserAgreement;

  /**
   * Only bind calls this, after every lookup has succeeded, so the arguments arrive non-null;
   * their order must match the call in bind exactly, because many neighbouring parameters share a
   * type and a swap would compile while binding the wrong views.
   */
  private FragmentLoginBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout authTabs,
      @NonNull MaterialTextView btnAuthTabLogin, @NonNull MaterialTextView btnAuthTabRegister,
      @NonNull MaterialButton btnChangeRole, @NonNull MaterialButton btnLogin,
      @NonNull MaterialButton btnRecoverPassword, @NonNull MaterialButton btnRoleAdmin,
      @NonNull MaterialButton btnRoleEmployee, @NonNull MaterialCheckBox cbPersonalDataConsent,
      @NonNull MaterialCheckBox cbTermsAcceptance, @NonNull TextInputEditText etEmail,
      @NonNull TextInputEditText etInvite, @NonNull TextInputEditText etName,
      @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etPhone,
      @NonNull LinearLayout legalConsentContainer, @NonNull LinearLayout llRoleSelector,
      @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilInvite,
      @NonNull TextInputLayout tilName, @NonNull TextInputLayout tilPassword,
      @NonNull TextInputLayout tilPhone, @NonNull MaterialTextView tvBrandIcon,
      @NonNull MaterialTextView tvBrandName, @NonNull MaterialTextView tvError,
      @NonNull MaterialTextView tvLoginSubtitle, @NonNull MaterialTextView tvLoginTitle,
      @NonNull MaterialTextView tvPersonalDataConsent, @NonNull MaterialTextView tvPrivacyPolicy,
      @NonNull MaterialTextView tvRequiredHint, @NonNull MaterialTextView tvUserAgreement) {
    this.rootView = rootView;
    this.authTabs = authTabs;
    this.btnAuthTabLogin = btnAuthTabLogin;
    this.btnAuthTabRegister = btnAuthTabRegister;
    this.btnChangeRole = btnChangeRole;
    this.btnLogin = btnLogin;
    this.btnRecoverPassword = btnRecoverPassword;
    this.btnRoleAdmin = btnRoleAdmin;
    this.btnRoleEmployee = btnRoleEmployee;
    this.cbPersonalDataConsent = cbPersonalDataConsent;
    this.cbTermsAcceptance = cbTermsAcceptance;
    this.etEmail = etEmail;
    this.etInvite = etInvite;
    this.etName = etName;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.legalConsentContainer = legalConsentContainer;
    this.llRoleSelector = llRoleSelector;
    this.tilEmail = tilEmail;
    this.tilInvite = tilInvite;
    this.tilName = tilName;
    this.tilPassword = tilPassword;
    this.tilPhone = tilPhone;
    this.tvBrandIcon = tvBrandIcon;
    this.tvBrandName = tvBrandName;
    this.tvError = tvError;
    this.tvLoginSubtitle = tvLoginSubtitle;
    this.tvLoginTitle = tvLoginTitle;
    this.tvPersonalDataConsent = tvPersonalDataConsent;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.tvRequiredHint = tvRequiredHint;
    this.tvUserAgreement = tvUserAgreement;
  }

  /**
   * Narrows the View return type of ViewBinding to NestedScrollView, so callers can use scroll
   * methods without a cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the inflated root gets no layout
   * params generated for a parent.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or parent.addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // suited to the parent's type without adding the view, so the addView below is the only attach
    // and happens only on request.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so if bind throws for a missing view, the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a NestedScrollView that holds every required id; a root of another
   * type passes all child lookups and then fails on the cast with a ClassCastException.
   */
  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump straight past the return to the error code
    // below. Because the lookups run in a fixed order, the first absent id checked is the one
    // reported: with both et_email and tv_error missing, the block breaks at et_email and tv_error
    // is never looked up.
    missingId: {
      id = R.id.auth_tabs;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null instead of throwing when nothing has the id; its generic result is cast to the
      // declared type, so a view of another class under this id fails here with a
      // ClassCastException.
      LinearLayout authTabs = ViewBindings.findChildViewById(rootView, id);
      if (authTabs == null) {
        break missingId;
      }

      id = R.id.btn_auth_tab_login;
      MaterialTextView btnAuthTabLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthTabLogin == null) {
        break missingId;
      }

      id = R.id.btn_auth_tab_register;
      MaterialTextView btnAuthTabRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnAuthTabRegister == null) {
        break missingId;
      }

      id = R.id.btn_change_role;
      MaterialButton btnChangeRole = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeRole == null) {
        break missingId;
      }

      id = R.id.btn_login;
      MaterialButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_recover_password;
      MaterialButton btnRecoverPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnRecoverPassword == null) {
        break missingId;
      }

      id = R.id.btn_role_admin;
      MaterialButton btnRoleAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnRoleAdmin == null) {
        break missingId;
      }

      id = R.id.btn_role_employee;
      MaterialButton btnRoleEmployee = ViewBindings.findChildViewById(rootView, id);
      if (btnRoleEmployee == null) {
        break missingId;
      }

      id = R.id.cb_personal_data_consent;
      MaterialCheckBox cbPersonalDataConsent = ViewBindings.findChildViewById(rootView, id);
      if (cbPersonalDataConsent == null) {
        break missingId;
      }

      id = R.id.cb_terms_acceptance;
      MaterialCheckBox cbTermsAcceptance = ViewBindings.findChildViewById(rootView, id);
      if (cbTermsAcceptance == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_invite;
      TextInputEditText etInvite = ViewBindings.findChildViewById(rootView, id);
      if (etInvite == null) {
        break missingId;
      }

      id = R.id.et_name;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_password;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.legal_consent_container;
      LinearLayout legalConsentContainer = ViewBindings.findChildViewById(rootView, id);
      if (legalConsentContainer == null) {
        break missingId;
      }

      id = R.id.ll_role_selector;
      LinearLayout llRoleSelector = ViewBindings.findChildViewById(rootView, id);
      if (llRoleSelector == null) {
        break missingId;
      }

      id = R.id.til_email;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.til_invite;
      TextInputLayout tilInvite = ViewBindings.findChildViewById(rootView, id);
      if (tilInvite == null) {
        break missingId;
      }

      id = R.id.til_name;
      TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.til_password;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.til_phone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tv_brand_icon;
      MaterialTextView tvBrandIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandIcon == null) {
        break missingId;
      }

      id = R.id.tv_brand_name;
      MaterialTextView tvBrandName = ViewBindings.findChildViewById(rootView, id);
      if (tvBrandName == null) {
        break missingId;
      }

      id = R.id.tv_error;
      MaterialTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_login_subtitle;
      MaterialTextView tvLoginSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_login_title;
      MaterialTextView tvLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_personal_data_consent;
      MaterialTextView tvPersonalDataConsent = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalDataConsent == null) {
        break missingId;
      }

      id = R.id.tv_privacy_policy;
      MaterialTextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.tv_required_hint;
      MaterialTextView tvRequiredHint = ViewBindings.findChildViewById(rootView, id);
      if (tvRequiredHint == null) {
        break missingId;
      }

      id = R.id.tv_user_agreement;
      MaterialTextView tvUserAgreement = ViewBindings.findChildViewById(rootView, id);
      if (tvUserAgreement == null) {
        break missingId;
      }

      // rootView's own type is first checked by this cast; none of the lookups above depend on it.
      return new FragmentLoginBinding((NestedScrollView) rootView, authTabs, btnAuthTabLogin,
          btnAuthTabRegister, btnChangeRole, btnLogin, btnRecoverPassword, btnRoleAdmin,
          btnRoleEmployee, cbPersonalDataConsent, cbTermsAcceptance, etEmail, etInvite, etName,
          etPassword, etPhone, legalConsentContainer, llRoleSelector, tilEmail, tilInvite, tilName,
          tilPassword, tilPhone, tvBrandIcon, tvBrandName, tvError, tvLoginSubtitle, tvLoginTitle,
          tvPersonalDataConsent, tvPrivacyPolicy, tvRequiredHint, tvUserAgreement);
    }
    // Reached only through a break, so id still holds the view that was not found. getResourceName
    // gives the "package:type/entry" form, for example "com.garrofen:id/tv_error".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
