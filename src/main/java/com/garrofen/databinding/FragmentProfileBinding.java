/*
 * Gives typed, direct access to the views of the fragment_profile layout, so callers do not repeat
 * lookups. A caller gets an instance from either inflate overload, which inflates the layout and
 * passes its root to bind, or by calling bind on a view tree that is already inflated. bind looks
 * up each required child by resource ID in a fixed order and stops at the first one that is
 * absent, throwing with that ID's name. Only when every lookup succeeds is an instance built.
 * Every reference is final and set once by the private constructor, so an instance always reflects
 * the tree it was bound to.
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
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Meets the ViewBinding contract by returning the scroll view root from getRoot. Because the
 * constructor is private, bind is the only place an instance can come from.
 */
public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type to NestedScrollView so
   * callers need no cast.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Nine MaterialButton fields start here, through btnVerifyEmailCode, and each is bound from its
   * btn_ ID. Being public and final, they can be read directly but never reassigned.
   */
  @NonNull
  public final MaterialButton btnCheckUpdate;

  @NonNull
  public final MaterialButton btnEditProfile;

  @NonNull
  public final MaterialButton btnFullReset;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnManagePro;

  @NonNull
  public final MaterialButton btnManageTeam;

  @NonNull
  public final MaterialButton btnRequestEmailCode;

  @NonNull
  public final MaterialButton btnSaveEmail;

  @NonNull
  public final MaterialButton btnVerifyEmailCode;

  @NonNull
  public final MaterialCardView cardAccount;

  /**
   * The four divider fields are declared as plain View, so only View methods, such as changing
   * visibility, are available on them without a cast.
   */
  @NonNull
  public final View dividerAccountPassword;

  @NonNull
  public final View dividerEmail;

  @NonNull
  public final View dividerProfileEdit;

  @NonNull
  public final View dividerTeam;

  /**
   * Declared as TextInputEditText, so entered text can be read from these directly. The til fields
   * further down hold TextInputLayout objects, which are separate view instances of another type.
   */
  @NonNull
  public final TextInputEditText etAccountEmail;

  @NonNull
  public final TextInputEditText etEmailCode;

  /**
   * This field is declared and looked up as a MaterialTextView, so text methods apply to it, not
   * image methods.
   */
  @NonNull
  public final MaterialTextView ivProIcon;

  /**
   * Ten LinearLayout row fields start here, through rowSync. Callers reach the whole row container
   * through them, not a single child inside it.
   */
  @NonNull
  public final LinearLayout rowAboutApp;

  @NonNull
  public final LinearLayout rowAccountPassword;

  @NonNull
  public final LinearLayout rowContactDev;

  @NonNull
  public final LinearLayout rowDeleteAccount;

  @NonNull
  public final LinearLayout rowEmail;

  @NonNull
  public final LinearLayout rowFaq;

  @NonNull
  public final LinearLayout rowProfileEdit;

  @NonNull
  public final LinearLayout rowRequestPassword;

  @NonNull
  public final LinearLayout rowSocialLinks;

  @NonNull
  public final LinearLayout rowSync;

  @NonNull
  public final TextInputLayout tilAccountEmail;

  @NonNull
  public final TextInputLayout tilEmailCode;

  /**
   * Twelve MaterialTextView fields start here, through tvSyncStatus, and each is bound from its
   * tv_ ID.
   */
  @NonNull
  public final MaterialTextView tvAccountName;

  @NonNull
  public final MaterialTextView tvAccountTitle;

  @NonNull
  public final MaterialTextView tvAvatar;

  @NonNull
  public final MaterialTextView tvDevices;

  @NonNull
  public final MaterialTextView tvEmailStatus;

  @NonNull
  public final MaterialTextView tvProExpiry;

  @NonNull
  public final MaterialTextView tvProStatus;

  @NonNull
  public final MaterialTextView tvProfileName;

  @NonNull
  public final MaterialTextView tvProfilePhone;

  @NonNull
  public final MaterialTextView tvProfileRole;

  @NonNull
  public final MaterialTextView tvSyncChevron;

  @NonNull
  public final MaterialTextView tvSyncStatus;

  /**
   * The parameter order matches the field order and the argument list in bind. Many parameters
   * share a type, so a swapped pair would still compile but wire the wrong view. All three places
   * must change together when a view is added or removed.
   */
  private FragmentProfileBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnCheckUpdate, @NonNull MaterialButton btnEditProfile,
      @NonNull MaterialButton btnFullReset, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnManagePro, @NonNull MaterialButton btnManageTeam,
      @NonNull MaterialButton btnRequestEmailCode, @NonNull MaterialButton btnSaveEmail,
      @NonNull MaterialButton btnVerifyEmailCode, @NonNull MaterialCardView cardAccount,
      @NonNull View dividerAccountPassword, @NonNull View dividerEmail,
      @NonNull View dividerProfileEdit, @NonNull View dividerTeam,
      @NonNull TextInputEditText etAccountEmail, @NonNull TextInputEditText etEmailCode,
      @NonNull MaterialTextView ivProIcon, @NonNull LinearLayout rowAboutApp,
      @NonNull LinearLayout rowAccountPassword, @NonNull LinearLayout rowContactDev,
      @NonNull LinearLayout rowDeleteAccount, @NonNull LinearLayout rowEmail,
      @NonNull LinearLayout rowFaq, @NonNull LinearLayout rowProfileEdit,
      @NonNull LinearLayout rowRequestPassword, @NonNull LinearLayout rowSocialLinks,
      @NonNull LinearLayout rowSync, @NonNull TextInputLayout tilAccountEmail,
      @NonNull TextInputLayout tilEmailCode, @NonNull MaterialTextView tvAccountName,
      @NonNull MaterialTextView tvAccountTitle, @NonNull MaterialTextView tvAvatar,
      @NonNull MaterialTextView tvDevices, @NonNull MaterialTextView tvEmailStatus,
      @NonNull MaterialTextView tvProExpiry, @NonNull MaterialTextView tvProStatus,
      @NonNull MaterialTextView tvProfileName, @NonNull MaterialTextView tvProfilePhone,
      @NonNull MaterialTextView tvProfileRole, @NonNull MaterialTextView tvSyncChevron,
      @NonNull MaterialTextView tvSyncStatus) {
    // Each argument is stored once and never reassigned, so the references stay fixed for the life
    // of the binding.
    this.rootView = rootView;
    this.btnCheckUpdate = btnCheckUpdate;
    this.btnEditProfile = btnEditProfile;
    this.btnFullReset = btnFullReset;
    this.btnLogout = btnLogout;
    this.btnManagePro = btnManagePro;
    this.btnManageTeam = btnManageTeam;
    this.btnRequestEmailCode = btnRequestEmailCode;
    this.btnSaveEmail = btnSaveEmail;
    this.btnVerifyEmailCode = btnVerifyEmailCode;
    this.cardAccount = cardAccount;
    this.dividerAccountPassword = dividerAccountPassword;
    this.dividerEmail = dividerEmail;
    this.dividerProfileEdit = dividerProfileEdit;
    this.dividerTeam = dividerTeam;
    this.etAccountEmail = etAccountEmail;
    this.etEmailCode = etEmailCode;
    this.ivProIcon = ivProIcon;
    this.rowAboutApp = rowAboutApp;
    this.rowAccountPassword = rowAccountPassword;
    this.rowContactDev = rowContactDev;
    this.rowDeleteAccount = rowDeleteAccount;
    this.rowEmail = rowEmail;
    this.rowFaq = rowFaq;
    this.rowProfileEdit = rowProfileEdit;
    this.rowRequestPassword = rowRequestPassword;
    this.rowSocialLinks = rowSocialLinks;
    this.rowSync = rowSync;
    this.tilAccountEmail = tilAccountEmail;
    this.tilEmailCode = tilEmailCode;
    this.tvAccountName = tvAccountName;
    this.tvAccountTitle = tvAccountTitle;
    this.tvAvatar = tvAvatar;
    this.tvDevices = tvDevices;
    this.tvEmailStatus = tvEmailStatus;
    this.tvProExpiry = tvProExpiry;
    this.tvProStatus = tvProStatus;
    this.tvProfileName = tvProfileName;
    this.tvProfilePhone = tvProfilePhone;
    this.tvProfileRole = tvProfileRole;
    this.tvSyncChevron = tvSyncChevron;
    this.tvSyncStatus = tvSyncStatus;
  }

  /**
   * Returns the same NestedScrollView that bind received and cast. It is the root of the inflated
   * layout, not one of its children.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the new root gets no layout params from a
   * container until a caller adds it to one.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here even when attaching. With a non-null parent, LayoutInflater still uses
    // it to build layout params for the root. The attach step is done explicitly on the next lines
    // instead.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // When attachToParent is true, root is added as the last child of parent, after it has already
    // been inflated with that parent's layout params.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs whether or not the root was attached, so a missing view throws from here in
    // both cases. If it was attached, the root stays in parent.
    return bind(root);
  }

  /**
   * Requires rootView to be the root of a fragment_profile tree. It must be a NestedScrollView, or
   * the cast before construction throws ClassCastException, and every listed ID must be found
   * among its descendants. Returns a new instance on each call.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any break leaves this labeled block and skips the return, landing on the throw below. At
    // that point id still holds the last ID that was tried.
    missingId: {
      // Before each lookup, id is set to the resource being searched, so a failed lookup can
      // report exactly which view was missing.
      id = R.id.btn_check_update;
      // findChildViewById returns null when no matching view is found. The null check after each
      // lookup turns that into a break instead of storing a null in a field marked NonNull.
      MaterialButton btnCheckUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckUpdate == null) {
        break missingId;
      }

      id = R.id.btn_edit_profile;
      MaterialButton btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.btn_full_reset;
      MaterialButton btnFullReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFullReset == null) {
        break missingId;
      }

      id = R.id.btn_logout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btn_manage_pro;
      MaterialButton btnManagePro = ViewBindings.findChildViewById(rootView, id);
      if (btnManagePro == null) {
        break missingId;
      }

      id = R.id.btn_manage_team;
      MaterialButton btnManageTeam = ViewBindings.findChildViewById(rootView, id);
      if (btnManageTeam == null) {
        break missingId;
      }

      id = R.id.btn_request_email_code;
      MaterialButton btnRequestEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestEmailCode == null) {
        break missingId;
      }

      id = R.id.btn_save_email;
      MaterialButton btnSaveEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveEmail == null) {
        break missingId;
      }

      // Lookups run in the order of the constructor parameters. If both btn_logout and tv_avatar
      // were absent, the break at btn_logout fires first, and only btn_logout is reported.
      id = R.id.btn_verify_email_code;
      MaterialButton btnVerifyEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyEmailCode == null) {
        break missingId;
      }

      id = R.id.card_account;
      MaterialCardView cardAccount = ViewBindings.findChildViewById(rootView, id);
      if (cardAccount == null) {
        break missingId;
      }

      id = R.id.divider_account_password;
      View dividerAccountPassword = ViewBindings.findChildViewById(rootView, id);
      if (dividerAccountPassword == null) {
        break missingId;
      }

      id = R.id.divider_email;
      View dividerEmail = ViewBindings.findChildViewById(rootView, id);
      if (dividerEmail == null) {
        break missingId;
      }

      id = R.id.divider_profile_edit;
      View dividerProfileEdit = ViewBindings.findChildViewById(rootView, id);
      if (dividerProfileEdit == null) {
        break missingId;
      }

      id = R.id.divider_team;
      View dividerTeam = ViewBindings.findChildViewById(rootView, id);
      if (dividerTeam == null) {
        break missingId;
      }

      id = R.id.et_account_email;
      TextInputEditText etAccountEmail = ViewBindings.findChildViewById(rootView, id);
      if (etAccountEmail == null) {
        break missingId;
      }

      id = R.id.et_email_code;
      TextInputEditText etEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (etEmailCode == null) {
        break missingId;
      }

      // Found as a MaterialTextView, matching the field type. The result is assigned to that type
      // without an explicit cast.
      id = R.id.iv_pro_icon;
      MaterialTextView ivProIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivProIcon == null) {
        break missingId;
      }

      id = R.id.row_about_app;
      LinearLayout rowAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (rowAboutApp == null) {
        break missingId;
      }

      id = R.id.row_account_password;
      LinearLayout rowAccountPassword = ViewBindings.findChildViewById(rootView, id);
      if (rowAccountPassword == null) {
        break missingId;
      }

      id = R.id.row_contact_dev;
      LinearLayout rowContactDev = ViewBindings.findChildViewById(rootView, id);
      if (rowContactDev == null) {
        break missingId;
      }

      id = R.id.row_delete_account;
      LinearLayout rowDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (rowDeleteAccount == null) {
        break missingId;
      }

      id = R.id.row_email;
      LinearLayout rowEmail = ViewBindings.findChildViewById(rootView, id);
      if (rowEmail == null) {
        break missingId;
      }

      id = R.id.row_faq;
      LinearLayout rowFaq = ViewBindings.findChildViewById(rootView, id);
      if (rowFaq == null) {
        break missingId;
      }

      id = R.id.row_profile_edit;
      LinearLayout rowProfileEdit = ViewBindings.findChildViewById(rootView, id);
      if (rowProfileEdit == null) {
        break missingId;
      }

      id = R.id.row_request_password;
      LinearLayout rowRequestPassword = ViewBindings.findChildViewById(rootView, id);
      if (rowRequestPassword == null) {
        break missingId;
      }

      id = R.id.row_social_links;
      LinearLayout rowSocialLinks = ViewBindings.findChildViewById(rootView, id);
      if (rowSocialLinks == null) {
        break missingId;
      }

      // The row lookups run in the same order as the field declarations, so a missing row is
      // reported before any missing til_ or tv_ ID.
      id = R.id.row_sync;
      LinearLayout rowSync = ViewBindings.findChildViewById(rootView, id);
      if (rowSync == null) {
        break missingId;
      }

      id = R.id.til_account_email;
      TextInputLayout tilAccountEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilAccountEmail == null) {
        break missingId;
      }

      id = R.id.til_email_code;
      TextInputLayout tilEmailCode = ViewBindings.findChildViewById(rootView, id);
      if (tilEmailCode == null) {
        break missingId;
      }

      id = R.id.tv_account_name;
      MaterialTextView tvAccountName = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountName == null) {
        break missingId;
      }

      id = R.id.tv_account_title;
      MaterialTextView tvAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountTitle == null) {
        break missingId;
      }

      id = R.id.tv_avatar;
      MaterialTextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_devices;
      MaterialTextView tvDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvDevices == null) {
        break missingId;
      }

      id = R.id.tv_email_status;
      MaterialTextView tvEmailStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailStatus == null) {
        break missingId;
      }

      id = R.id.tv_pro_expiry;
      MaterialTextView tvProExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvProExpiry == null) {
        break missingId;
      }

      id = R.id.tv_pro_status;
      MaterialTextView tvProStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProStatus == null) {
        break missingId;
      }

      id = R.id.tv_profile_name;
      MaterialTextView tvProfileName = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileName == null) {
        break missingId;
      }

      id = R.id.tv_profile_phone;
      MaterialTextView tvProfilePhone = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilePhone == null) {
        break missingId;
      }

      id = R.id.tv_profile_role;
      MaterialTextView tvProfileRole = ViewBindings.findChildViewById(rootView, id);
      if (tvProfileRole == null) {
        break missingId;
      }

      id = R.id.tv_sync_chevron;
      MaterialTextView tvSyncChevron = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncChevron == null) {
        break missingId;
      }

      // This is the last lookup. Once it passes, every local holds a non-null view, and control
      // can only reach the return.
      id = R.id.tv_sync_status;
      MaterialTextView tvSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncStatus == null) {
        break missingId;
      }

      // The root is cast here, only after every child lookup has passed, so a wrong root type
      // shows up as ClassCastException. That happens only when all children were found.
      return new FragmentProfileBinding((NestedScrollView) rootView, btnCheckUpdate, btnEditProfile,
          btnFullReset, btnLogout, btnManagePro, btnManageTeam, btnRequestEmailCode, btnSaveEmail,
          btnVerifyEmailCode, cardAccount, dividerAccountPassword, dividerEmail, dividerProfileEdit,
          dividerTeam, etAccountEmail, etEmailCode, ivProIcon, rowAboutApp, rowAccountPassword,
          rowContactDev, rowDeleteAccount, rowEmail, rowFaq, rowProfileEdit, rowRequestPassword,
          rowSocialLinks, rowSync, tilAccountEmail, tilEmailCode, tvAccountName, tvAccountTitle,
          tvAvatar, tvDevices, tvEmailStatus, tvProExpiry, tvProStatus, tvProfileName,
          tvProfilePhone, tvProfileRole, tvSyncChevron, tvSyncStatus);
    }
    // The label and this local share the name missingId, which Java allows because labels have
    // their own namespace. getResourceName turns the numeric id into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails fast with the name of the first absent view. No partial binding is ever returned, so
    // callers never receive an instance with a missing reference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
