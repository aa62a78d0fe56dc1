/*
 * Binds the work-schedule layout to typed fields. It either inflates the layout or takes a root
 * that is already inflated, looks up seventeen child views by id, and passes them to a private
 * constructor. Both inflate overloads end in bind, so bind is the one place where views are
 * checked. Once built, every looked-up field is non-null, and the caller reads the buttons,
 * pattern chips, months field, calendar, three switches and hint text from it. getRoot gives the
 * view to place on screen.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public final class FragmentWorkScheduleBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout there. It is private and reached only through
   * getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnClearAll;

  @NonNull
  public final MaterialButton btnGenerate;

  @NonNull
  public final MaterialButton btnPickStartDate;

  @NonNull
  public final MaterialButton btnSaveSchedule;

  @NonNull
  public final ChipGroup cgPattern;

  /**
   * Each chip is its own field and is looked up from the root rather than through cgPattern, so it
   * is found wherever it sits under the root.
   */
  @NonNull
  public final Chip chip1x1;

  @NonNull
  public final Chip chip2x1;

  @NonNull
  public final Chip chip2x2;

  @NonNull
  public final Chip chip3x3;

  @NonNull
  public final Chip chip5x2;

  @NonNull
  public final TextInputEditText etMonthsCount;

  @NonNull
  public final MaterialCalendarView scheduleCalendar;

  @NonNull
  public final MaterialSwitch switchDayNight;

  @NonNull
  public final MaterialSwitch switchInvertDayNight;

  @NonNull
  public final MaterialSwitch switchNight;

  @NonNull
  public final MaterialTextView tvDayNightHint;

  /**
   * Private, so instances come only from bind after every lookup has succeeded, and no field is
   * stored as null.
   */
  private FragmentWorkScheduleBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnClearAll, @NonNull MaterialButton btnGenerate,
      @NonNull MaterialButton btnPickStartDate, @NonNull MaterialButton btnSaveSchedule,
      @NonNull ChipGroup cgPattern, @NonNull Chip chip1x1, @NonNull Chip chip2x1,
      @NonNull Chip chip2x2, @NonNull Chip chip3x3, @NonNull Chip chip5x2,
      @NonNull TextInputEditText etMonthsCount, @NonNull MaterialCalendarView scheduleCalendar,
      @NonNull MaterialSwitch switchDayNight, @NonNull MaterialSwitch switchInvertDayNight,
      @NonNull MaterialSwitch switchNight, @NonNull MaterialTextView tvDayNightHint) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnClearAll = btnClearAll;
    this.btnGenerate = btnGenerate;
    this.btnPickStartDate = btnPickStartDate;
    this.btnSaveSchedule = btnSaveSchedule;
    this.cgPattern = cgPattern;
    this.chip1x1 = chip1x1;
    this.chip2x1 = chip2x1;
    this.chip2x2 = chip2x2;
    this.chip3x3 = chip3x3;
    this.chip5x2 = chip5x2;
    this.etMonthsCount = etMonthsCount;
    this.scheduleCalendar = scheduleCalendar;
    this.switchDayNight = switchDayNight;
    this.switchInvertDayNight = switchInvertDayNight;
    this.switchNight = switchNight;
    this.tvDayNightHint = tvDayNightHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching, so the root comes back detached.
   */
  @NonNull
  public static FragmentWorkScheduleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent, optionally adds the result to it, then binds. With attachToParent
   * true, parent must not be null, since addView is called on it.
   */
  @NonNull
  public static FragmentWorkScheduleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent, which bind
    // needs. Parent is still used to build the root's layout params.
    View root = inflater.inflate(R.layout.fragment_work_schedule, parent, false);
    // The manual addView does the attaching that the inflate call above was told to skip.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the views in the fixed order below and stops at the first one missing; on failure, a
   * NullPointerException names that view's resource.
   */
  @NonNull
  public static FragmentWorkScheduleBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      // Each step sets id before its lookup, so id still holds the failing view when the block is
      // left. For example, if btn_back exists but btn_clear_all doesn't, the message carries the
      // full resource name of btn_clear_all.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_clear_all;
      MaterialButton btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.btn_generate;
      MaterialButton btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.btn_pick_start_date;
      MaterialButton btnPickStartDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickStartDate == null) {
        break missingId;
      }

      id = R.id.btn_save_schedule;
      MaterialButton btnSaveSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveSchedule == null) {
        break missingId;
      }

      id = R.id.cg_pattern;
      ChipGroup cgPattern = ViewBindings.findChildViewById(rootView, id);
      if (cgPattern == null) {
        break missingId;
      }

      id = R.id.chip_1x1;
      Chip chip1x1 = ViewBindings.findChildViewById(rootView, id);
      if (chip1x1 == null) {
        break missingId;
      }

      id = R.id.chip_2x1;
      Chip chip2x1 = ViewBindings.findChildViewById(rootView, id);
      if (chip2x1 == null) {
        break missingId;
      }

      id = R.id.chip_2x2;
      Chip chip2x2 = ViewBindings.findChildViewById(rootView, id);
      if (chip2x2 == null) {
        break missingId;
      }

      id = R.id.chip_3x3;
      Chip chip3x3 = ViewBindings.findChildViewById(rootView, id);
      if (chip3x3 == null) {
        break missingId;
      }

      id = R.id.chip_5x2;
      Chip chip5x2 = ViewBindings.findChildViewById(rootView, id);
      if (chip5x2 == null) {
        break missingId;
      }

      id = R.id.et_months_count;
      TextInputEditText etMonthsCount = ViewBindings.findChildViewById(rootView, id);
      if (etMonthsCount == null) {
        break missingId;
      }

      id = R.id.schedule_calendar;
      MaterialCalendarView scheduleCalendar = ViewBindings.findChildViewById(rootView, id);
      if (scheduleCalendar == null) {
        break missingId;
      }

      id = R.id.switch_day_night;
      MaterialSwitch switchDayNight = ViewBindings.findChildViewById(rootView, id);
      if (switchDayNight == null) {
        break missingId;
      }

      id = R.id.switch_invert_day_night;
      MaterialSwitch switchInvertDayNight = ViewBindings.findChildViewById(rootView, id);
      if (switchInvertDayNight == null) {
        break missingId;
      }

      id = R.id.switch_night;
      MaterialSwitch switchNight = ViewBindings.findChildViewById(rootView, id);
      if (switchNight == null) {
        break missingId;
      }

      id = R.id.tv_day_night_hint;
      MaterialTextView tvDayNightHint = ViewBindings.findChildViewById(rootView, id);
      if (tvDayNightHint == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned views. The cast throws ClassCastException
      // if rootView is not a LinearLayout.
      return new FragmentWorkScheduleBinding((LinearLayout) rootView, btnBack, btnClearAll,
          btnGenerate, btnPickStartDate, btnSaveSchedule, cgPattern, chip1x1, chip2x1, chip2x2,
          chip3x3, chip5x2, etMonthsCount, scheduleCalendar, switchDayNight, switchInvertDayNight,
          switchNight, tvDayNightHint);
    }
    // Only reached by a break, so id is the failed lookup's id, and getResourceName makes it
    // readable for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
