/*
 * Binds the item_user_notification layout, a LinearLayout root holding three Material text views,
 * to typed fields. The inflate overloads build the views and pass the root to bind. bind looks up
 * the body, time and title views in that order and throws on the first one missing. When all three
 * are found, it returns a binding whose fields are non-null and never change.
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

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Connects the item_user_notification layout to the app.
 */
public final class ItemUserNotificationBinding implements ViewBinding {
  /**
   * bind casts the inflated root to LinearLayout, so the layout's top element must be that class
   * or a subclass.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView tvNotificationBody;

  @NonNull
  public final MaterialTextView tvNotificationTime;

  @NonNull
  public final MaterialTextView tvNotificationTitle;

  private ItemUserNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView tvNotificationBody, @NonNull MaterialTextView tvNotificationTime,
      @NonNull MaterialTextView tvNotificationTitle) {
    this.rootView = rootView;
    this.tvNotificationBody = tvNotificationBody;
    this.tvNotificationTime = tvNotificationTime;
    this.tvNotificationTitle = tvNotificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new root without a parent and therefore without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; when attachToParent is true, the view is added
    // below, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_user_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserNotificationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.tv_notification_body;
      // The lookup order decides which id is reported: if both the body and the title are absent,
      // only the body is named.
      MaterialTextView tvNotificationBody = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationBody == null) {
        break missingId;
      }

      id = R.id.tv_notification_time;
      MaterialTextView tvNotificationTime = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationTime == null) {
        break missingId;
      }

      id = R.id.tv_notification_title;
      MaterialTextView tvNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationTitle == null) {
        break missingId;
      }

      // All three text views were found, so the constructor receives no nulls.
      return new ItemUserNotificationBinding((LinearLayout) rootView, tvNotificationBody,
          tvNotificationTime, tvNotificationTitle);
    }
    // The message carries the resource name, for example "com.garrofen:id/tv_notification_body".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
