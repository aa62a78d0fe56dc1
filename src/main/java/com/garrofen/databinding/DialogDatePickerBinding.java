/*
 * Holds typed references to the date-picker dialog's views: a ScrollView root, one
 * MaterialCalendarView, three LinearLayout legend rows and three MaterialTextView labels. Both
 * inflate overloads end in bind, which looks up all seven children by id and calls the private
 * constructor only after every lookup has succeeded. If any view is absent, bind throws before an
 * instance exists, so code holding a binding can use every field without null checks.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public final class DialogDatePickerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Public view fields are final and assigned once in the constructor, so each keeps pointing at
   * the same view for the binding's lifetime.
   */
  @NonNull
  public final MaterialCalendarView calendarPicker;

  @NonNull
  public final LinearLayout layoutCalendarLegend;

  @NonNull
  public final LinearLayout layoutPdrLegend;

  @NonNull
  public final LinearLayout layoutWorkLegend;

  @NonNull
  public final MaterialTextView tvCalendarScope;

  @NonNull
  public final MaterialTextView tvDateHint;

  @NonNull
  public final MaterialTextView tvDialogTitle;

  /**
   * Private, so instances come only from bind, after its null checks.
   */
  private DialogDatePickerBinding(@NonNull ScrollView rootView,
      @NonNull MaterialCalendarView calendarPicker,
      @NonNull LinearLayout layoutCalendarLegend, @NonNull LinearLayout layoutPdrLegend,
      @NonNull LinearLayout layoutWorkLegend, @NonNull MaterialTextView tvCalendarScope,
      @NonNull MaterialTextView tvDateHint, @NonNull MaterialTextView tvDialogTitle) {
    this.rootView = rootView;
    this.calendarPicker = calendarPicker;
    this.layoutCalendarLegend = layoutCalendarLegend;
    this.layoutPdrLegend = layoutPdrLegend;
    this.layoutWorkLegend = layoutWorkLegend;
    this.tvCalendarScope = tvCalendarScope;
    this.tvDateHint = tvDateHint;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDatePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false; parent is passed only so the inflater can build matching
    // LayoutParams for the root. Attaching by hand afterwards means bind gets the layout root, not
    // the parent the inflater would return when attaching.
    View root = inflater.inflate(R.layout.dialog_date_picker, parent, false);
    // Asking to attach with a null parent fails at addView, so a true flag needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDatePickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name and stop at the first miss: if
      // calendar_picker is found but layout_calendar_legend is not, id is left at
      // R.id.layout_calendar_legend and the five later ids are never checked.
      id = R.id.calendar_picker;
      MaterialCalendarView calendarPicker = ViewBindings.findChildViewById(rootView, id);
      if (calendarPicker == null) {
        break missingId;
      }

      id = R.id.layout_calendar_legend;
      LinearLayout layoutCalendarLegend = ViewBindings.findChildViewById(rootView, id);
      if (layoutCalendarLegend == null) {
        break missingId;
      }

      id = R.id.layout_pdr_legend;
      LinearLayout layoutPdrLegend = ViewBindings.findChildViewById(rootView, id);
      if (layoutPdrLegend == null) {
        break missingId;
      }

      id = R.id.layout_work_legend;
      LinearLayout layoutWorkLegend = ViewBindings.findChildViewById(rootView, id);
      if (layoutWorkLegend == null) {
        break missingId;
      }

      id = R.id.tv_calendar_scope;
      MaterialTextView tvCalendarScope = ViewBindings.findChildViewById(rootView, id);
      if (tvCalendarScope == null) {
        break missingId;
      }

      id = R.id.tv_date_hint;
      MaterialTextView tvDateHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDateHint == null) {
        break missingId;
      }

      id = R.id.tv_dialog_title;
      MaterialTextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException here.
      return new DialogDatePickerBinding((ScrollView) rootView, calendarPicker,
          layoutCalendarLegend, layoutPdrLegend, layoutWorkLegend, tvCalendarScope, tvDateHint,
          tvDialogTitle);
    }
    // getResourceName gives the full package:id/entry form, so a missing hint label yields a
    // message ending in id/tv_date_hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
