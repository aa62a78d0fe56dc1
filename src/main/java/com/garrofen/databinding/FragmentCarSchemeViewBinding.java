/*
 * Binds the fragment_car_scheme_view layout, a FrameLayout root holding one required
 * CarSchemeSvgView, using the same inflate-then-bind path as the other bindings.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrofen.R;
import com.garrofen.ui.newrequest.CarSchemeSvgView;

public final class FragmentCarSchemeViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CarSchemeSvgView carSchemeSvg;

  private FragmentCarSchemeViewBinding(@NonNull FrameLayout rootView,
      @NonNull CarSchemeSvgView carSchemeSvg) {
    this.rootView = rootView;
    this.carSchemeSvg = carSchemeSvg;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCarSchemeViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCarSchemeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_car_scheme_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCarSchemeViewBinding bind(@NonNull View rootView) {
    // With one required view there is nothing to break out of, so the check throws directly.
    int id = R.id.car_scheme_svg;
    CarSchemeSvgView carSchemeSvg = ViewBindings.findChildViewById(rootView, id);
    if (carSchemeSvg == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The FrameLayout cast throws ClassCastException if the root is another type.
    return new FragmentCarSchemeViewBinding((FrameLayout) rootView, carSchemeSvg);
  }
}
