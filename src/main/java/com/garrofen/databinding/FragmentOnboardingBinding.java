/*
 * Binds the onboarding layout, a LinearLayout root holding two MaterialCardView choices,
 * card_admin and card_employee. inflate builds the tree from fragment_onboarding and passes its
 * root to bind. bind finds both cards below the root and throws if either one is missing.
 * Instances come only from bind, since the constructor is private.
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

import com.google.android.material.card.MaterialCardView;
import com.garrofen.R;

public final class FragmentOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardAdmin;

  @NonNull
  public final MaterialCardView cardEmployee;

  private FragmentOnboardingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardAdmin, @NonNull MaterialCardView cardEmployee) {
    this.rootView = rootView;
    this.cardAdmin = cardAdmin;
    this.cardEmployee = cardEmployee;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated detached even when attaching, so the root is returned rather than the
    // parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnboardingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    // card_admin is checked first, so if both cards are missing the message names card_admin.
    missingId: {
      id = R.id.card_admin;
      MaterialCardView cardAdmin = ViewBindings.findChildViewById(rootView, id);
      if (cardAdmin == null) {
        break missingId;
      }

      id = R.id.card_employee;
      MaterialCardView cardEmployee = ViewBindings.findChildViewById(rootView, id);
      if (cardEmployee == null) {
        break missingId;
      }

      return new FragmentOnboardingBinding((LinearLayout) rootView, cardAdmin, cardEmployee);
    }
    // getResourceName turns the numeric id into a readable name for the message. The failure is
    // always a NullPointerException, never a null return or a binding with a card missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
