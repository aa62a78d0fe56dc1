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
 * Binds a row layout under a LinearLayout that holds a feature name and two check-mark text views,
 * one for the base level and one for the pro level. inflate creates the row from its layout and
 * hands it to bind, which finds the three children by id and builds an instance holding them.
 */
public final class ItemFeatureRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialTextView tvBaseCheck;

  @NonNull
  public final MaterialTextView tvFeatureName;

  @NonNull
  public final MaterialTextView tvProCheck;

  private ItemFeatureRowBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialTextView tvBaseCheck, @NonNull MaterialTextView tvFeatureName,
      @NonNull MaterialTextView tvProCheck) {
    this.rootView = rootView;
    this.tvBaseCheck = tvBaseCheck;
    this.tvFeatureName = tvFeatureName;
    this.tvProCheck = tvProCheck;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFeatureRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the inflated root stays detached, so the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFeatureRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_feature_row, parent, false);
    // If attachToParent is true and parent is null, addView ends in a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFeatureRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three ids are searched among the root's descendants. The first null result ends the
    // block, and id still holds the id that failed.
    missingId: {
      id = R.id.tv_base_check;
      MaterialTextView tvBaseCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvBaseCheck == null) {
        break missingId;
      }

      id = R.id.tv_feature_name;
      MaterialTextView tvFeatureName = ViewBindings.findChildViewById(rootView, id);
      if (tvFeatureName == null) {
        break missingId;
      }

      id = R.id.tv_pro_check;
      MaterialTextView tvProCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvProCheck == null) {
        break missingId;
      }

      return new ItemFeatureRowBinding((LinearLayout) rootView, tvBaseCheck, tvFeatureName,
          tvProCheck);
    }
    // If tv_pro_check is missing, for example, the message ends in that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
