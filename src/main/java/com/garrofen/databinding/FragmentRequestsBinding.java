/*
 * Holds typed references to every view of the requests screen layout, so callers reach them
 * through fields instead of repeated id lookups. A caller either inflates the layout through one
 * of the two inflate methods or passes an already inflated root view to bind; both paths end in
 * bind. bind resolves each required id under the root and hands the results to the private
 * constructor in one step. Once built, a binding never changes which views it points at. The root
 * itself must be a SwipeRefreshLayout, and every required id must be present, or bind throws.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Immutable holder for the views of the requests layout; instances come only from bind, because
 * the constructor is private, so each instance has passed the missing-view checks.
 */
public final class FragmentRequestsBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot; bind casts it to SwipeRefreshLayout, so it
   * is the same object as swipeRefresh.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnServiceFilter;

  @NonNull
  public final MaterialButton btnSortMenu;

  @NonNull
  public final MaterialButton btnWorkTypeFilter;

  /**
   * The status filters are MaterialButton instances, not Chip widgets, so code that casts them to
   * Chip would fail at run time.
   */
  @NonNull
  public final MaterialButton chipAll;

  @NonNull
  public final MaterialButton chipCancelled;

  @NonNull
  public final MaterialButton chipDone;

  @NonNull
  public final MaterialButton chipDraft;

  @NonNull
  public final MaterialButton chipInProgress;

  @NonNull
  public final MaterialButton chipPaused;

  @NonNull
  public final MaterialButton chipPlanned;

  @NonNull
  public final TextInputEditText etDraftSearch;

  @NonNull
  public final FloatingActionButton fabAddRequest;

  @NonNull
  public final FrameLayout layoutSelectedSort;

  @NonNull
  public final RecyclerView rvRequests;

  @NonNull
  public final LinearLayout scrollStatusFilters;

  /**
   * Refers to the same object as rootView; bind takes it from the root rather than from an id
   * lookup.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextInputLayout tilDraftSearch;

  /**
   * Per-status count labels; their set matches the status buttons except for the draft one, which
   * has no count view here.
   */
  @NonNull
  public final TextView tvCountAll;

  @NonNull
  public final TextView tvCountCancelled;

  @NonNull
  public final TextView tvCountDone;

  @NonNull
  public final TextView tvCountInProgress;

  @NonNull
  public final TextView tvCountPaused;

  @NonNull
  public final TextView tvCountPlanned;

  @NonNull
  public final MaterialTextView tvEmpty;

  @NonNull
  public final MaterialTextView tvSortDirection;

  @NonNull
  public final MaterialTextView tvSortSelected;

  /**
   * Only stores the references it receives; all null checks happen in bind before this is called,
   * which is why every parameter can be marked non-null.
   */
  private FragmentRequestsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnServiceFilter, @NonNull MaterialButton btnSortMenu,
      @NonNull MaterialButton btnWorkTypeFilter, @NonNull MaterialButton chipAll,
      @NonNull MaterialButton chipCancelled, @NonNull MaterialButton chipDone,
      @NonNull MaterialButton chipDraft, @NonNull MaterialButton chipInProgress,
      @NonNull MaterialButton chipPaused, @NonNull MaterialButton chipPlanned,
      @NonNull TextInputEditText etDraftSearch, @NonNull FloatingActionButton fabAddRequest,
      @NonNull FrameLayout layoutSelectedSort, @NonNull RecyclerView rvRequests,
      @NonNull LinearLayout scrollStatusFilters, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextInputLayout tilDraftSearch, @NonNull TextView tvCountAll,
      @NonNull TextView tvCountCancelled, @NonNull TextView tvCountDone,
      @NonNull TextView tvCountInProgress, @NonNull TextView tvCountPaused,
      @NonNull TextView tvCountPlanned, @NonNull MaterialTextView tvEmpty,
      @NonNull MaterialTextView tvSortDirection, @NonNull MaterialTextView tvSortSelected) {
    this.rootView = rootView;
    this.btnServiceFilter = btnServiceFilter;
    this.btnSortMenu = btnSortMenu;
    this.btnWorkTypeFilter = btnWorkTypeFilter;
    this.chipAll = chipAll;
    this.chipCancelled = chipCancelled;
    this.chipDone = chipDone;
    this.chipDraft = chipDraft;
    this.chipInProgress = chipInProgress;
    this.chipPaused = chipPaused;
    this.chipPlanned = chipPlanned;
    this.etDraftSearch = etDraftSearch;
    this.fabAddRequest = fabAddRequest;
    this.layoutSelectedSort = layoutSelectedSort;
    this.rvRequests = rvRequests;
    this.scrollStatusFilters = scrollStatusFilters;
    this.swipeRefresh = swipeRefresh;
    this.tilDraftSearch = tilDraftSearch;
    this.tvCountAll = tvCountAll;
    this.tvCountCancelled = tvCountCancelled;
    this.tvCountDone = tvCountDone;
    this.tvCountInProgress = tvCountInProgress;
    this.tvCountPaused = tvCountPaused;
    this.tvCountPlanned = tvCountPlanned;
    this.tvEmpty = tvEmpty;
    this.tvSortDirection = tvSortDirection;
    this.tvSortSelected = tvSortSelected;
  }

  /**
   * Returns the swipe-refresh container as the root, so callers get the narrow type without
   * casting and can attach it or set it as a fragment's view.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so layout parameters from a parent are not
   * applied to the root.
   */
  @NonNull
  public static FragmentRequestsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRequestsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when the caller asks to attach, because inflate
    // returns the parent when attaching, while bind needs the layout's own root; the root is then
    // added to the parent by hand.
    View root = inflater.inflate(R.layout.fragment_requests, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view under rootView, in a fixed order, and builds the binding only if
   * all are found; otherwise it throws naming the first id that was not found.
   */
  @NonNull
  public static FragmentRequestsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // The labeled block works as an early exit: any failed lookup jumps past the return to the
    // error path below, with id still holding the id that was not found.
    missingId: {
      id = R.id.btn_service_filter;
      // The generic lookup result is assigned to the declared type without a check here, so a view
      // of another class under this id would fail with ClassCastException.
      MaterialButton btnServiceFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnServiceFilter == null) {
        break missingId;
      }

      id = R.id.btn_sort_menu;
      MaterialButton btnSortMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnSortMenu == null) {
        break missingId;
      }

      id = R.id.btn_work_type_filter;
      MaterialButton btnWorkTypeFilter = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkTypeFilter == null) {
        break missingId;
      }

      id = R.id.chip_all;
      MaterialButton chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chip_cancelled;
      MaterialButton chipCancelled = ViewBindings.findChildViewById(rootView, id);
      if (chipCancelled == null) {
        break missingId;
      }

      id = R.id.chip_done;
      MaterialButton chipDone = ViewBindings.findChildViewById(rootView, id);
      if (chipDone == null) {
        break missingId;
      }

      id = R.id.chip_draft;
      MaterialButton chipDraft = ViewBindings.findChildViewById(rootView, id);
      if (chipDraft == null) {
        break missingId;
      }

      id = R.id.chip_in_progress;
      MaterialButton chipInProgress = ViewBindings.findChildViewById(rootView, id);
      if (chipInProgress == null) {
        break missingId;
      }

      id = R.id.chip_paused;
      MaterialButton chipPaused = ViewBindings.findChildViewById(rootView, id);
      if (chipPaused == null) {
        break missingId;
      }

      id = R.id.chip_planned;
      MaterialButton chipPlanned = ViewBindings.findChildViewById(rootView, id);
      if (chipPlanned == null) {
        break missingId;
      }

      id = R.id.et_draft_search;
      TextInputEditText etDraftSearch = ViewBindings.findChildViewById(rootView, id);
      if (etDraftSearch == null) {
        break missingId;
      }

      id = R.id.fab_add_request;
      FloatingActionButton fabAddRequest = ViewBindings.findChildViewById(rootView, id);
      if (fabAddRequest == null) {
        break missingId;
      }

      id = R.id.layout_selected_sort;
      FrameLayout layoutSelectedSort = ViewBindings.findChildViewById(rootView, id);
      if (layoutSelectedSort == null) {
        break missingId;
      }

      id = R.id.rv_requests;
      RecyclerView rvRequests = ViewBindings.findChildViewById(rootView, id);
      if (rvRequests == null) {
        break missingId;
      }

      id = R.id.scroll_status_filters;
      LinearLayout scrollStatusFilters = ViewBindings.findChildViewById(rootView, id);
      if (scrollStatusFilters == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so no id is set and no null check is needed; a
      // root that is not a SwipeRefreshLayout throws ClassCastException here, before any remaining
      // lookups run.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.til_draft_search;
      TextInputLayout tilDraftSearch = ViewBindings.findChildViewById(rootView, id);
      if (tilDraftSearch == null) {
        break missingId;
      }

      id = R.id.tv_count_all;
      TextView tvCountAll = ViewBindings.findChildViewById(rootView, id);
      if (tvCountAll == null) {
        break missingId;
      }

      id = R.id.tv_count_cancelled;
      TextView tvCountCancelled = ViewBindings.findChildViewById(rootView, id);
      if (tvCountCancelled == null) {
        break missingId;
      }

      id = R.id.tv_count_done;
      TextView tvCountDone = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDone == null) {
        break missingId;
      }

      id = R.id.tv_count_in_progress;
      TextView tvCountInProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvCountInProgress == null) {
        break missingId;
      }

      id = R.id.tv_count_paused;
      TextView tvCountPaused = ViewBindings.findChildViewById(rootView, id);
      if (tvCountPaused == null) {
        break missingId;
      }

      id = R.id.tv_count_planned;
      TextView tvCountPlanned = ViewBindings.findChildViewById(rootView, id);
      if (tvCountPlanned == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      MaterialTextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_sort_direction;
      MaterialTextView tvSortDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvSortDirection == null) {
        break missingId;
      }

      id = R.id.tv_sort_selected;
      MaterialTextView tvSortSelected = ViewBindings.findChildViewById(rootView, id);
      if (tvSortSelected == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the root is passed twice, once as rootView and
      // once as swipeRefresh, so both fields hold the same object.
      return new FragmentRequestsBinding((SwipeRefreshLayout) rootView, btnServiceFilter,
          btnSortMenu, btnWorkTypeFilter, chipAll, chipCancelled, chipDone, chipDraft,
          chipInProgress, chipPaused, chipPlanned, etDraftSearch, fabAddRequest, layoutSelectedSort,
          rvRequests, scrollStatusFilters, swipeRefresh, tilDraftSearch, tvCountAll,
          tvCountCancelled, tvCountDone, tvCountInProgress, tvCountPaused, tvCountPlanned, tvEmpty,
          tvSortDirection, tvSortSelected);
    }
    // Runs only after a break, so id is the one that failed; for example, if the empty-state text
    // view is absent, id equals R.id.tv_empty and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException at binding time, so a layout without one of
    // these ids fails at once rather than later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
