package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.garrofen.R;

/**
 * Binds a card layout that holds one check box. inflate builds the tree from its layout resource,
 * and bind finds the check box by id and returns a holder with typed references to the card and
 * the box.
 */
public final class ItemDocumentRequestSelectionBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final CheckBox checkRequest;

  private ItemDocumentRequestSelectionBinding(@NonNull MaterialCardView rootView,
      @NonNull CheckBox checkRequest) {
    this.rootView = rootView;
    this.checkRequest = checkRequest;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentRequestSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentRequestSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_document_request_selection, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentRequestSelectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets a failed lookup jump to the shared error path below, with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.check_request;
      CheckBox checkRequest = ViewBindings.findChildViewById(rootView, id);
      if (checkRequest == null) {
        break missingId;
      }

      return new ItemDocumentRequestSelectionBinding((MaterialCardView) rootView, checkRequest);
    }
    // getResourceName turns the missing id back into its full resource name, so the exception
    // names the view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
