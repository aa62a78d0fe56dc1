/*
 * Binds the item_workload_worker card, a progress indicator plus three text views, to typed
 * fields. inflate creates the view tree and may add it to a parent. It then defers to bind, which
 * checks the four children in a fixed order and throws with the resource name of the first one
 * missing. Only when every lookup succeeds does bind cast the root to MaterialCardView and call
 * the private constructor. Once built, the binding's references do not change.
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
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.garrofen.R;

/**
 * Connects the item_workload_worker layout to the app.
 */
public final class ItemWorkloadWorkerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Progress bar for the worker, looked up first in bind.
   */
  @NonNull
  public final LinearProgressIndicator progressWorker;

  @NonNull
  public final TextView tvWorkerName;

  @NonNull
  public final TextView tvWorkerPercent;

  @NonNull
  public final TextView tvWorkerSummary;

  private ItemWorkloadWorkerBinding(@NonNull MaterialCardView rootView,
      @NonNull LinearProgressIndicator progressWorker, @NonNull TextView tvWorkerName,
      @NonNull TextView tvWorkerPercent, @NonNull TextView tvWorkerSummary) {
    this.rootView = rootView;
    this.progressWorker = progressWorker;
    this.tvWorkerName = tvWorkerName;
    this.tvWorkerPercent = tvWorkerPercent;
    this.tvWorkerSummary = tvWorkerSummary;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkloadWorkerBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkloadWorkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps attaching under this method's control while still letting parent
    // supply layout params; parent must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.item_workload_worker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkloadWorkerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.progress_worker;
      // Because the indicator is checked first, a layout missing both it and tv_worker_name
      // reports only progress_worker.
      LinearProgressIndicator progressWorker = ViewBindings.findChildViewById(rootView, id);
      if (progressWorker == null) {
        break missingId;
      }

      id = R.id.tv_worker_name;
      TextView tvWorkerName = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkerName == null) {
        break missingId;
      }

      id = R.id.tv_worker_percent;
      TextView tvWorkerPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkerPercent == null) {
        break missingId;
      }

      id = R.id.tv_worker_summary;
      TextView tvWorkerSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkerSummary == null) {
        break missingId;
      }

      // The cast assumes the layout root is a MaterialCardView; any other root type throws
      // ClassCastException.
      return new ItemWorkloadWorkerBinding((MaterialCardView) rootView, progressWorker,
          tvWorkerName, tvWorkerPercent, tvWorkerSummary);
    }
    // For example "com.garrofen:id/tv_worker_percent" when that view is the first absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
