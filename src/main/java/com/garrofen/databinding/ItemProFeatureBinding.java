/*
 * Typed access to the item_pro_feature card and its five MaterialTextViews for bullets,
 * description, icon, subtitle and title. Both inflate overloads build the view and route it
 * through bind. bind checks each child in declaration order and constructs the holder only when
 * all five exist; otherwise it throws, naming the first absent id. Once built, every field is
 * final and non-null, so callers can set text on them without further checks.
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

public final class ItemProFeatureBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView tvFeatureBullets;

  @NonNull
  public final MaterialTextView tvFeatureDescription;

  @NonNull
  public final MaterialTextView tvFeatureIcon;

  @NonNull
  public final MaterialTextView tvFeatureSubtitle;

  @NonNull
  public final MaterialTextView tvFeatureTitle;

  private ItemProFeatureBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView tvFeatureBullets, @NonNull MaterialTextView tvFeatureDescription,
      @NonNull MaterialTextView tvFeatureIcon, @NonNull MaterialTextView tvFeatureSubtitle,
      @NonNull MaterialTextView tvFeatureTitle) {
    this.rootView = rootView;
    this.tvFeatureBullets = tvFeatureBullets;
    this.tvFeatureDescription = tvFeatureDescription;
    this.tvFeatureIcon = tvFeatureIcon;
    this.tvFeatureSubtitle = tvFeatureSubtitle;
    this.tvFeatureTitle = tvFeatureTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProFeatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProFeatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view itself, so a view is never added twice. The explicit
    // addView covers attachToParent, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_pro_feature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProFeatureBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Lookups run bullets, description, icon, subtitle, title. If both the icon and subtitle
      // views were missing, only tv_feature_icon would be reported, because the break happens at
      // the first failure.
      id = R.id.tv_feature_bullets;
      MaterialTextView tvFeatureBullets = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureBullets == null) {
        break missingId;
      }

      id = R.id.tv_feature_description;
      MaterialTextView tvFeatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureDescription == null) {
        break missingId;
      }

      id = R.id.tv_feature_icon;
      MaterialTextView tvFeatureIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureIcon == null) {
        break missingId;
      }

      id = R.id.tv_feature_subtitle;
      MaterialTextView tvFeatureSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_feature_title;
      MaterialTextView tvFeatureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureTitle == null) {
        break missingId;
      }

      // All five children were found by this point. The root must be a MaterialCardView, or this
      // cast throws ClassCastException.
      return new ItemProFeatureBinding((MaterialCardView) rootView, tvFeatureBullets,
          tvFeatureDescription, tvFeatureIcon, tvFeatureSubtitle, tvFeatureTitle);
    }
    // The error is raised as a NullPointerException carrying the resource name, so a layout
    // lacking a required child fails at bind time rather than on a later field access.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
