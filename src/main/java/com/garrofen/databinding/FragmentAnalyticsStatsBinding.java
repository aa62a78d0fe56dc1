/*
 * Gives typed, non-null references to the views of the analytics statistics layout so callers can
 * reach them without repeated lookups. Control enters through either inflate overload, which
 * inflates R.layout.fragment_analytics_stats and hands its root to bind, or through bind directly
 * on a view tree that is already inflated. bind looks up every required id in a fixed order and
 * wraps each included metric tile in its own ItemAnalyticsMetricBinding. Only when all lookups
 * succeed does it call the private constructor, which stores the references in final fields. A
 * missing id stops the whole binding with a NullPointerException naming that id, so a partly
 * filled instance is never returned.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.garrofen.ui.analytics.charts.DonutStatusChartView;
import com.garrofen.ui.analytics.charts.LoadLineChartView;
import com.garrofen.ui.analytics.charts.RepeatClientsBarsView;
import com.garrofen.ui.analytics.charts.SourceCountBarsView;
import com.garrofen.ui.analytics.charts.SourceRevenueBarsView;

/**
 * Implements ViewBinding so generic code can get the layout root through getRoot. All other fields
 * are public and final, and each call to bind builds a new instance over the given tree. The class
 * keeps no static state, so two instances can wrap two separate inflations of the same layout.
 */
public final class FragmentAnalyticsStatsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. bind casts its argument to CoordinatorLayout,
   * so the root passed in must be that type or the cast fails before any instance exists.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public view field is assigned exactly once in the constructor, and only from a lookup
   * that bind has already checked for null, so reading it never needs a null check.
   */
  @NonNull
  public final MaterialButton btnAddExpense;

  @NonNull
  public final MaterialButton btnRefreshProAnalytics;

  /**
   * The card fields are the containers around chart and list sections. Holding them separately
   * from their contents lets a caller change a whole section, for example its visibility, without
   * touching the views inside it.
   */
  @NonNull
  public final MaterialCardView cardDirectionRevenue;

  @NonNull
  public final MaterialCardView cardDraftsDashboard;

  @NonNull
  public final MaterialCardView cardEmployeeFilter;

  @NonNull
  public final MaterialCardView cardEmployees;

  @NonNull
  public final MaterialCardView cardLoadChart;

  @NonNull
  public final MaterialCardView cardProAnalytics;

  @NonNull
  public final MaterialCardView cardRepeatClientsChart;

  @NonNull
  public final MaterialCardView cardSourceAllChart;

  @NonNull
  public final MaterialCardView cardSourceRevenueChart;

  @NonNull
  public final MaterialCardView cardStatusChart;

  /**
   * The chip group and the five chip fields below are found independently from the root, not
   * through this group. A chip is therefore bound wherever it sits in the tree, and the group
   * reference is only for group-level calls such as listening for checked-state changes.
   */
  @NonNull
  public final ChipGroup cgPeriod;

  /**
   * The five chart fields have the app's own view types, not framework ones. bind takes them at
   * those exact types, so the layout must declare these classes under the matching ids for the
   * assignments to type-check at run time.
   */
  @NonNull
  public final LoadLineChartView chartLoad;

  @NonNull
  public final RepeatClientsBarsView chartRepeatClients;

  @NonNull
  public final SourceCountBarsView chartSourceAll;

  @NonNull
  public final SourceRevenueBarsView chartSourceRevenue;

  @NonNull
  public final DonutStatusChartView chartStatuses;

  @NonNull
  public final Chip chipCustom;

  @NonNull
  public final Chip chipMonth;

  @NonNull
  public final Chip chipQuarter;

  @NonNull
  public final Chip chipWeek;

  @NonNull
  public final Chip chipYear;

  /**
   * The metric fields hold nested bindings, not views. Their tile views are reached through each
   * binding's getRoot, and the inner views through that binding's own fields. All thirteen share
   * the one binding type, so they must all come from the same included layout.
   */
  @NonNull
  public final ItemAnalyticsMetricBinding metricAvg;

  @NonNull
  public final ItemAnalyticsMetricBinding metricCount;

  @NonNull
  public final ItemAnalyticsMetricBinding metricDrafts;

  @NonNull
  public final ItemAnalyticsMetricBinding metricExpenses;

  @NonNull
  public final ItemAnalyticsMetricBinding metricOutstandingAmount;

  @NonNull
  public final ItemAnalyticsMetricBinding metricPaidCount;

  @NonNull
  public final ItemAnalyticsMetricBinding metricPartialCount;

  @NonNull
  public final ItemAnalyticsMetricBinding metricProfit;

  @NonNull
  public final ItemAnalyticsMetricBinding metricReceivedPayments;

  @NonNull
  public final ItemAnalyticsMetricBinding metricRevenue;

  @NonNull
  public final ItemAnalyticsMetricBinding metricUnpaidCount;

  @NonNull
  public final ItemAnalyticsMetricBinding metricWorkdays;

  @NonNull
  public final ItemAnalyticsMetricBinding metricWorkshopRemainder;

  /**
   * The row is typed as a LinearLayout, so its children and layout params follow LinearLayout
   * rules. Changing the tag in the layout file means changing this type, the constructor parameter
   * and the local in bind together.
   */
  @NonNull
  public final LinearLayout rowRepeatShowAll;

  /**
   * The three RecyclerViews are bound as views only. No adapter or layout manager is set here, so
   * whoever uses this binding must attach both before any rows appear.
   */
  @NonNull
  public final RecyclerView rvEmployees;

  @NonNull
  public final RecyclerView rvExpenses;

  @NonNull
  public final RecyclerView rvSources;

  /**
   * The spinner is bound with no adapter or selection listener. Both come from the caller, which
   * must also handle the case where no item is selected.
   */
  @NonNull
  public final Spinner spinnerEmployeeFilter;

  /**
   * The text fields below are MaterialTextView except tvPeriodRange, which is a plain TextView.
   * Code that needs Material-only behaviour must not assume it from that one field.
   */
  @NonNull
  public final MaterialTextView tvDashboardUpdated;

  @NonNull
  public final MaterialTextView tvDirectionRevenue;

  @NonNull
  public final MaterialTextView tvDraftsConversion;

  @NonNull
  public final MaterialTextView tvDraftsConverted;

  @NonNull
  public final MaterialTextView tvDraftsCreated;

  @NonNull
  public final MaterialTextView tvExpensesTotalValue;

  @NonNull
  public final MaterialTextView tvLoadChartPeriod;

  @NonNull
  public final MaterialTextView tvNoEmployees;

  @NonNull
  public final MaterialTextView tvNoExpenses;

  @NonNull
  public final MaterialTextView tvNoSources;

  /**
   * Typed as TextView, unlike its neighbours. bind takes the view at this type, so the layout may
   * use any TextView subclass under this id.
   */
  @NonNull
  public final TextView tvPeriodRange;

  @NonNull
  public final MaterialTextView tvProAnalyticsDetails;

  @NonNull
  public final MaterialTextView tvProAnalyticsHint;

  @NonNull
  public final MaterialTextView tvProAnalyticsKpi;

  @NonNull
  public final MaterialTextView tvProAnalyticsStatus;

  /**
   * Private, so bind is the only way to create an instance, and bind calls it only after every
   * lookup has returned non-null. The parameters are positional, and many share a type, so their
   * order here, the assignment order and the argument order in bind's return must match exactly.
   * Adding a view means adding a field, a parameter, an assignment and a lookup.
   */
  private FragmentAnalyticsStatsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnAddExpense, @NonNull MaterialButton btnRefreshProAnalytics,
      @NonNull MaterialCardView cardDirectionRevenue, @NonNull MaterialCardView cardDraftsDashboard,
      @NonNull MaterialCardView cardEmployeeFilter, @NonNull MaterialCardView cardEmployees,
      @NonNull MaterialCardView cardLoadChart, @NonNull MaterialCardView cardProAnalytics,
      @NonNull MaterialCardView cardRepeatClientsChart,
      @NonNull MaterialCardView cardSourceAllChart,
      @NonNull MaterialCardView cardSourceRevenueChart, @NonNull MaterialCardView cardStatusChart,
      @NonNull ChipGroup cgPeriod, @NonNull LoadLineChartView chartLoad,
      @NonNull RepeatClientsBarsView chartRepeatClients, @NonNull SourceCountBarsView chartSourceAll,
      @NonNull SourceRevenueBarsView chartSourceRevenue, @NonNull DonutStatusChartView chartStatuses,
      @NonNull Chip chipCustom, @NonNull Chip chipMonth, @NonNull Chip chipQuarter,
      @NonNull Chip chipWeek, @NonNull Chip chipYear, @NonNull ItemAnalyticsMetricBinding metricAvg,
      @NonNull ItemAnalyticsMetricBinding metricCount,
      @NonNull ItemAnalyticsMetricBinding metricDrafts,
      @NonNull ItemAnalyticsMetricBinding metricExpenses,
      @NonNull ItemAnalyticsMetricBinding metricOutstandingAmount,
      @NonNull ItemAnalyticsMetricBinding metricPaidCount,
      @NonNull ItemAnalyticsMetricBinding metricPartialCount,
      @NonNull ItemAnalyticsMetricBinding metricProfit,
      @NonNull ItemAnalyticsMetricBinding metricReceivedPayments,
      @NonNull ItemAnalyticsMetricBinding metricRevenue,
      @NonNull ItemAnalyticsMetricBinding metricUnpaidCount,
      @NonNull ItemAnalyticsMetricBinding metricWorkdays,
      @NonNull ItemAnalyticsMetricBinding metricWorkshopRemainder,
      @NonNull LinearLayout rowRepeatShowAll, @NonNull RecyclerView rvEmployees,
      @NonNull RecyclerView rvExpenses, @NonNull RecyclerView rvSources,
      @NonNull Spinner spinnerEmployeeFilter, @NonNull MaterialTextView tvDashboardUpdated,
      @NonNull MaterialTextView tvDirectionRevenue, @NonNull MaterialTextView tvDraftsConversion,
      @NonNull MaterialTextView tvDraftsConverted, @NonNull MaterialTextView tvDraftsCreated,
      @NonNull MaterialTextView tvExpensesTotalValue, @NonNull MaterialTextView tvLoadChartPeriod,
      @NonNull MaterialTextView tvNoEmployees, @NonNull MaterialTextView tvNoExpenses,
      @NonNull MaterialTextView tvNoSources, @NonNull TextView tvPeriodRange,
      @NonNull MaterialTextView tvProAnalyticsDetails, @NonNull MaterialTextView tvProAnalyticsHint,
      @NonNull MaterialTextView tvProAnalyticsKpi,
      @NonNull MaterialTextView tvProAnalyticsStatus) {
    // Plain assignments with no checks of their own. The non-null guarantee comes entirely from
    // the null tests in bind that run before this constructor is reached.
    this.rootView = rootView;
    this.btnAddExpense = btnAddExpense;
    this.btnRefreshProAnalytics = btnRefreshProAnalytics;
    this.cardDirectionRevenue = cardDirectionRevenue;
    this.cardDraftsDashboard = cardDraftsDashboard;
    this.cardEmployeeFilter = cardEmployeeFilter;
    this.cardEmployees = cardEmployees;
    this.cardLoadChart = cardLoadChart;
    this.cardProAnalytics = cardProAnalytics;
    this.cardRepeatClientsChart = cardRepeatClientsChart;
    this.cardSourceAllChart = cardSourceAllChart;
    this.cardSourceRevenueChart = cardSourceRevenueChart;
    this.cardStatusChart = cardStatusChart;
    this.cgPeriod = cgPeriod;
    this.chartLoad = chartLoad;
    this.chartRepeatClients = chartRepeatClients;
    this.chartSourceAll = chartSourceAll;
    this.chartSourceRevenue = chartSourceRevenue;
    this.chartStatuses = chartStatuses;
    this.chipCustom = chipCustom;
    this.chipMonth = chipMonth;
    this.chipQuarter = chipQuarter;
    this.chipWeek = chipWeek;
    this.chipYear = chipYear;
    this.metricAvg = metricAvg;
    this.metricCount = metricCount;
    this.metricDrafts = metricDrafts;
    this.metricExpenses = metricExpenses;
    this.metricOutstandingAmount = metricOutstandingAmount;
    this.metricPaidCount = metricPaidCount;
    this.metricPartialCount = metricPartialCount;
    this.metricProfit = metricProfit;
    this.metricReceivedPayments = metricReceivedPayments;
    this.metricRevenue = metricRevenue;
    this.metricUnpaidCount = metricUnpaidCount;
    this.metricWorkdays = metricWorkdays;
    this.metricWorkshopRemainder = metricWorkshopRemainder;
    this.rowRepeatShowAll = rowRepeatShowAll;
    this.rvEmployees = rvEmployees;
    this.rvExpenses = rvExpenses;
    this.rvSources = rvSources;
    this.spinnerEmployeeFilter = spinnerEmployeeFilter;
    this.tvDashboardUpdated = tvDashboardUpdated;
    this.tvDirectionRevenue = tvDirectionRevenue;
    this.tvDraftsConversion = tvDraftsConversion;
    this.tvDraftsConverted = tvDraftsConverted;
    this.tvDraftsCreated = tvDraftsCreated;
    this.tvExpensesTotalValue = tvExpensesTotalValue;
    this.tvLoadChartPeriod = tvLoadChartPeriod;
    this.tvNoEmployees = tvNoEmployees;
    this.tvNoExpenses = tvNoExpenses;
    this.tvNoSources = tvNoSources;
    this.tvPeriodRange = tvPeriodRange;
    this.tvProAnalyticsDetails = tvProAnalyticsDetails;
    this.tvProAnalyticsHint = tvProAnalyticsHint;
    this.tvProAnalyticsKpi = tvProAnalyticsKpi;
    this.tvProAnalyticsStatus = tvProAnalyticsStatus;
  }

  /**
   * Returns the same object that was passed to bind, narrowed to CoordinatorLayout. The return
   * type is covariant with the interface's View, so callers keep the subtype without a cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. LayoutInflater then has no parent to resolve
   * the root's layout_ attributes against, so those are not applied to the returned root.
   */
  @NonNull
  public static FragmentAnalyticsStatsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the root is added with
   * parent.addView. When it is false, parent is used only to build layout params for the root.
   */
  @NonNull
  public static FragmentAnalyticsStatsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so it returns the inflated root itself rather than the
    // parent. That root is what bind needs, and attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.fragment_analytics_stats, parent, false);
    if (attachToParent) {
      // Adding happens before bind runs. If bind then throws for a missing id, the root has
      // already been added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of this layout, a CoordinatorLayout holding every required id
   * beneath it. The lookups go through ViewBindings.findChildViewById against this view, so ids
   * that sit elsewhere in a larger hierarchy are not found.
   */
  @NonNull
  public static FragmentAnalyticsStatsBinding bind(@NonNull View rootView) {
    // Holds the id being looked up at each step. It lives outside the labeled block so the failure
    // path after the block can still name the id that was not found.
    int id;
    // A labeled block used as a single failure exit. Each failed lookup breaks out of it, and the
    // only normal way out is the return at its end, so the code after the block runs only when
    // some view is missing.
    missingId: {
      // The lookups run in this fixed order and stop at the first miss, which fixes which id gets
      // reported. For example, if both chip_week and tv_no_sources are absent, the error names
      // chip_week, because it is checked earlier.
      id = R.id.btn_add_expense;
      MaterialButton btnAddExpense = ViewBindings.findChildViewById(rootView, id);
      if (btnAddExpense == null) {
        break missingId;
      }

      id = R.id.btn_refresh_pro_analytics;
      MaterialButton btnRefreshProAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshProAnalytics == null) {
        break missingId;
      }

      id = R.id.card_direction_revenue;
      MaterialCardView cardDirectionRevenue = ViewBindings.findChildViewById(rootView, id);
      if (cardDirectionRevenue == null) {
        break missingId;
      }

      id = R.id.card_drafts_dashboard;
      MaterialCardView cardDraftsDashboard = ViewBindings.findChildViewById(rootView, id);
      if (cardDraftsDashboard == null) {
        break missingId;
      }

      id = R.id.card_employee_filter;
      MaterialCardView cardEmployeeFilter = ViewBindings.findChildViewById(rootView, id);
      if (cardEmployeeFilter == null) {
        break missingId;
      }

      id = R.id.card_employees;
      MaterialCardView cardEmployees = ViewBindings.findChildViewById(rootView, id);
      if (cardEmployees == null) {
        break missingId;
      }

      id = R.id.card_load_chart;
      MaterialCardView cardLoadChart = ViewBindings.findChildViewById(rootView, id);
      if (cardLoadChart == null) {
        break missingId;
      }

      id = R.id.card_pro_analytics;
      MaterialCardView cardProAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (cardProAnalytics == null) {
        break missingId;
      }

      id = R.id.card_repeat_clients_chart;
      MaterialCardView cardRepeatClientsChart = ViewBindings.findChildViewById(rootView, id);
      if (cardRepeatClientsChart == null) {
        break missingId;
      }

      id = R.id.card_source_all_chart;
      MaterialCardView cardSourceAllChart = ViewBindings.findChildViewById(rootView, id);
      if (cardSourceAllChart == null) {
        break missingId;
      }

      id = R.id.card_source_revenue_chart;
      MaterialCardView cardSourceRevenueChart = ViewBindings.findChildViewById(rootView, id);
      if (cardSourceRevenueChart == null) {
        break missingId;
      }

      id = R.id.card_status_chart;
      MaterialCardView cardStatusChart = ViewBindings.findChildViewById(rootView, id);
      if (cardStatusChart == null) {
        break missingId;
      }

      // Only presence and type are checked. Checked state and selection rules for the chips come
      // from the layout or the caller, not from this binding.
      id = R.id.cg_period;
      ChipGroup cgPeriod = ViewBindings.findChildViewById(rootView, id);
      if (cgPeriod == null) {
        break missingId;
      }

      // Looked up directly at the app's chart type. If the view under this id is a different
      // class, the assignment fails at run time with a ClassCastException rather than returning
      // null.
      id = R.id.chart_load;
      LoadLineChartView chartLoad = ViewBindings.findChildViewById(rootView, id);
      if (chartLoad == null) {
        break missingId;
      }

      id = R.id.chart_repeat_clients;
      RepeatClientsBarsView chartRepeatClients = ViewBindings.findChildViewById(rootView, id);
      if (chartRepeatClients == null) {
        break missingId;
      }

      id = R.id.chart_source_all;
      SourceCountBarsView chartSourceAll = ViewBindings.findChildViewById(rootView, id);
      if (chartSourceAll == null) {
        break missingId;
      }

      id = R.id.chart_source_revenue;
      SourceRevenueBarsView chartSourceRevenue = ViewBindings.findChildViewById(rootView, id);
      if (chartSourceRevenue == null) {
        break missingId;
      }

      id = R.id.chart_statuses;
      DonutStatusChartView chartStatuses = ViewBindings.findChildViewById(rootView, id);
      if (chartStatuses == null) {
        break missingId;
      }

      // The chips are found from the root, like every other view, not through cgPeriod. This makes
      // each chip's binding independent of the group's lookup order.
      id = R.id.chip_custom;
      Chip chipCustom = ViewBindings.findChildViewById(rootView, id);
      if (chipCustom == null) {
        break missingId;
      }

      id = R.id.chip_month;
      Chip chipMonth = ViewBindings.findChildViewById(rootView, id);
      if (chipMonth == null) {
        break missingId;
      }

      id = R.id.chip_quarter;
      Chip chipQuarter = ViewBindings.findChildViewById(rootView, id);
      if (chipQuarter == null) {
        break missingId;
      }

      id = R.id.chip_week;
      Chip chipWeek = ViewBindings.findChildViewById(rootView, id);
      if (chipWeek == null) {
        break missingId;
      }

      id = R.id.chip_year;
      Chip chipYear = ViewBindings.findChildViewById(rootView, id);
      if (chipYear == null) {
        break missingId;
      }

      // Looked up as a plain View because it is the root of an included tile. The local is then
      // replaced by the binding built on the next step, and that binding, not the view, is what
      // reaches the constructor.
      id = R.id.metric_avg;
      View metricAvg = ViewBindings.findChildViewById(rootView, id);
      if (metricAvg == null) {
        break missingId;
      }
      // Builds the tile's own binding over the found view. Any lookups inside the tile belong to
      // ItemAnalyticsMetricBinding.bind, not to the id checks in this method.
      ItemAnalyticsMetricBinding binding_metricAvg = ItemAnalyticsMetricBinding.bind(metricAvg);

      id = R.id.metric_count;
      View metricCount = ViewBindings.findChildViewById(rootView, id);
      if (metricCount == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricCount = ItemAnalyticsMetricBinding.bind(metricCount);

      id = R.id.metric_drafts;
      View metricDrafts = ViewBindings.findChildViewById(rootView, id);
      if (metricDrafts == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricDrafts = ItemAnalyticsMetricBinding.bind(metricDrafts);

      id = R.id.metric_expenses;
      View metricExpenses = ViewBindings.findChildViewById(rootView, id);
      if (metricExpenses == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricExpenses = ItemAnalyticsMetricBinding.bind(metricExpenses);

      id = R.id.metric_outstanding_amount;
      View metricOutstandingAmount = ViewBindings.findChildViewById(rootView, id);
      if (metricOutstandingAmount == null) {
        break missingId;
      }
      // Same pattern as the other metric tiles. Each tile gets a separate binding instance, so the
      // same inner field name refers to a different view in each.
      ItemAnalyticsMetricBinding binding_metricOutstandingAmount = ItemAnalyticsMetricBinding.bind(metricOutstandingAmount);

      id = R.id.metric_paid_count;
      View metricPaidCount = ViewBindings.findChildViewById(rootView, id);
      if (metricPaidCount == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricPaidCount = ItemAnalyticsMetricBinding.bind(metricPaidCount);

      id = R.id.metric_partial_count;
      View metricPartialCount = ViewBindings.findChildViewById(rootView, id);
      if (metricPartialCount == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricPartialCount = ItemAnalyticsMetricBinding.bind(metricPartialCount);

      id = R.id.metric_profit;
      View metricProfit = ViewBindings.findChildViewById(rootView, id);
      if (metricProfit == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricProfit = ItemAnalyticsMetricBinding.bind(metricProfit);

      id = R.id.metric_received_payments;
      View metricReceivedPayments = ViewBindings.findChildViewById(rootView, id);
      if (metricReceivedPayments == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricReceivedPayments = ItemAnalyticsMetricBinding.bind(metricReceivedPayments);

      id = R.id.metric_revenue;
      View metricRevenue = ViewBindings.findChildViewById(rootView, id);
      if (metricRevenue == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricRevenue = ItemAnalyticsMetricBinding.bind(metricRevenue);

      id = R.id.metric_unpaid_count;
      View metricUnpaidCount = ViewBindings.findChildViewById(rootView, id);
      if (metricUnpaidCount == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricUnpaidCount = ItemAnalyticsMetricBinding.bind(metricUnpaidCount);

      id = R.id.metric_workdays;
      View metricWorkdays = ViewBindings.findChildViewById(rootView, id);
      if (metricWorkdays == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricWorkdays = ItemAnalyticsMetricBinding.bind(metricWorkdays);

      id = R.id.metric_workshop_remainder;
      View metricWorkshopRemainder = ViewBindings.findChildViewById(rootView, id);
      if (metricWorkshopRemainder == null) {
        break missingId;
      }
      ItemAnalyticsMetricBinding binding_metricWorkshopRemainder = ItemAnalyticsMetricBinding.bind(metricWorkshopRemainder);

      // From here on the lookups are single views again, with no nested binding step.
      id = R.id.row_repeat_show_all;
      LinearLayout rowRepeatShowAll = ViewBindings.findChildViewById(rootView, id);
      if (rowRepeatShowAll == null) {
        break missingId;
      }

      // Only presence and type are checked. The list's contents, adapter and any empty-state
      // handling are left entirely to the caller.
      id = R.id.rv_employees;
      RecyclerView rvEmployees = ViewBindings.findChildViewById(rootView, id);
      if (rvEmployees == null) {
        break missingId;
      }

      id = R.id.rv_expenses;
      RecyclerView rvExpenses = ViewBindings.findChildViewById(rootView, id);
      if (rvExpenses == null) {
        break missingId;
      }

      id = R.id.rv_sources;
      RecyclerView rvSources = ViewBindings.findChildViewById(rootView, id);
      if (rvSources == null) {
        break missingId;
      }

      id = R.id.spinner_employee_filter;
      Spinner spinnerEmployeeFilter = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEmployeeFilter == null) {
        break missingId;
      }

      id = R.id.tv_dashboard_updated;
      MaterialTextView tvDashboardUpdated = ViewBindings.findChildViewById(rootView, id);
      if (tvDashboardUpdated == null) {
        break missingId;
      }

      id = R.id.tv_direction_revenue;
      MaterialTextView tvDirectionRevenue = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectionRevenue == null) {
        break missingId;
      }

      id = R.id.tv_drafts_conversion;
      MaterialTextView tvDraftsConversion = ViewBindings.findChildViewById(rootView, id);
      if (tvDraftsConversion == null) {
        break missingId;
      }

      id = R.id.tv_drafts_converted;
      MaterialTextView tvDraftsConverted = ViewBindings.findChildViewById(rootView, id);
      if (tvDraftsConverted == null) {
        break missingId;
      }

      id = R.id.tv_drafts_created;
      MaterialTextView tvDraftsCreated = ViewBindings.findChildViewById(rootView, id);
      if (tvDraftsCreated == null) {
        break missingId;
      }

      id = R.id.tv_expenses_total_value;
      MaterialTextView tvExpensesTotalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvExpensesTotalValue == null) {
        break missingId;
      }

      id = R.id.tv_load_chart_period;
      MaterialTextView tvLoadChartPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadChartPeriod == null) {
        break missingId;
      }

      id = R.id.tv_no_employees;
      MaterialTextView tvNoEmployees = ViewBindings.findChildViewById(rootView, id);
      if (tvNoEmployees == null) {
        break missingId;
      }

      id = R.id.tv_no_expenses;
      MaterialTextView tvNoExpenses = ViewBindings.findChildViewById(rootView, id);
      if (tvNoExpenses == null) {
        break missingId;
      }

      id = R.id.tv_no_sources;
      MaterialTextView tvNoSources = ViewBindings.findChildViewById(rootView, id);
      if (tvNoSources == null) {
        break missingId;
      }

      // Taken at TextView, the widest type the field declares. Any TextView subclass under this id
      // passes.
      id = R.id.tv_period_range;
      TextView tvPeriodRange = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodRange == null) {
        break missingId;
      }

      id = R.id.tv_pro_analytics_details;
      MaterialTextView tvProAnalyticsDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvProAnalyticsDetails == null) {
        break missingId;
      }

      id = R.id.tv_pro_analytics_hint;
      MaterialTextView tvProAnalyticsHint = ViewBindings.findChildViewById(rootView, id);
      if (tvProAnalyticsHint == null) {
        break missingId;
      }

      id = R.id.tv_pro_analytics_kpi;
      MaterialTextView tvProAnalyticsKpi = ViewBindings.findChildViewById(rootView, id);
      if (tvProAnalyticsKpi == null) {
        break missingId;
      }

      // This is the last required id. Once it is found, every local passed to the constructor is
      // known to be non-null.
      id = R.id.tv_pro_analytics_status;
      MaterialTextView tvProAnalyticsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProAnalyticsStatus == null) {
        break missingId;
      }

      // The cast is unchecked before this point, so a non-CoordinatorLayout root throws
      // ClassCastException here. Arguments match constructor parameters only by position, so
      // swapping two same-typed values still compiles but wires the wrong views into the fields.
      return new FragmentAnalyticsStatsBinding((CoordinatorLayout) rootView, btnAddExpense,
          btnRefreshProAnalytics, cardDirectionRevenue, cardDraftsDashboard, cardEmployeeFilter,
          cardEmployees, cardLoadChart, cardProAnalytics, cardRepeatClientsChart, cardSourceAllChart,
          cardSourceRevenueChart, cardStatusChart, cgPeriod, chartLoad, chartRepeatClients,
          chartSourceAll, chartSourceRevenue, chartStatuses, chipCustom, chipMonth, chipQuarter,
          chipWeek, chipYear, binding_metricAvg, binding_metricCount, binding_metricDrafts,
          binding_metricExpenses, binding_metricOutstandingAmount, binding_metricPaidCount,
          binding_metricPartialCount, binding_metricProfit, binding_metricReceivedPayments,
          binding_metricRevenue, binding_metricUnpaidCount, binding_metricWorkdays,
          binding_metricWorkshopRemainder, rowRepeatShowAll, rvEmployees, rvExpenses, rvSources,
          spinnerEmployeeFilter, tvDashboardUpdated, tvDirectionRevenue, tvDraftsConversion,
          tvDraftsConverted, tvDraftsCreated, tvExpensesTotalValue, tvLoadChartPeriod,
          tvNoEmployees, tvNoExpenses, tvNoSources, tvPeriodRange, tvProAnalyticsDetails,
          tvProAnalyticsHint, tvProAnalyticsKpi, tvProAnalyticsStatus);
    }
    // Converts the remembered numeric id into its resource name, in the package:type/entry form.
    // For a missing chip_week, the message ends in id/chip_week, which points straight at the
    // layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers never receive a half-built binding. Both
    // inflate overloads return bind's result directly, so the exception passes unchanged to
    // whoever called them.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
