/*
 * Binds the four views of a source statistics row, a progress bar and three texts, under a
 * LinearLayout root. inflate builds the row and hands the root to bind. bind looks up each id in
 * turn and keeps the current id, so the first one not found is named in the thrown exception.
 * Otherwise it returns a binding whose final fields hold the views.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.garrofen.R;

public final class ItemSourceStatBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * The only non-text view; it is bound as ProgressBar, so its progress and max can be set
   * directly without a cast.
   */
  public final ProgressBar pbSource;

  public final TextView tvSourceCount;

  public final TextView tvSourceName;

  public final TextView tvSourceRevenue;

  private ItemSourceStatBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar pbSource,
      @NonNull TextView tvSourceCount, @NonNull TextView tvSourceName,
      @NonNull TextView tvSourceRevenue) {
    this.rootView = rootView;
    this.pbSource = pbSource;
    this.tvSourceCount = tvSourceCount;
    this.tvSourceName = tvSourceName;
    this.tvSourceRevenue = tvSourceRevenue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSourceStatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSourceStatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself, which bind needs; parent only
    // supplies layout params until addView attaches the row.
    View root = inflater.inflate(R.layout.item_source_stat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSourceStatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.pb_source;
      ProgressBar pbSource = ViewBindings.findChildViewById(rootView, id);
      if (pbSource == null) {
        break missingId;
      }

      id = R.id.tv_source_count;
      TextView tvSourceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceCount == null) {
        break missingId;
      }

      id = R.id.tv_source_name;
      TextView tvSourceName = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceName == null) {
        break missingId;
      }

      id = R.id.tv_source_revenue;
      TextView tvSourceRevenue = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceRevenue == null) {
        break missingId;
      }

      // The root is cast to LinearLayout to match getRoot's return type; a root of any other class
      // fails here after all four lookups succeed.
      return new ItemSourceStatBinding((LinearLayout) rootView, pbSource, tvSourceCount,
          tvSourceName, tvSourceRevenue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
