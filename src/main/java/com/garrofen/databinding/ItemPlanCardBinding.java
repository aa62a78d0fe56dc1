/*
 * Typed holder for the item_plan_card layout, a MaterialCardView with a featured badge plus price,
 * subtitle and title texts. inflate builds the card and hands it to bind, which resolves the four
 * children in the order badge, price, sub, title. bind returns the holder only if every lookup
 * succeeds and otherwise throws a NullPointerException naming the first missing id. The badge is
 * therefore required in the layout just like the text views.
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

public final class ItemPlanCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView badgeFeatured;

  @NonNull
  public final MaterialTextView tvPlanPrice;

  @NonNull
  public final MaterialTextView tvPlanSub;

  @NonNull
  public final MaterialTextView tvPlanTitle;

  private ItemPlanCardBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView badgeFeatured, @NonNull MaterialTextView tvPlanPrice,
      @NonNull MaterialTextView tvPlanSub, @NonNull MaterialTextView tvPlanTitle) {
    this.rootView = rootView;
    this.badgeFeatured = badgeFeatured;
    this.tvPlanPrice = tvPlanPrice;
    this.tvPlanSub = tvPlanSub;
    this.tvPlanTitle = tvPlanTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlanCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlanCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, so the addView below runs once and
    // only when requested. It needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.item_plan_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlanCardBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup. A failed lookup then breaks out with that
      // id still set, and the later lookups are skipped.
      id = R.id.badge_featured;
      MaterialTextView badgeFeatured = ViewBindings.findChildViewById(rootView, id);
      if (badgeFeatured == null) {
        break missingId;
      }

      id = R.id.tv_plan_price;
      MaterialTextView tvPlanPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanPrice == null) {
        break missingId;
      }

      id = R.id.tv_plan_sub;
      MaterialTextView tvPlanSub = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanSub == null) {
        break missingId;
      }

      id = R.id.tv_plan_title;
      MaterialTextView tvPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanTitle == null) {
        break missingId;
      }

      // Reached only after all four children are found. The cast assumes the layout root is a
      // MaterialCardView.
      return new ItemPlanCardBinding((MaterialCardView) rootView, badgeFeatured, tvPlanPrice,
          tvPlanSub, tvPlanTitle);
    }
    // Converts the failing numeric id to its resource name. For example, a missing price view
    // yields a message ending in tv_plan_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
