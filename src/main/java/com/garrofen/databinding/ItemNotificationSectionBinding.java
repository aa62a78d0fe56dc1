/*
 * Gives typed access to the item_notification_section layout, whose root is itself a single
 * MaterialTextView. Both inflate overloads end in bind, which stores the same object as root and
 * as tvNotificationSection.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class ItemNotificationSectionBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  @NonNull
  public final MaterialTextView tvNotificationSection;

  private ItemNotificationSectionBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView tvNotificationSection) {
    this.rootView = rootView;
    this.tvNotificationSection = tvNotificationSection;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotificationSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; parent only supplies layout params. The addView
    // call below does the attaching, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_notification_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationSectionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed because the root is the text view. A root of any other type fails
    // this cast with a ClassCastException.
    MaterialTextView tvNotificationSection = (MaterialTextView) rootView;

    return new ItemNotificationSectionBinding((MaterialTextView) rootView,
        tvNotificationSection);
  }
}
