/*
 * Gives typed, final references to the root ScrollView of the fragment_settings layout and to 50
 * views inside it, so callers reach each view through a field instead of repeated lookups. Both
 * inflate overloads inflate the layout and hand its root to bind. bind looks every view up by its
 * R.id value in a fixed order and builds the object only when all of them are found. If any lookup
 * returns null, bind stops at that view and throws a NullPointerException naming its resource
 * entry. An instance holds nothing beyond these references, which the private constructor sets
 * once.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Implements ViewBinding so that code handling bindings in general can reach the root through
 * getRoot; each inner view is reached through its public final field.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as a ScrollView; bind
   * casts the root it is given to this type before storing it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field below is final and set once by the constructor. The NonNull marks hold
   * because bind passes the constructor only references it has already checked against null.
   */
  @NonNull
  public final MaterialButton btnAutoBackupRefresh;

  @NonNull
  public final MaterialButton btnAutoBackupRun;

  @NonNull
  public final MaterialButton btnBackupData;

  @NonNull
  public final MaterialButton btnBackupLogsRefresh;

  @NonNull
  public final MaterialButton btnBackupPreview;

  @NonNull
  public final MaterialButton btnBackupRestore;

  @NonNull
  public final MaterialButton btnDamageConstructorSettings;

  @NonNull
  public final MaterialButton btnEditPayment;

  @NonNull
  public final MaterialButton btnExportClients;

  @NonNull
  public final MaterialButton btnExportRequests;

  @NonNull
  public final MaterialButton btnInsertCar;

  @NonNull
  public final MaterialButton btnInsertDate;

  @NonNull
  public final MaterialButton btnInsertName;

  @NonNull
  public final MaterialButton btnInsertTime;

  @NonNull
  public final MaterialButton btnOpenSchedule;

  @NonNull
  public final MaterialButton btnResetTemplate;

  @NonNull
  public final MaterialButton btnSmsTime;

  @NonNull
  public final MaterialButton btnTestSms;

  @NonNull
  public final MaterialButton btnWorkerTime;

  @NonNull
  public final MaterialButton btnWorkloadSettings;

  @NonNull
  public final MaterialButton btnWorkshopDirections;

  @NonNull
  public final MaterialButton btnWorkshopProfile;

  @NonNull
  public final MaterialCardView cardTester;

  /**
   * The three chips are separate fields found by separate IDs; nothing in this class groups them
   * or ties their checked states together.
   */
  @NonNull
  public final Chip chipDay1;

  @NonNull
  public final Chip chipDay2;

  @NonNull
  public final Chip chipDay3;

  @NonNull
  public final MaterialDivider dividerTester;

  @NonNull
  public final TextInputEditText etSmsTemplate;

  @NonNull
  public final TextInputEditText etTestPhone;

  /**
   * bind only checks that this container exists; it does not look at, count or clear its children.
   */
  @NonNull
  public final LinearLayout llAutoBackupList;

  /**
   * The three radio buttons and rgTheme are each looked up from the root by their own ID, so this
   * class does not check that the buttons sit inside that group; that depends on how the
   * fragment_settings layout nests them.
   */
  @NonNull
  public final RadioButton rbThemeDark;

  @NonNull
  public final RadioButton rbThemeLight;

  @NonNull
  public final RadioButton rbThemeSystem;

  @NonNull
  public final RadioGroup rgTheme;

  @NonNull
  public final LinearLayout rowPaymentMode;

  @NonNull
  public final Slider sliderSmsDays;

  @NonNull
  public final MaterialSwitch switchProVersion;

  @NonNull
  public final MaterialTextView tvAppVersion;

  @NonNull
  public final MaterialTextView tvAutoBackupStatus;

  @NonNull
  public final MaterialTextView tvAutoBackupTitle;

  @NonNull
  public final MaterialTextView tvBackupLogsStatus;

  @NonNull
  public final MaterialTextView tvBackupLogsTitle;

  @NonNull
  public final MaterialTextView tvBackupStatus;

  @NonNull
  public final MaterialTextView tvExportTitle;

  @NonNull
  public final MaterialTextView tvPaymentMode;

  @NonNull
  public final MaterialTextView tvPaymentRate;

  @NonNull
  public final MaterialTextView tvSmsDaysLabel;

  @NonNull
  public final MaterialTextView tvSmsPreview;

  @NonNull
  public final MaterialTextView tvTestSmsResult;

  @NonNull
  public final MaterialTextView tvTesterTitle;

  /**
   * Private, so bind is the only way to create an instance. Many arguments share a type, so the
   * order here must match the order bind passes them in; swapping two MaterialButton or
   * MaterialTextView arguments would still compile but wire the wrong view to a field.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAutoBackupRefresh, @NonNull MaterialButton btnAutoBackupRun,
      @NonNull MaterialButton btnBackupData, @NonNull MaterialButton btnBackupLogsRefresh,
      @NonNull MaterialButton btnBackupPreview, @NonNull MaterialButton btnBackupRestore,
      @NonNull MaterialButton btnDamageConstructorSettings, @NonNull MaterialButton btnEditPayment,
      @NonNull MaterialButton btnExportClients, @NonNull MaterialButton btnExportRequests,
      @NonNull MaterialButton btnInsertCar, @NonNull MaterialButton btnInsertDate,
      @NonNull MaterialButton btnInsertName, @NonNull MaterialButton btnInsertTime,
      @NonNull MaterialButton btnOpenSchedule, @NonNull MaterialButton btnResetTemplate,
      @NonNull MaterialButton btnSmsTime, @NonNull MaterialButton btnTestSms,
      @NonNull MaterialButton btnWorkerTime, @NonNull MaterialButton btnWorkloadSettings,
      @NonNull MaterialButton btnWorkshopDirections, @NonNull MaterialButton btnWorkshopProfile,
      @NonNull MaterialCardView cardTester, @NonNull Chip chipDay1, @NonNull Chip chipDay2,
      @NonNull Chip chipDay3, @NonNull MaterialDivider dividerTester,
      @NonNull TextInputEditText etSmsTemplate, @NonNull TextInputEditText etTestPhone,
      @NonNull LinearLayout llAutoBackupList, @NonNull RadioButton rbThemeDark,
      @NonNull RadioButton rbThemeLight, @NonNull RadioButton rbThemeSystem,
      @NonNull RadioGroup rgTheme, @NonNull LinearLayout rowPaymentMode,
      @NonNull Slider sliderSmsDays, @NonNull MaterialSwitch switchProVersion,
      @NonNull MaterialTextView tvAppVersion, @NonNull MaterialTextView tvAutoBackupStatus,
      @NonNull MaterialTextView tvAutoBackupTitle, @NonNull MaterialTextView tvBackupLogsStatus,
      @NonNull MaterialTextView tvBackupLogsTitle, @NonNull MaterialTextView tvBackupStatus,
      @NonNull MaterialTextView tvExportTitle, @NonNull MaterialTextView tvPaymentMode,
      @NonNull MaterialTextView tvPaymentRate, @NonNull MaterialTextView tvSmsDaysLabel,
      @NonNull MaterialTextView tvSmsPreview, @NonNull MaterialTextView tvTestSmsResult,
      @NonNull MaterialTextView tvTesterTitle) {
    this.rootView = rootView;
    this.btnAutoBackupRefresh = btnAutoBackupRefresh;
    this.btnAutoBackupRun = btnAutoBackupRun;
    this.btnBackupData = btnBackupData;
    this.btnBackupLogsRefresh = btnBackupLogsRefresh;
    this.btnBackupPreview = btnBackupPreview;
    this.btnBackupRestore = btnBackupRestore;
    this.btnDamageConstructorSettings = btnDamageConstructorSettings;
    this.btnEditPayment = btnEditPayment;
    this.btnExportClients = btnExportClients;
    this.btnExportRequests = btnExportRequests;
    this.btnInsertCar = btnInsertCar;
    this.btnInsertDate = btnInsertDate;
    this.btnInsertName = btnInsertName;
    this.btnInsertTime = btnInsertTime;
    this.btnOpenSchedule = btnOpenSchedule;
    this.btnResetTemplate = btnResetTemplate;
    this.btnSmsTime = btnSmsTime;
    this.btnTestSms = btnTestSms;
    this.btnWorkerTime = btnWorkerTime;
    this.btnWorkloadSettings = btnWorkloadSettings;
    this.btnWorkshopDirections = btnWorkshopDirections;
    this.btnWorkshopProfile = btnWorkshopProfile;
    this.cardTester = cardTester;
    this.chipDay1 = chipDay1;
    this.chipDay2 = chipDay2;
    this.chipDay3 = chipDay3;
    this.dividerTester = dividerTester;
    this.etSmsTemplate = etSmsTemplate;
    this.etTestPhone = etTestPhone;
    this.llAutoBackupList = llAutoBackupList;
    this.rbThemeDark = rbThemeDark;
    this.rbThemeLight = rbThemeLight;
    this.rbThemeSystem = rbThemeSystem;
    this.rgTheme = rgTheme;
    this.rowPaymentMode = rowPaymentMode;
    this.sliderSmsDays = sliderSmsDays;
    this.switchProVersion = switchProVersion;
    this.tvAppVersion = tvAppVersion;
    this.tvAutoBackupStatus = tvAutoBackupStatus;
    this.tvAutoBackupTitle = tvAutoBackupTitle;
    this.tvBackupLogsStatus = tvBackupLogsStatus;
    this.tvBackupLogsTitle = tvBackupLogsTitle;
    this.tvBackupStatus = tvBackupStatus;
    this.tvExportTitle = tvExportTitle;
    this.tvPaymentMode = tvPaymentMode;
    this.tvPaymentRate = tvPaymentRate;
    this.tvSmsDaysLabel = tvSmsDaysLabel;
    this.tvSmsPreview = tvSmsPreview;
    this.tvTestSmsResult = tvTestSmsResult;
    this.tvTesterTitle = tvTesterTitle;
  }

  /**
   * Returns the same ScrollView on every call; the override narrows the interface's View return
   * type to ScrollView, which Java allows as a covariant return.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false. The root is inflated without a parent, so its layout
    // attributes that need a parent to build layout parameters are not applied. The caller must
    // add the root to a hierarchy itself, and the addView branch of the other overload is never
    // reached on this path.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot always false, even when the caller asks to attach, so the
    // inflater returns the layout's own root rather than the parent. With a non-null parent, the
    // inflater still uses it to build fitting layout parameters for that root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // Attaching is done by hand afterwards, so a call with attachToParent true needs a non-null
    // parent. With parent null, addView would be called on null and throw a NullPointerException
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so if a required view is missing the exception is thrown with
    // the root already added to the parent.
    return bind(root);
  }

  /**
   * Expects the root of a fragment_settings inflation, or any ScrollView whose descendants carry
   * all 50 IDs with the matching view classes. Returns a fully wired binding or throws; it never
   * returns null.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID of the lookup
    // that failed; each step assigns id before its lookup for this reason.
    int id;
    // A labeled block is used instead of a loop: break missingId skips the return below and falls
    // through to the error path. The label shares its name with the String variable further down,
    // which Java allows because labels and variables live in separate namespaces.
    missingId: {
      id = R.id.btn_auto_backup_refresh;
      // findChildViewById searches the views under rootView for the ID and returns null when none
      // matches. Its generic result is cast to the type of the variable it is assigned to, so a
      // view with the right ID but a different class fails here with ClassCastException rather
      // than reaching the null check.
      MaterialButton btnAutoBackupRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoBackupRefresh == null) {
        // Only the first missing view in this order is reported, because later IDs are never
        // looked up once a break happens. For example, if both btn_test_sms and tv_tester_title
        // were absent, the message would name btn_test_sms only.
        break missingId;
      }

      id = R.id.btn_auto_backup_run;
      MaterialButton btnAutoBackupRun = ViewBindings.findChildViewById(rootView, id);
      if (btnAutoBackupRun == null) {
        break missingId;
      }

      id = R.id.btn_backup_data;
      MaterialButton btnBackupData = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupData == null) {
        break missingId;
      }

      id = R.id.btn_backup_logs_refresh;
      MaterialButton btnBackupLogsRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupLogsRefresh == null) {
        break missingId;
      }

      id = R.id.btn_backup_preview;
      MaterialButton btnBackupPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupPreview == null) {
        break missingId;
      }

      id = R.id.btn_backup_restore;
      MaterialButton btnBackupRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnBackupRestore == null) {
        break missingId;
      }

      id = R.id.btn_damage_constructor_settings;
      MaterialButton btnDamageConstructorSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageConstructorSettings == null) {
        break missingId;
      }

      id = R.id.btn_edit_payment;
      MaterialButton btnEditPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnEditPayment == null) {
        break missingId;
      }

      id = R.id.btn_export_clients;
      MaterialButton btnExportClients = ViewBindings.findChildViewById(rootView, id);
      if (btnExportClients == null) {
        break missingId;
      }

      id = R.id.btn_export_requests;
      MaterialButton btnExportRequests = ViewBindings.findChildViewById(rootView, id);
      if (btnExportRequests == null) {
        break missingId;
      }

      id = R.id.btn_insert_car;
      MaterialButton btnInsertCar = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertCar == null) {
        break missingId;
      }

      id = R.id.btn_insert_date;
      MaterialButton btnInsertDate = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertDate == null) {
        break missingId;
      }

      id = R.id.btn_insert_name;
      MaterialButton btnInsertName = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertName == null) {
        break missingId;
      }

      id = R.id.btn_insert_time;
      MaterialButton btnInsertTime = ViewBindings.findChildViewById(rootView, id);
      if (btnInsertTime == null) {
        break missingId;
      }

      id = R.id.btn_open_schedule;
      MaterialButton btnOpenSchedule = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenSchedule == null) {
        break missingId;
      }

      id = R.id.btn_reset_template;
      MaterialButton btnResetTemplate = ViewBindings.findChildViewById(rootView, id);
      if (btnResetTemplate == null) {
        break missingId;
      }

      id = R.id.btn_sms_time;
      MaterialButton btnSmsTime = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsTime == null) {
        break missingId;
      }

      id = R.id.btn_test_sms;
      MaterialButton btnTestSms = ViewBindings.findChildViewById(rootView, id);
      if (btnTestSms == null) {
        break missingId;
      }

      id = R.id.btn_worker_time;
      MaterialButton btnWorkerTime = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkerTime == null) {
        break missingId;
      }

      id = R.id.btn_workload_settings;
      MaterialButton btnWorkloadSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkloadSettings == null) {
        break missingId;
      }

      id = R.id.btn_workshop_directions;
      MaterialButton btnWorkshopDirections = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkshopDirections == null) {
        break missingId;
      }

      id = R.id.btn_workshop_profile;
      MaterialButton btnWorkshopProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkshopProfile == null) {
        break missingId;
      }

      id = R.id.card_tester;
      MaterialCardView cardTester = ViewBindings.findChildViewById(rootView, id);
      if (cardTester == null) {
        break missingId;
      }

      id = R.id.chip_day1;
      Chip chipDay1 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay1 == null) {
        break missingId;
      }

      id = R.id.chip_day2;
      Chip chipDay2 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay2 == null) {
        break missingId;
      }

      id = R.id.chip_day3;
      Chip chipDay3 = ViewBindings.findChildViewById(rootView, id);
      if (chipDay3 == null) {
        break missingId;
      }

      id = R.id.divider_tester;
      MaterialDivider dividerTester = ViewBindings.findChildViewById(rootView, id);
      if (dividerTester == null) {
        break missingId;
      }

      id = R.id.et_sms_template;
      TextInputEditText etSmsTemplate = ViewBindings.findChildViewById(rootView, id);
      if (etSmsTemplate == null) {
        break missingId;
      }

      id = R.id.et_test_phone;
      TextInputEditText etTestPhone = ViewBindings.findChildViewById(rootView, id);
      if (etTestPhone == null) {
        break missingId;
      }

      id = R.id.ll_auto_backup_list;
      LinearLayout llAutoBackupList = ViewBindings.findChildViewById(rootView, id);
      if (llAutoBackupList == null) {
        break missingId;
      }

      id = R.id.rb_theme_dark;
      RadioButton rbThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeDark == null) {
        break missingId;
      }

      id = R.id.rb_theme_light;
      RadioButton rbThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeLight == null) {
        break missingId;
      }

      id = R.id.rb_theme_system;
      RadioButton rbThemeSystem = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeSystem == null) {
        break missingId;
      }

      id = R.id.rg_theme;
      RadioGroup rgTheme = ViewBindings.findChildViewById(rootView, id);
      if (rgTheme == null) {
        break missingId;
      }

      id = R.id.row_payment_mode;
      LinearLayout rowPaymentMode = ViewBindings.findChildViewById(rootView, id);
      if (rowPaymentMode == null) {
        break missingId;
      }

      id = R.id.slider_sms_days;
      Slider sliderSmsDays = ViewBindings.findChildViewById(rootView, id);
      if (sliderSmsDays == null) {
        break missingId;
      }

      id = R.id.switch_pro_version;
      MaterialSwitch switchProVersion = ViewBindings.findChildViewById(rootView, id);
      if (switchProVersion == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      MaterialTextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tv_auto_backup_status;
      MaterialTextView tvAutoBackupStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoBackupStatus == null) {
        break missingId;
      }

      id = R.id.tv_auto_backup_title;
      MaterialTextView tvAutoBackupTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoBackupTitle == null) {
        break missingId;
      }

      id = R.id.tv_backup_logs_status;
      MaterialTextView tvBackupLogsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupLogsStatus == null) {
        break missingId;
      }

      id = R.id.tv_backup_logs_title;
      MaterialTextView tvBackupLogsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupLogsTitle == null) {
        break missingId;
      }

      id = R.id.tv_backup_status;
      MaterialTextView tvBackupStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvBackupStatus == null) {
        break missingId;
      }

      id = R.id.tv_export_title;
      MaterialTextView tvExportTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvExportTitle == null) {
        break missingId;
      }

      id = R.id.tv_payment_mode;
      MaterialTextView tvPaymentMode = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentMode == null) {
        break missingId;
      }

      id = R.id.tv_payment_rate;
      MaterialTextView tvPaymentRate = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentRate == null) {
        break missingId;
      }

      id = R.id.tv_sms_days_label;
      MaterialTextView tvSmsDaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsDaysLabel == null) {
        break missingId;
      }

      id = R.id.tv_sms_preview;
      MaterialTextView tvSmsPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvSmsPreview == null) {
        break missingId;
      }

      id = R.id.tv_test_sms_result;
      MaterialTextView tvTestSmsResult = ViewBindings.findChildViewById(rootView, id);
      if (tvTestSmsResult == null) {
        break missingId;
      }

      // Last lookup. Reordering these steps changes which ID the exception names when several
      // views are missing, but not the result when all are present.
      id = R.id.tv_tester_title;
      MaterialTextView tvTesterTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTesterTitle == null) {
        break missingId;
      }

      // Reached only when all 50 lookups returned non-null. The cast assumes rootView is a
      // ScrollView; nothing above checks its class, so a root of another type passes every lookup
      // and then throws ClassCastException here.
      return new FragmentSettingsBinding((ScrollView) rootView, btnAutoBackupRefresh,
          btnAutoBackupRun, btnBackupData, btnBackupLogsRefresh, btnBackupPreview, btnBackupRestore,
          btnDamageConstructorSettings, btnEditPayment, btnExportClients, btnExportRequests,
          btnInsertCar, btnInsertDate, btnInsertName, btnInsertTime, btnOpenSchedule,
          btnResetTemplate, btnSmsTime, btnTestSms, btnWorkerTime, btnWorkloadSettings,
          btnWorkshopDirections, btnWorkshopProfile, cardTester, chipDay1, chipDay2, chipDay3,
          dividerTester, etSmsTemplate, etTestPhone, llAutoBackupList, rbThemeDark, rbThemeLight,
          rbThemeSystem, rgTheme, rowPaymentMode, sliderSmsDays, switchProVersion, tvAppVersion,
          tvAutoBackupStatus, tvAutoBackupTitle, tvBackupLogsStatus, tvBackupLogsTitle,
          tvBackupStatus, tvExportTitle, tvPaymentMode, tvPaymentRate, tvSmsDaysLabel, tvSmsPreview,
          tvTestSmsResult, tvTesterTitle);
    }
    // Turns the numeric ID into its full resource name, in the form package:type/entry. For
    // example, a missing test button would give "com.garrofen:id/btn_test_sms". The id always comes
    // from R here, so the name resolves.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning null, means a caller never holds a binding with a
    // missing field. The message is the fixed prefix joined by concat to the resource name from
    // the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
