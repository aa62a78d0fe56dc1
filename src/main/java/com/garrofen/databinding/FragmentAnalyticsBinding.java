/*
 * Gives typed access to the fragment_analytics layout, a LinearLayout root holding a text input
 * with its autocomplete field and container, a swipe-refresh container, a TabLayout and a
 * ViewPager2. inflate creates the view tree and bind collects the six references, in a fixed
 * order, before the private constructor stores them. A missing view makes bind throw
 * NullPointerException with that view's resource name.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.garrofen.R;

public final class FragmentAnalyticsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView actvEmployeeFilter;

  @NonNull
  public final LinearLayout layoutEmployeeFilter;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextInputLayout tilEmployeeFilter;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Only bind calls this, after each view has passed its null check.
   */
  private FragmentAnalyticsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialAutoCompleteTextView actvEmployeeFilter,
      @NonNull LinearLayout layoutEmployeeFilter, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TabLayout tabLayout, @NonNull TextInputLayout tilEmployeeFilter,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.actvEmployeeFilter = actvEmployeeFilter;
    this.layoutEmployeeFilter = layoutEmployeeFilter;
    this.swipeRefresh = swipeRefresh;
    this.tabLayout = tabLayout;
    this.tilEmployeeFilter = tilEmployeeFilter;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnalyticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnalyticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root get the parent's layout params.
    // Attaching with a null parent fails in addView, so attachToParent = true needs a real parent.
    View root = inflater.inflate(R.layout.fragment_analytics, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnalyticsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // First in the lookup order, so if this field and tab_layout are both absent, the message
      // names actv_employee_filter.
      id = R.id.actv_employee_filter;
      MaterialAutoCompleteTextView actvEmployeeFilter = ViewBindings.findChildViewById(rootView, id);
      if (actvEmployeeFilter == null) {
        break missingId;
      }

      id = R.id.layout_employee_filter;
      LinearLayout layoutEmployeeFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmployeeFilter == null) {
        break missingId;
      }

      // The same id name is looked up in fragment_clients. Lookups run only under the given
      // rootView, so the two layouts do not interfere.
      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.til_employee_filter;
      TextInputLayout tilEmployeeFilter = ViewBindings.findChildViewById(rootView, id);
      if (tilEmployeeFilter == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only here, after every child was found. A root of another
      // type throws ClassCastException.
      return new FragmentAnalyticsBinding((LinearLayout) rootView, actvEmployeeFilter,
          layoutEmployeeFilter, swipeRefresh, tabLayout, tilEmployeeFilter, viewPager);
    }
    // id still holds the id that failed its check, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
