/*
 * Binds the client request card layout to six child views. Five are text views for car make,
 * damage, date and time, estimated cost and request number, and one is an image view held as
 * tvStatus. Each inflate path ends in bind, which finds the six by id and stops at the first one
 * absent; otherwise it builds the binding.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garrofen.R;

public final class ItemClientRequestBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvCarMake;

  @NonNull
  public final TextView tvDamage;

  @NonNull
  public final TextView tvDateTime;

  @NonNull
  public final TextView tvEstimatedCost;

  @NonNull
  public final TextView tvRequestNumber;

  /**
   * Declared and assigned as ImageView, so bind throws ClassCastException if the view with id
   * tv_status is of another type.
   */
  @NonNull
  public final ImageView tvStatus;

  private ItemClientRequestBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvCarMake, @NonNull TextView tvDamage, @NonNull TextView tvDateTime,
      @NonNull TextView tvEstimatedCost, @NonNull TextView tvRequestNumber,
      @NonNull ImageView tvStatus) {
    this.rootView = rootView;
    this.tvCarMake = tvCarMake;
    this.tvDamage = tvDamage;
    this.tvDateTime = tvDateTime;
    this.tvEstimatedCost = tvEstimatedCost;
    this.tvRequestNumber = tvRequestNumber;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the card rather than parent, and parent still supplies
    // layout params. Attaching then happens by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_client_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientRequestBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.tv_car_make;
      TextView tvCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tvCarMake == null) {
        break missingId;
      }

      id = R.id.tv_damage;
      TextView tvDamage = ViewBindings.findChildViewById(rootView, id);
      if (tvDamage == null) {
        break missingId;
      }

      id = R.id.tv_date_time;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tv_estimated_cost;
      TextView tvEstimatedCost = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedCost == null) {
        break missingId;
      }

      id = R.id.tv_request_number;
      TextView tvRequestNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestNumber == null) {
        break missingId;
      }

      // Last lookup; reaching the constructor below means all six views were found.
      id = R.id.tv_status;
      ImageView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new ItemClientRequestBinding((MaterialCardView) rootView, tvCarMake, tvDamage,
          tvDateTime, tvEstimatedCost, tvRequestNumber, tvStatus);
    }
    // Only reachable through a break, so id names the one view that was missing. getResourceName
    // expands it to the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
