/*
 * Binds the analytics metric card layout. bind finds four text views for icon, label, sub text and
 * value under the card root and stores them with the root. The inflate overloads build the view
 * and then defer to bind. A missing text view makes bind throw before anything is constructed.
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

public final class ItemAnalyticsMetricBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView because bind casts the root to it; a root of another type fails
   * there with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialTextView tvMetricIcon;

  @NonNull
  public final MaterialTextView tvMetricLabel;

  @NonNull
  public final MaterialTextView tvMetricSub;

  @NonNull
  public final MaterialTextView tvMetricValue;

  private ItemAnalyticsMetricBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialTextView tvMetricIcon, @NonNull MaterialTextView tvMetricLabel,
      @NonNull MaterialTextView tvMetricSub, @NonNull MaterialTextView tvMetricValue) {
    this.rootView = rootView;
    this.tvMetricIcon = tvMetricIcon;
    this.tvMetricLabel = tvMetricLabel;
    this.tvMetricSub = tvMetricSub;
    this.tvMetricValue = tvMetricValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnalyticsMetricBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnalyticsMetricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the card itself comes back, then attaches it by hand when
    // asked. Parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_analytics_metric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnalyticsMetricBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // The lookups run in field order, and the first null leaves the labelled block with the id set
    // just before it. For example, a layout lacking only tv_metric_sub fails on the third lookup
    // and reports that name.
    missingId: {
      id = R.id.tv_metric_icon;
      MaterialTextView tvMetricIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricIcon == null) {
        break missingId;
      }

      id = R.id.tv_metric_label;
      MaterialTextView tvMetricLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricLabel == null) {
        break missingId;
      }

      id = R.id.tv_metric_sub;
      MaterialTextView tvMetricSub = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricSub == null) {
        break missingId;
      }

      id = R.id.tv_metric_value;
      MaterialTextView tvMetricValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMetricValue == null) {
        break missingId;
      }

      return new ItemAnalyticsMetricBinding((MaterialCardView) rootView, tvMetricIcon,
          tvMetricLabel, tvMetricSub, tvMetricValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
