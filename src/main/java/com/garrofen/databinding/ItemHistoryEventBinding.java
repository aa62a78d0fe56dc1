package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Binds one history entry in a LinearLayout: an icon image, a description and a timestamp. bind
 * checks that each of the three views exists under the root, in that order, and then passes them
 * with the cast root to the private constructor. The inflate overloads build the layout first and
 * end in bind.
 */
public final class ItemHistoryEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEventIcon;

  @NonNull
  public final MaterialTextView tvDescription;

  @NonNull
  public final MaterialTextView tvTimestamp;

  private ItemHistoryEventBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEventIcon,
      @NonNull MaterialTextView tvDescription, @NonNull MaterialTextView tvTimestamp) {
    this.rootView = rootView;
    this.ivEventIcon = ivEventIcon;
    this.tvDescription = tvDescription;
    this.tvTimestamp = tvTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_history_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryEventBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.iv_event_icon;
      // findChildViewById returns a generic type. A view with this id but of a different class
      // therefore fails with ClassCastException at the assignment, not with the missing-view
      // message.
      ImageView ivEventIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivEventIcon == null) {
        break missingId;
      }

      id = R.id.tv_description;
      MaterialTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_timestamp;
      MaterialTextView tvTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (tvTimestamp == null) {
        break missingId;
      }

      // The returned binding keeps the root cast to LinearLayout, which getRoot returns without
      // further checks.
      return new ItemHistoryEventBinding((LinearLayout) rootView, ivEventIcon, tvDescription,
          tvTimestamp);
    }
    // For a missing tv_timestamp, id equals R.id.tv_timestamp at this point, because it was
    // assigned just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
