/*
 * Gives typed access to the fragment_clients layout, a CoordinatorLayout root holding a floating
 * action button, a RecyclerView, a SearchView, a swipe-refresh container and an empty-state text
 * view. Callers inflate through inflate or pass an existing root to bind. bind checks the five
 * required views in a fixed order and builds the object only when all are present; otherwise it
 * throws NullPointerException naming the first missing id.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class FragmentClientsBinding implements ViewBinding {
  /**
   * Returned by getRoot as a CoordinatorLayout, the type bind casts it to.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddClient;

  @NonNull
  public final RecyclerView rvClients;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialTextView tvEmpty;

  /**
   * Private; bind is the only caller, after every view passed its null check.
   */
  private FragmentClientsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton fabAddClient, @NonNull RecyclerView rvClients,
      @NonNull SearchView searchView, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull MaterialTextView tvEmpty) {
    this.rootView = rootView;
    this.fabAddClient = fabAddClient;
    this.rvClients = rvClients;
    this.searchView = searchView;
    this.swipeRefresh = swipeRefresh;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClientsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClientsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent only for layout params. parent must be non-null if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_clients, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClientsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked first. With both fab_add_client and tv_empty missing, only fab_add_client is
      // reported.
      id = R.id.fab_add_client;
      FloatingActionButton fabAddClient = ViewBindings.findChildViewById(rootView, id);
      if (fabAddClient == null) {
        break missingId;
      }

      id = R.id.rv_clients;
      RecyclerView rvClients = ViewBindings.findChildViewById(rootView, id);
      if (rvClients == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // Same id name as in fragment_analytics; resolved only under this rootView.
      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      MaterialTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // The CoordinatorLayout cast can throw ClassCastException even after all five lookups
      // succeed.
      return new FragmentClientsBinding((CoordinatorLayout) rootView, fabAddClient, rvClients,
          searchView, swipeRefresh, tvEmpty);
    }
    // id still holds the id whose check failed, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
