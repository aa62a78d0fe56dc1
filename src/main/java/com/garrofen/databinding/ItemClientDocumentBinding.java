/*
 * Binds the client document card layout. bind finds three text views for meta, title and total
 * under the card root and keeps them as fields. The inflate overloads create the layout and always
 * finish in bind, so they share its check that every view is present.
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

public final class ItemClientDocumentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvDocumentMeta;

  @NonNull
  public final TextView tvDocumentTitle;

  @NonNull
  public final TextView tvDocumentTotal;

  /**
   * Private; bind passes the root and the three views once none of them is null.
   */
  private ItemClientDocumentBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvDocumentMeta, @NonNull TextView tvDocumentTitle,
      @NonNull TextView tvDocumentTotal) {
    this.rootView = rootView;
    this.tvDocumentMeta = tvDocumentMeta;
    this.tvDocumentTitle = tvDocumentTitle;
    this.tvDocumentTotal = tvDocumentTotal;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClientDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClientDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left false so the returned view is the card, which bind then casts.
    View root = inflater.inflate(R.layout.item_client_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClientDocumentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Three lookups run in the order meta, title, total. The first one that returns null ends the
    // block with id still set to it, and the code after the block turns that id into the exception
    // text.
    missingId: {
      id = R.id.tv_document_meta;
      TextView tvDocumentMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentMeta == null) {
        break missingId;
      }

      id = R.id.tv_document_title;
      TextView tvDocumentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentTitle == null) {
        break missingId;
      }

      id = R.id.tv_document_total;
      TextView tvDocumentTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentTotal == null) {
        break missingId;
      }

      return new ItemClientDocumentBinding((MaterialCardView) rootView, tvDocumentMeta,
          tvDocumentTitle, tvDocumentTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
