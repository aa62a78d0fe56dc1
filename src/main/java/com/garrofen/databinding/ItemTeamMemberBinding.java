/*
 * Binds a team member card: three action buttons and two text views under a MaterialCardView root.
 * inflate builds the card and passes the root to bind. bind looks up the five ids in a fixed order
 * and holds each in id, so a failed lookup is reported by name. On success it fills the binding's
 * final fields through the private constructor.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemTeamMemberBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final MaterialButton btnMemberPercent;

  public final MaterialButton btnRemoveMember;

  public final MaterialButton btnResetPassword;

  public final MaterialTextView tvMemberPhone;

  public final MaterialTextView tvMemberRole;

  /**
   * All three buttons share one type and both text views share another, so the argument order here
   * must match the call in bind; a swap would compile and bind the wrong views.
   */
  private ItemTeamMemberBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnMemberPercent, @NonNull MaterialButton btnRemoveMember,
      @NonNull MaterialButton btnResetPassword, @NonNull MaterialTextView tvMemberPhone,
      @NonNull MaterialTextView tvMemberRole) {
    this.rootView = rootView;
    this.btnMemberPercent = btnMemberPercent;
    this.btnRemoveMember = btnRemoveMember;
    this.btnResetPassword = btnResetPassword;
    this.tvMemberPhone = tvMemberPhone;
    this.tvMemberRole = tvMemberRole;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeamMemberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeamMemberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the card itself rather than parent. That card is
    // what bind needs, and it is added to parent by hand only on request.
    View root = inflater.inflate(R.layout.item_team_member, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeamMemberBinding bind(@NonNull View rootView) {
    int id;
    // Buttons are checked before the texts, so a card lacking both btn_reset_password and
    // tv_member_phone reports btn_reset_password.
    missingId: {
      id = R.id.btn_member_percent;
      MaterialButton btnMemberPercent = ViewBindings.findChildViewById(rootView, id);
      if (btnMemberPercent == null) {
        break missingId;
      }

      id = R.id.btn_remove_member;
      MaterialButton btnRemoveMember = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveMember == null) {
        break missingId;
      }

      id = R.id.btn_reset_password;
      MaterialButton btnResetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnResetPassword == null) {
        break missingId;
      }

      id = R.id.tv_member_phone;
      MaterialTextView tvMemberPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberPhone == null) {
        break missingId;
      }

      id = R.id.tv_member_role;
      MaterialTextView tvMemberRole = ViewBindings.findChildViewById(rootView, id);
      if (tvMemberRole == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after all five lookups pass; a root of another
      // type throws ClassCastException here.
      return new ItemTeamMemberBinding((MaterialCardView) rootView, btnMemberPercent,
          btnRemoveMember, btnResetPassword, tvMemberPhone, tvMemberRole);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the full resource name of the id that was not found,
    // for example one ending in id/tv_member_role.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
