/*
 * Gives typed access to the fragment_analytics_calendar layout, a LinearLayout root with a
 * calendar view, four included metric blocks, a summary card, a chip group with three chips and a
 * RecyclerView. bind looks up each view by id in a fixed order. Each included block is found as a
 * plain View and then wrapped in its own ItemAnalyticsMetricBinding, so the fields expose nested
 * bindings rather than raw views. A missing view stops bind with NullPointerException naming the
 * first id that failed. Otherwise the private constructor stores all eleven references.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.garrofen.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public final class FragmentAnalyticsCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCalendarView analyticsCalendar;

  /**
   * One of four fields of the same nested type, told apart only by the include id (cal_metric_avg,
   * _count, _revenue, _workdays) used to find each.
   */
  @NonNull
  public final ItemAnalyticsMetricBinding calMetricAvg;

  @NonNull
  public final ItemAnalyticsMetricBinding calMetricCount;

  @NonNull
  public final ItemAnalyticsMetricBinding calMetricRevenue;

  @NonNull
  public final ItemAnalyticsMetricBinding calMetricWorkdays;

  @NonNull
  public final MaterialCardView cardMonthSummary;

  @NonNull
  public final ChipGroup cgCalFilter;

  @NonNull
  public final Chip chipFilterClients;

  @NonNull
  public final Chip chipFilterLoad;

  @NonNull
  public final Chip chipFilterRevenue;

  @NonNull
  public final RecyclerView rvDayRequests;

  /**
   * Receives the nested bindings already built, so it only stores references; instances come only
   * from bind.
   */
  private FragmentAnalyticsCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCalendarView analyticsCalendar,
      @NonNull ItemAnalyticsMetricBinding calMetricAvg,
      @NonNull ItemAnalyticsMetricBinding calMetricCount,
      @NonNull ItemAnalyticsMetricBinding calMetricRevenue,
      @NonNull ItemAnalyticsMetricBinding calMetricWorkdays,
      @NonNull MaterialCardView cardMonthSummary, @NonNull ChipGroup cgCalFilter,
      @NonNull Chip chipFilterClients, @NonNull Chip chipFilterLoad, @NonNull Chip chipFilterRevenue,
      @NonNull RecyclerView rvDayRequests) {
    this.rootView = rootView;
    this.analyticsCalendar = analyticsCalendar;
    this.calMetricAvg = calMetricAvg;
    this.calMetricCount = calMetricCount;
    this.calMetricRevenue = calMetricRevenue;
    this.calMetricWorkdays = calMetricWorkdays;
    this.cardMonthSummary = cardMonthSummary;
    this.cgCalFilter = cgCalFilter;
    this.chipFilterClients = chipFilterClients;
    this.chipFilterLoad = chipFilterLoad;
    this.chipFilterRevenue = chipFilterRevenue;
    this.rvDayRequests = rvDayRequests;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnalyticsCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnalyticsCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through addView instead of the inflater means parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_analytics_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnalyticsCalendarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // First lookup. If the calendar and the summary card are both missing, the exception names
      // analytics_calendar.
      id = R.id.analytics_calendar;
      MaterialCalendarView analyticsCalendar = ViewBindings.findChildViewById(rootView, id);
      if (analyticsCalendar == null) {
        break missingId;
      }

      id = R.id.cal_metric_avg;
      // Fetched as a plain View because its type is decided by the included layout. This null
      // check reports a missing include under its own id, cal_metric_avg.
      View calMetricAvg = ViewBindings.findChildViewById(rootView, id);
      if (calMetricAvg == null) {
        break missingId;
      }
      // An exception thrown from this nested call propagates straight out of bind and skips the
      // missing-id message below.
      ItemAnalyticsMetricBinding binding_calMetricAvg = ItemAnalyticsMetricBinding.bind(calMetricAvg);

      id = R.id.cal_metric_count;
      View calMetricCount = ViewBindings.findChildViewById(rootView, id);
      if (calMetricCount == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_calMetricCount = ItemAnalyticsMetricBinding.bind(calMetricCount);

      id = R.id.cal_metric_revenue;
      View calMetricRevenue = ViewBindings.findChildViewById(rootView, id);
      if (calMetricRevenue == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_calMetricRevenue = ItemAnalyticsMetricBinding.bind(calMetricRevenue);

      id = R.id.cal_metric_workdays;
      View calMetricWorkdays = ViewBindings.findChildViewById(rootView, id);
      if (calMetricWorkdays == null) {
        break missingId;
      }
      // Last of the four includes. All four must exist before the plain views after them are even
      // checked.
      ItemAnalyticsMetricBinding binding_calMetricWorkdays = ItemAnalyticsMetricBinding.bind(calMetricWorkdays);

      id = R.id.card_month_summary;
      MaterialCardView cardMonthSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardMonthSummary == null) {
        break missingId;
      }

      id = R.id.cg_cal_filter;
      ChipGroup cgCalFilter = ViewBindings.findChildViewById(rootView, id);
      if (cgCalFilter == null) {
        break missingId;
      }

      // Each chip is looked up from rootView directly rather than through cgCalFilter, so a chip
      // outside the group would still be found.
      id = R.id.chip_filter_clients;
      Chip chipFilterClients = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterClients == null) {
        break missingId;
      }

      id = R.id.chip_filter_load;
      Chip chipFilterLoad = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterLoad == null) {
        break missingId;
      }

      id = R.id.chip_filter_revenue;
      Chip chipFilterRevenue = ViewBindings.findChildViewById(rootView, id);
      if (chipFilterRevenue == null) {
        break missingId;
      }

      id = R.id.rv_day_requests;
      RecyclerView rvDayRequests = ViewBindings.findChildViewById(rootView, id);
      if (rvDayRequests == null) {
        break missingId;
      }

      // The nested bindings are passed in the order the constructor declares them. The
      // LinearLayout cast can still throw ClassCastException after every lookup succeeded.
      return new FragmentAnalyticsCalendarBinding((LinearLayout) rootView, analyticsCalendar,
          binding_calMetricAvg, binding_calMetricCount, binding_calMetricRevenue,
          binding_calMetricWorkdays, cardMonthSummary, cgCalFilter, chipFilterClients,
          chipFilterLoad, chipFilterRevenue, rvDayRequests);
    }
    // Uses the id of the last check that failed. Failures inside nested bind calls never reach
    // this line.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
