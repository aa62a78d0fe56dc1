/*
 * Ties the item_ticket layout's card root and its four text views to typed fields, so callers
 * reach them without their own lookups. Both inflate methods create the view tree and pass its
 * root to bind. bind finds each child by id, stops at the first one that is absent and throws an
 * exception naming it. When all four are found, it builds the binding through the private
 * constructor, and every field is then non-null and fixed.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garrofen.R;

/**
 * Connects the item_ticket layout to the app.
 */
public final class ItemTicketBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given root to this type, so a root of any other class
   * fails with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvTicketDate;

  @NonNull
  public final TextView tvTicketMessage;

  @NonNull
  public final TextView tvTicketNumber;

  @NonNull
  public final TextView tvTicketStatus;

  private ItemTicketBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvTicketDate,
      @NonNull TextView tvTicketMessage, @NonNull TextView tvTicketNumber,
      @NonNull TextView tvTicketStatus) {
    this.rootView = rootView;
    this.tvTicketDate = tvTicketDate;
    this.tvTicketMessage = tvTicketMessage;
    this.tvTicketNumber = tvTicketNumber;
    this.tvTicketStatus = tvTicketStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTicketBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // done by hand below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTicketBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_ticket_date;
      // If the date view is present but the message view is missing, id still holds
      // R.id.tv_ticket_message when the block is left, so the exception names that view.
      TextView tvTicketDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketDate == null) {
        break missingId;
      }

      id = R.id.tv_ticket_message;
      TextView tvTicketMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketMessage == null) {
        break missingId;
      }

      id = R.id.tv_ticket_number;
      TextView tvTicketNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketNumber == null) {
        break missingId;
      }

      id = R.id.tv_ticket_status;
      TextView tvTicketStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketStatus == null) {
        break missingId;
      }

      // Reached only when all four lookups returned a view.
      return new ItemTicketBinding((MaterialCardView) rootView, tvTicketDate, tvTicketMessage,
          tvTicketNumber, tvTicketStatus);
    }
    // The full resource name is reported, for example "com.garrofen:id/tv_ticket_date".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
