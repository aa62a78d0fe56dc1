/*
 * Holds typed references to the views of the fragment_home layout, so callers reach them without
 * repeating ID lookups. Instances come only from the static inflate and bind methods. inflate
 * builds the layout and hands its root to bind, which looks up each of the 27 required views by ID
 * and then calls the private constructor. If any one is absent, bind throws instead of returning a
 * partly filled object, so every public field of an instance is non-null. The fields are final and
 * set once, so an instance stays tied to one inflated view tree.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout because bind casts the root to that class; getRoot returns it
   * unchanged.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout addRequestSlot;

  /**
   * Declared as a plain View, so callers get only View methods here, unlike the more specific
   * types of its neighbours.
   */
  @NonNull
  public final View calendarExpandEmptySpace;

  @NonNull
  public final TextView calendarHandle;

  @NonNull
  public final MaterialCalendarView calendarView;

  @NonNull
  public final MaterialCardView cardWorkload;

  @NonNull
  public final MaterialButton fabAddRequest;

  @NonNull
  public final LinearLayout homeContent;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final LinearProgressIndicator progressWorkload;

  @NonNull
  public final RecyclerView rvRequests;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialTextView tvEmptyState;

  @NonNull
  public final MaterialTextView tvListTitle;

  @NonNull
  public final TextView tvStatClientsCount;

  @NonNull
  public final TextView tvStatDoneCount;

  @NonNull
  public final TextView tvStatEarnedAmount;

  @NonNull
  public final TextView tvStatInProgressCount;

  @NonNull
  public final TextView tvStatPlanAmount;

  @NonNull
  public final TextView tvStatRequestsCount;

  @NonNull
  public final TextView tvWorkloadDate;

  @NonNull
  public final TextView tvWorkloadExpand;

  @NonNull
  public final TextView tvWorkloadPercent;

  @NonNull
  public final TextView tvWorkloadSummary;

  @NonNull
  public final TextView tvWorkloadWarning;

  @NonNull
  public final LinearLayout workloadDetails;

  @NonNull
  public final LinearLayout workloadHeader;

  @NonNull
  public final LinearLayout workloadWorkersContainer;

  /**
   * Private, so the only way to build an instance is through bind, which passes a value for every
   * argument only after each lookup has succeeded.
   */
  private FragmentHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout addRequestSlot, @NonNull View calendarExpandEmptySpace,
      @NonNull TextView calendarHandle, @NonNull MaterialCalendarView calendarView,
      @NonNull MaterialCardView cardWorkload, @NonNull MaterialButton fabAddRequest,
      @NonNull LinearLayout homeContent, @NonNull NestedScrollView homeScroll,
      @NonNull LinearProgressIndicator progressWorkload, @NonNull RecyclerView rvRequests,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull MaterialTextView tvEmptyState,
      @NonNull MaterialTextView tvListTitle, @NonNull TextView tvStatClientsCount,
      @NonNull TextView tvStatDoneCount, @NonNull TextView tvStatEarnedAmount,
      @NonNull TextView tvStatInProgressCount, @NonNull TextView tvStatPlanAmount,
      @NonNull TextView tvStatRequestsCount, @NonNull TextView tvWorkloadDate,
      @NonNull TextView tvWorkloadExpand, @NonNull TextView tvWorkloadPercent,
      @NonNull TextView tvWorkloadSummary, @NonNull TextView tvWorkloadWarning,
      @NonNull LinearLayout workloadDetails, @NonNull LinearLayout workloadHeader,
      @NonNull LinearLayout workloadWorkersContainer) {
    // Plain reference copies with no checks; the non-null guarantee comes entirely from bind
    // having tested every value first.
    this.rootView = rootView;
    this.addRequestSlot = addRequestSlot;
    this.calendarExpandEmptySpace = calendarExpandEmptySpace;
    this.calendarHandle = calendarHandle;
    this.calendarView = calendarView;
    this.cardWorkload = cardWorkload;
    this.fabAddRequest = fabAddRequest;
    this.homeContent = homeContent;
    this.homeScroll = homeScroll;
    this.progressWorkload = progressWorkload;
    this.rvRequests = rvRequests;
    this.swipeRefresh = swipeRefresh;
    this.tvEmptyState = tvEmptyState;
    this.tvListTitle = tvListTitle;
    this.tvStatClientsCount = tvStatClientsCount;
    this.tvStatDoneCount = tvStatDoneCount;
    this.tvStatEarnedAmount = tvStatEarnedAmount;
    this.tvStatInProgressCount = tvStatInProgressCount;
    this.tvStatPlanAmount = tvStatPlanAmount;
    this.tvStatRequestsCount = tvStatRequestsCount;
    this.tvWorkloadDate = tvWorkloadDate;
    this.tvWorkloadExpand = tvWorkloadExpand;
    this.tvWorkloadPercent = tvWorkloadPercent;
    this.tvWorkloadSummary = tvWorkloadSummary;
    this.tvWorkloadWarning = tvWorkloadWarning;
    this.workloadDetails = workloadDetails;
    this.workloadHeader = workloadHeader;
    this.workloadWorkersContainer = workloadWorkersContainer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Satisfies ViewBinding with the narrower CoordinatorLayout type, so callers need no cast to
    // use layout-specific methods on the root.
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the new tree gets no layout params from any parent and is
    // left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to that parent
    // without adding the view yet; a null parent skips this and the root keeps only its own
    // attributes.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so the same ID checks apply however the tree was created.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labeled block; falling out of it skips the return and
    // reaches the throw below, while a full pass returns from inside the block.
    missingId: {
      // id is set before each lookup so that after a break it still holds the ID that failed;
      // without this the error message would name the wrong view.
      id = R.id.add_request_slot;
      // The result is assigned to a typed local, so a view that has this ID but a different class
      // fails with ClassCastException here rather than with the missing-view error.
      FrameLayout addRequestSlot = ViewBindings.findChildViewById(rootView, id);
      if (addRequestSlot == null) {
        break missingId;
      }

      id = R.id.calendar_expand_empty_space;
      View calendarExpandEmptySpace = ViewBindings.findChildViewById(rootView, id);
      if (calendarExpandEmptySpace == null) {
        break missingId;
      }

      id = R.id.calendar_handle;
      TextView calendarHandle = ViewBindings.findChildViewById(rootView, id);
      if (calendarHandle == null) {
        break missingId;
      }

      id = R.id.calendar_view;
      MaterialCalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.card_workload;
      MaterialCardView cardWorkload = ViewBindings.findChildViewById(rootView, id);
      if (cardWorkload == null) {
        break missingId;
      }

      id = R.id.fab_add_request;
      MaterialButton fabAddRequest = ViewBindings.findChildViewById(rootView, id);
      if (fabAddRequest == null) {
        break missingId;
      }

      id = R.id.home_content;
      LinearLayout homeContent = ViewBindings.findChildViewById(rootView, id);
      if (homeContent == null) {
        break missingId;
      }

      id = R.id.home_scroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.progress_workload;
      LinearProgressIndicator progressWorkload = ViewBindings.findChildViewById(rootView, id);
      if (progressWorkload == null) {
        break missingId;
      }

      id = R.id.rv_requests;
      RecyclerView rvRequests = ViewBindings.findChildViewById(rootView, id);
      if (rvRequests == null) {
        break missingId;
      }

      // Lookups run in a fixed order and stop at the first null, so when several views are absent
      // only the earliest in this sequence is reported.
      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tv_empty_state;
      MaterialTextView tvEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyState == null) {
        break missingId;
      }

      id = R.id.tv_list_title;
      MaterialTextView tvListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvListTitle == null) {
        break missingId;
      }

      id = R.id.tv_stat_clients_count;
      TextView tvStatClientsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatClientsCount == null) {
        break missingId;
      }

      id = R.id.tv_stat_done_count;
      TextView tvStatDoneCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatDoneCount == null) {
        break missingId;
      }

      id = R.id.tv_stat_earned_amount;
      TextView tvStatEarnedAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatEarnedAmount == null) {
        break missingId;
      }

      id = R.id.tv_stat_in_progress_count;
      TextView tvStatInProgressCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatInProgressCount == null) {
        break missingId;
      }

      id = R.id.tv_stat_plan_amount;
      TextView tvStatPlanAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatPlanAmount == null) {
        break missingId;
      }

      id = R.id.tv_stat_requests_count;
      TextView tvStatRequestsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStatRequestsCount == null) {
        break missingId;
      }

      id = R.id.tv_workload_date;
      TextView tvWorkloadDate = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkloadDate == null) {
        break missingId;
      }

      id = R.id.tv_workload_expand;
      TextView tvWorkloadExpand = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkloadExpand == null) {
        break missingId;
      }

      id = R.id.tv_workload_percent;
      TextView tvWorkloadPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkloadPercent == null) {
        break missingId;
      }

      id = R.id.tv_workload_summary;
      TextView tvWorkloadSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkloadSummary == null) {
        break missingId;
      }

      id = R.id.tv_workload_warning;
      TextView tvWorkloadWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkloadWarning == null) {
        break missingId;
      }

      id = R.id.workload_details;
      LinearLayout workloadDetails = ViewBindings.findChildViewById(rootView, id);
      if (workloadDetails == null) {
        break missingId;
      }

      id = R.id.workload_header;
      LinearLayout workloadHeader = ViewBindings.findChildViewById(rootView, id);
      if (workloadHeader == null) {
        break missingId;
      }

      // Last of the 27 checks; reaching the return below means every required view was found.
      id = R.id.workload_workers_container;
      LinearLayout workloadWorkersContainer = ViewBindings.findChildViewById(rootView, id);
      if (workloadWorkersContainer == null) {
        break missingId;
      }

      // The cast makes bind throw ClassCastException if the given root is not a CoordinatorLayout,
      // even when all child views exist.
      return new FragmentHomeBinding((CoordinatorLayout) rootView, addRequestSlot,
          calendarExpandEmptySpace, calendarHandle, calendarView, cardWorkload, fabAddRequest,
          homeContent, homeScroll, progressWorkload, rvRequests, swipeRefresh, tvEmptyState,
          tvListTitle, tvStatClientsCount, tvStatDoneCount, tvStatEarnedAmount,
          tvStatInProgressCount, tvStatPlanAmount, tvStatRequestsCount, tvWorkloadDate,
          tvWorkloadExpand, tvWorkloadPercent, tvWorkloadSummary, tvWorkloadWarning,
          workloadDetails, workloadHeader, workloadWorkersContainer);
    }
    // Turns the numeric ID into its resource name for the message; for example, if the first four
    // lookups succeed and card_workload is absent, id still holds R.id.card_workload and the
    // message names that entry in the form package:id/card_workload.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, so callers see a missing view as a null failure at bind
    // time instead of a later null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
