/*
 * Binds the client item layout, a card holding five text views for avatar, client type, creation
 * date, name and phone. Inflating routes through bind, which checks each of the five ids in turn.
 * The object is built only when all five are present, so a binding never holds a null field.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemClientBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView tvAvatar;

  @NonNull
  public final MaterialTextView tvClientType;

  @NonNull
  public final MaterialTextView tvCreatedAt;

  @NonNull
  public final MaterialTextView tvName;

  @NonNull
  public final MaterialTextView tvPhone;

  /**
   * Takes views that are already verified; only bind calls it.
   */
  private ItemClientBinding(@NonNull MaterialCardView rootView, @NonNull MaterialTextView tvAvatar,
      @NonNull MaterialTextView tvClientType, @NonNull MaterialTextView tvCreatedAt,
      @NonNull MaterialTextView tvName, @NonNull MaterialTextView tvPhone) {
    this.rootView = rootView;
    this.tvAvatar = tvAvatar;
    this.tvClientType = tvClientType;
    this.tvCreatedAt = tvCreatedAt;
    this.tvName = tvName;
    this.tvPhone = tvPhone;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the card itself rather than parent. Layout
    // params are still taken from parent when one is given.
    View root = inflater.inflate(R.layout.item_client, parent, false);
    // Attaches after inflating. With attachToParent true, parent must be non-null, since addView
    // is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // The id is set before each lookup so the failure path below can report exactly which view
      // was missing. Once one lookup fails, later ids are never tried.
      id = R.id.tv_avatar;
      MaterialTextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_client_type;
      MaterialTextView tvClientType = ViewBindings.findChildViewById(rootView, id);
      if (tvClientType == null) {
        break missingId;
      }

      id = R.id.tv_created_at;
      MaterialTextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_name;
      MaterialTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      MaterialTextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView, so bind only accepts a root of that type.
      return new ItemClientBinding((MaterialCardView) rootView, tvAvatar, tvClientType, tvCreatedAt,
          tvName, tvPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
