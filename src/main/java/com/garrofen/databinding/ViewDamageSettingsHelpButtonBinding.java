/*
 * Wraps a layout whose root is itself a MaterialButton, so the binding has no child fields, only
 * getRoot. inflate builds the button and passes it to bind. bind makes no child lookups; it only
 * checks the root for null and casts it.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.garrofen.R;

/**
 * Connects the view_damage_settings_help_button layout to the app.
 */
public final class ViewDamageSettingsHelpButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  private ViewDamageSettingsHelpButtonBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDamageSettingsHelpButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the button is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDamageSettingsHelpButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens below, not in the inflater; a true attachToParent with a null parent
    // cannot be added.
    View root = inflater.inflate(R.layout.view_damage_settings_help_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDamageSettingsHelpButtonBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only guard against a null root, and its message is
    // just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a MaterialButton.
    return new ViewDamageSettingsHelpButtonBinding((MaterialButton) rootView);
  }
}
