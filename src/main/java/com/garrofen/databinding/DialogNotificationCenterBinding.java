/*
 * Binds the notification-center dialog layout, a LinearLayout root holding a MaterialButton, a
 * RecyclerView and a MaterialTextView. Both inflate overloads end in bind, which needs all three
 * children by id and otherwise throws a NullPointerException carrying the missing view's resource
 * name.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class DialogNotificationCenterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnClearNotifications;

  /**
   * Only the RecyclerView itself is bound; its adapter and layout manager are not set by this
   * class.
   */
  @NonNull
  public final RecyclerView rvNotifications;

  @NonNull
  public final MaterialTextView tvNotificationsEmpty;

  private DialogNotificationCenterBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnClearNotifications, @NonNull RecyclerView rvNotifications,
      @NonNull MaterialTextView tvNotificationsEmpty) {
    this.rootView = rootView;
    this.btnClearNotifications = btnClearNotifications;
    this.rvNotifications = rvNotifications;
    this.tvNotificationsEmpty = tvNotificationsEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotificationCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotificationCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams to the inflater; attaching happens by hand below so bind
    // receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_notification_center, parent, false);
    // A true flag with a null parent fails at addView, so attaching needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotificationCenterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checks run button, list, text in alphabetical id order; with rv_notifications absent, id
      // stays R.id.rv_notifications and tv_notifications_empty is never looked up.
      id = R.id.btn_clear_notifications;
      MaterialButton btnClearNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnClearNotifications == null) {
        break missingId;
      }

      id = R.id.rv_notifications;
      RecyclerView rvNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rvNotifications == null) {
        break missingId;
      }

      id = R.id.tv_notifications_empty;
      MaterialTextView tvNotificationsEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationsEmpty == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new DialogNotificationCenterBinding((LinearLayout) rootView, btnClearNotifications,
          rvNotifications, tvNotificationsEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
