/*
 * Gives typed access to the views of the new-request layout, so screen code can reach each one
 * without its own lookups. Both inflate overloads build the view tree from
 * R.layout.fragment_new_request and pass its root to bind. bind finds each required id under that
 * root and stops at the first one that is absent; otherwise it hands every view to the private
 * constructor, which stores them in public final fields. A caller that already has a view tree can
 * call bind directly instead of inflating. getRoot then returns the LinearLayout at the top of the
 * tree, and the binding keeps no other state after it is built.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;
import com.garrofen.ui.newrequest.DamageCarTurntableView;

/**
 * Implementing ViewBinding lets code that handles bindings in general call getRoot without knowing
 * this class. The constructor is private, so bind is the only way to create an instance, and bind
 * builds one only after every lookup has succeeded. An instance therefore never has a field left
 * unset.
 */
public final class FragmentNewRequestBinding implements ViewBinding {
  /**
   * This is the top of the tree, and it is kept private behind getRoot. bind casts it to
   * LinearLayout. A layout whose root has any other type fails at that cast with
   * ClassCastException, not with the missing-view error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialAutoCompleteTextView actvPlannedDuration;

  @NonNull
  public final MaterialAutoCompleteTextView actvPrepaymentMethod;

  @NonNull
  public final MaterialAutoCompleteTextView actvServiceType;

  @NonNull
  public final MaterialAutoCompleteTextView actvSource;

  @NonNull
  public final MaterialButton btnAddRequestDirection;

  /**
   * This is typed as ImageButton, while the other buttons are MaterialButton, so
   * MaterialButton-only methods are not available through it. The declared type has to match the
   * view's class in the layout, or the lookup in bind fails with a cast error.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCamera;

  @NonNull
  public final MaterialButton btnCreateWorkOrder;

  @NonNull
  public final MaterialButton btnDamageScheme;

  @NonNull
  public final MaterialButton btnDamageSchemeTop;

  @NonNull
  public final MaterialButton btnGallery;

  @NonNull
  public final MaterialButton btnInlineComplex;

  @NonNull
  public final MaterialButton btnInlineElement;

  @NonNull
  public final MaterialButton btnInlineOtherElement;

  @NonNull
  public final MaterialButton btnInlineViewLeft;

  @NonNull
  public final MaterialButton btnInlineViewRight;

  @NonNull
  public final MaterialButton btnInlineViewTop;

  @NonNull
  public final MaterialButton btnInlineWholeVehicle;

  @NonNull
  public final MaterialButton btnPickDate;

  @NonNull
  public final MaterialButton btnPickTime;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnSaveDraft;

  @NonNull
  public final MaterialCardView cardEditClientSection;

  @NonNull
  public final MaterialCardView cardEditRequestSection;

  @NonNull
  public final MaterialCardView cardInlineVehicleWork;

  @NonNull
  public final MaterialCardView cardWorkItemsSummary;

  @NonNull
  public final MaterialCheckBox cbSaveVehicleToGarage;

  @NonNull
  public final TextInputEditText etCarMake;

  @NonNull
  public final TextInputEditText etCustomDuration;

  @NonNull
  public final TextInputEditText etDamageDescription;

  @NonNull
  public final TextInputEditText etEstimatedCost;

  @NonNull
  public final TextInputEditText etHourlyRate;

  @NonNull
  public final TextInputEditText etPrepaymentAmount;

  @NonNull
  public final TextInputEditText etPrepaymentDate;

  @NonNull
  public final TextInputEditText etPrepaymentNote;

  @NonNull
  public final MaterialButtonToggleGroup groupInlineVehicleViews;

  /**
   * This is the only field of an app-specific view class. The binding only finds it and stores it
   * like the others; how it behaves is defined in DamageCarTurntableView itself.
   */
  @NonNull
  public final DamageCarTurntableView inlineWorkCar;

  @NonNull
  public final LinearLayout layoutClientSectionContent;

  @NonNull
  public final LinearLayout layoutEditSaveActions;

  @NonNull
  public final LinearLayout layoutLegacyDamageDetails;

  @NonNull
  public final LinearLayout layoutPrepayment;

  @NonNull
  public final LinearLayout layoutRequestSectionContent;

  @NonNull
  public final LinearLayout layoutWorkItemRows;

  @NonNull
  public final RadioButton rbFixedPayment;

  @NonNull
  public final RadioButton rbHourlyPayment;

  @NonNull
  public final RadioButton rbManualEstimate;

  @NonNull
  public final RadioButton rbPdrConstructorEstimate;

  @NonNull
  public final RadioGroup rgEstimateMethod;

  @NonNull
  public final RadioGroup rgPaymentMode;

  /**
   * bind only locates this RecyclerView, so it lays out nothing until a caller gives it a layout
   * manager and an adapter.
   */
  @NonNull
  public final RecyclerView rvPhotoThumbnails;

  /**
   * It is found by id among the descendants of rootView. So this ScrollView is a separate view
   * below the root LinearLayout, not the root itself.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Spinner spinnerClient;

  @NonNull
  public final Spinner spinnerEmployee;

  @NonNull
  public final SwitchMaterial switchPrepayment;

  @NonNull
  public final TextInputLayout tilCarMake;

  @NonNull
  public final TextInputLayout tilCustomDuration;

  @NonNull
  public final TextInputLayout tilDamageDescription;

  @NonNull
  public final TextInputLayout tilEstimatedCost;

  @NonNull
  public final TextInputLayout tilHourlyRate;

  @NonNull
  public final TextInputLayout tilPlannedDuration;

  @NonNull
  public final TextInputLayout tilPrepaymentAmount;

  @NonNull
  public final TextInputLayout tilServiceType;

  @NonNull
  public final TextInputLayout tilSource;

  @NonNull
  public final MaterialTextView tvClientSectionTitle;

  @NonNull
  public final MaterialTextView tvEstimateMethodHint;

  @NonNull
  public final MaterialTextView tvEstimateMethodTitle;

  @NonNull
  public final MaterialTextView tvInlineVehicleHint;

  @NonNull
  public final MaterialTextView tvLabelClient;

  @NonNull
  public final MaterialTextView tvLabelEmployee;

  @NonNull
  public final MaterialTextView tvPhotoCount;

  @NonNull
  public final MaterialTextView tvPhotoHint;

  @NonNull
  public final MaterialTextView tvPlannedEnd;

  @NonNull
  public final MaterialTextView tvPlanningAvailability;

  /**
   * This is a plain TextView, while the neighbouring labels are MaterialTextView, so only TextView
   * methods are available through this field without a cast.
   */
  @NonNull
  public final TextView tvPrepaymentBalance;

  @NonNull
  public final MaterialTextView tvRequestSectionTitle;

  @NonNull
  public final MaterialTextView tvTitle;

  @NonNull
  public final MaterialTextView tvWorkItemsSummary;

  /**
   * The constructor only stores references and checks nothing itself; it relies on bind having
   * passed non-null views. It takes seventy-seven views plus the root, and many of them share a
   * type. If two arguments were swapped between this list and the call in bind, the code would
   * still compile but a field would hold the wrong view, so both lists must keep the same order.
   */
  private FragmentNewRequestBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialAutoCompleteTextView actvPlannedDuration,
      @NonNull MaterialAutoCompleteTextView actvPrepaymentMethod,
      @NonNull MaterialAutoCompleteTextView actvServiceType,
      @NonNull MaterialAutoCompleteTextView actvSource,
      @NonNull MaterialButton btnAddRequestDirection, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnCamera, @NonNull MaterialButton btnCreateWorkOrder,
      @NonNull MaterialButton btnDamageScheme, @NonNull MaterialButton btnDamageSchemeTop,
      @NonNull MaterialButton btnGallery, @NonNull MaterialButton btnInlineComplex,
      @NonNull MaterialButton btnInlineElement, @NonNull MaterialButton btnInlineOtherElement,
      @NonNull MaterialButton btnInlineViewLeft, @NonNull MaterialButton btnInlineViewRight,
      @NonNull MaterialButton btnInlineViewTop, @NonNull MaterialButton btnInlineWholeVehicle,
      @NonNull MaterialButton btnPickDate, @NonNull MaterialButton btnPickTime,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnSaveDraft,
      @NonNull MaterialCardView cardEditClientSection,
      @NonNull MaterialCardView cardEditRequestSection,
      @NonNull MaterialCardView cardInlineVehicleWork,
      @NonNull MaterialCardView cardWorkItemsSummary,
      @NonNull MaterialCheckBox cbSaveVehicleToGarage, @NonNull TextInputEditText etCarMake,
      @NonNull TextInputEditText etCustomDuration,
      @NonNull TextInputEditText etDamageDescription,
      @NonNull TextInputEditText etEstimatedCost, @NonNull TextInputEditText etHourlyRate,
      @NonNull TextInputEditText etPrepaymentAmount,
      @NonNull TextInputEditText etPrepaymentDate, @NonNull TextInputEditText etPrepaymentNote,
      @NonNull MaterialButtonToggleGroup groupInlineVehicleViews,
      @NonNull DamageCarTurntableView inlineWorkCar,
      @NonNull LinearLayout layoutClientSectionContent,
      @NonNull LinearLayout layoutEditSaveActions,
      @NonNull LinearLayout layoutLegacyDamageDetails,
      @NonNull LinearLayout layoutPrepayment,
      @NonNull LinearLayout layoutRequestSectionContent,
      @NonNull LinearLayout layoutWorkItemRows, @NonNull RadioButton rbFixedPayment,
      @NonNull RadioButton rbHourlyPayment, @NonNull RadioButton rbManualEstimate,
      @NonNull RadioButton rbPdrConstructorEstimate, @NonNull RadioGroup rgEstimateMethod,
      @NonNull RadioGroup rgPaymentMode, @NonNull RecyclerView rvPhotoThumbnails,
      @NonNull ScrollView scrollView, @NonNull Spinner spinnerClient,
      @NonNull Spinner spinnerEmployee, @NonNull SwitchMaterial switchPrepayment,
      @NonNull TextInputLayout tilCarMake, @NonNull TextInputLayout tilCustomDuration,
      @NonNull TextInputLayout tilDamageDescription, @NonNull TextInputLayout tilEstimatedCost,
      @NonNull TextInputLayout tilHourlyRate, @NonNull TextInputLayout tilPlannedDuration,
      @NonNull TextInputLayout tilPrepaymentAmount, @NonNull TextInputLayout tilServiceType,
      @NonNull TextInputLayout tilSource, @NonNull MaterialTextView tvClientSectionTitle,
      @NonNull MaterialTextView tvEstimateMethodHint,
      @NonNull MaterialTextView tvEstimateMethodTitle,
      @NonNull MaterialTextView tvInlineVehicleHint, @NonNull MaterialTextView tvLabelClient,
      @NonNull MaterialTextView tvLabelEmployee, @NonNull MaterialTextView tvPhotoCount,
      @NonNull MaterialTextView tvPhotoHint, @NonNull MaterialTextView tvPlannedEnd,
      @NonNull MaterialTextView tvPlanningAvailability,
      @NonNull TextView tvPrepaymentBalance, @NonNull MaterialTextView tvRequestSectionTitle,
      @NonNull MaterialTextView tvTitle, @NonNull MaterialTextView tvWorkItemsSummary) {
    // These are plain reference copies, and the views stay part of the tree under rootView.
    // Holding a binding keeps that whole tree reachable for as long as the binding is held.
    this.rootView = rootView;
    this.actvPlannedDuration = actvPlannedDuration;
    this.actvPrepaymentMethod = actvPrepaymentMethod;
    this.actvServiceType = actvServiceType;
    this.actvSource = actvSource;
    this.btnAddRequestDirection = btnAddRequestDirection;
    this.btnBack = btnBack;
    this.btnCamera = btnCamera;
    this.btnCreateWorkOrder = btnCreateWorkOrder;
    this.btnDamageScheme = btnDamageScheme;
    this.btnDamageSchemeTop = btnDamageSchemeTop;
    this.btnGallery = btnGallery;
    this.btnInlineComplex = btnInlineComplex;
    this.btnInlineElement = btnInlineElement;
    this.btnInlineOtherElement = btnInlineOtherElement;
    this.btnInlineViewLeft = btnInlineViewLeft;
    this.btnInlineViewRight = btnInlineViewRight;
    this.btnInlineViewTop = btnInlineViewTop;
    this.btnInlineWholeVehicle = btnInlineWholeVehicle;
    this.btnPickDate = btnPickDate;
    this.btnPickTime = btnPickTime;
    this.btnSave = btnSave;
    this.btnSaveDraft = btnSaveDraft;
    this.cardEditClientSection = cardEditClientSection;
    this.cardEditRequestSection = cardEditRequestSection;
    this.cardInlineVehicleWork = cardInlineVehicleWork;
    this.cardWorkItemsSummary = cardWorkItemsSummary;
    this.cbSaveVehicleToGarage = cbSaveVehicleToGarage;
    this.etCarMake = etCarMake;
    this.etCustomDuration = etCustomDuration;
    this.etDamageDescription = etDamageDescription;
    this.etEstimatedCost = etEstimatedCost;
    this.etHourlyRate = etHourlyRate;
    this.etPrepaymentAmount = etPrepaymentAmount;
    this.etPrepaymentDate = etPrepaymentDate;
    this.etPrepaymentNote = etPrepaymentNote;
    this.groupInlineVehicleViews = groupInlineVehicleViews;
    this.inlineWorkCar = inlineWorkCar;
    this.layoutClientSectionContent = layoutClientSectionContent;
    this.layoutEditSaveActions = layoutEditSaveActions;
    this.layoutLegacyDamageDetails = layoutLegacyDamageDetails;
    this.layoutPrepayment = layoutPrepayment;
    this.layoutRequestSectionContent = layoutRequestSectionContent;
    this.layoutWorkItemRows = layoutWorkItemRows;
    this.rbFixedPayment = rbFixedPayment;
    this.rbHourlyPayment = rbHourlyPayment;
    this.rbManualEstimate = rbManualEstimate;
    this.rbPdrConstructorEstimate = rbPdrConstructorEstimate;
    this.rgEstimateMethod = rgEstimateMethod;
    this.rgPaymentMode = rgPaymentMode;
    this.rvPhotoThumbnails = rvPhotoThumbnails;
    this.scrollView = scrollView;
    this.spinnerClient = spinnerClient;
    this.spinnerEmployee = spinnerEmployee;
    this.switchPrepayment = switchPrepayment;
    this.tilCarMake = tilCarMake;
    this.tilCustomDuration = tilCustomDuration;
    this.tilDamageDescription = tilDamageDescription;
    this.tilEstimatedCost = tilEstimatedCost;
    this.tilHourlyRate = tilHourlyRate;
    this.tilPlannedDuration = tilPlannedDuration;
    this.tilPrepaymentAmount = tilPrepaymentAmount;
    this.tilServiceType = tilServiceType;
    this.tilSource = tilSource;
    this.tvClientSectionTitle = tvClientSectionTitle;
    this.tvEstimateMethodHint = tvEstimateMethodHint;
    this.tvEstimateMethodTitle = tvEstimateMethodTitle;
    this.tvInlineVehicleHint = tvInlineVehicleHint;
    this.tvLabelClient = tvLabelClient;
    this.tvLabelEmployee = tvLabelEmployee;
    this.tvPhotoCount = tvPhotoCount;
    this.tvPhotoHint = tvPhotoHint;
    this.tvPlannedEnd = tvPlannedEnd;
    this.tvPlanningAvailability = tvPlanningAvailability;
    this.tvPrepaymentBalance = tvPrepaymentBalance;
    this.tvRequestSectionTitle = tvRequestSectionTitle;
    this.tvTitle = tvTitle;
    this.tvWorkItemsSummary = tvWorkItemsSummary;
  }

  /**
   * Returns the same LinearLayout on every call; this is the view a caller places in its own
   * hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching. With a null parent the inflater has
   * nothing to build layout params from, so the root's own width and height attributes take effect
   * only once some container adds the view.
   */
  @NonNull
  public static FragmentNewRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Gives the inflater the parent, when there is one, so the root gets layout params that suit
   * that container. Attaching is then up to the caller's flag; the result is the same kind of
   * binding as from bind.
   */
  @NonNull
  public static FragmentNewRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Inflating with
    // attach set would return the parent instead of the new root, and bind would then search the
    // wrong tree. Here the parent is used only to size the root, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_new_request, parent, false);
    // When attachToParent is true, parent has to be non-null, because addView is called on it
    // directly. The root is added before bind runs. The order does not change what bind finds,
    // since it searches only below the root.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind either returns a full binding or throws. If it throws here after the attach step, the
    // new root has already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any view tree, whether it was inflated here or elsewhere, and has no partial result:
   * either every view is found and a binding is returned, or the method throws.
   */
  @NonNull
  public static FragmentNewRequestBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed, and the error path below can name it.
    int id;
    // In this labeled block every failed lookup breaks to the code after the block, so one error
    // path serves all the views. Lookups run in field order, and only the first absent id is
    // reported. For example, if both btn_save and tv_title were missing, the search would stop at
    // btn_save and never check tv_title.
    missingId: {
      // Each step sets id before its lookup, so the value left after a break always matches the
      // view that was not found.
      id = R.id.actv_planned_duration;
      // findChildViewById searches the views below rootView and returns null when none has this
      // id. When rootView is not a ViewGroup, every lookup returns null, so actv_planned_duration,
      // the first id, is the one reported. The result is cast to the declared type, so a view of
      // another class with this id throws ClassCastException here instead of breaking out.
      MaterialAutoCompleteTextView actvPlannedDuration = ViewBindings.findChildViewById(rootView, id);
      if (actvPlannedDuration == null) {
        break missingId;
      }

      id = R.id.actv_prepayment_method;
      MaterialAutoCompleteTextView actvPrepaymentMethod = ViewBindings.findChildViewById(rootView, id);
      if (actvPrepaymentMethod == null) {
        break missingId;
      }

      id = R.id.actv_service_type;
      MaterialAutoCompleteTextView actvServiceType = ViewBindings.findChildViewById(rootView, id);
      if (actvServiceType == null) {
        break missingId;
      }

      id = R.id.actv_source;
      MaterialAutoCompleteTextView actvSource = ViewBindings.findChildViewById(rootView, id);
      if (actvSource == null) {
        break missingId;
      }

      id = R.id.btn_add_request_direction;
      MaterialButton btnAddRequestDirection = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRequestDirection == null) {
        break missingId;
      }

      // Here the lookup expects an ImageButton. A MaterialButton with this id would still pass,
      // because MaterialButton does not extend ImageButton in the usual widget hierarchy, so that
      // case ends in a cast failure, not in the missing-id path.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_camera;
      MaterialButton btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      id = R.id.btn_create_work_order;
      MaterialButton btnCreateWorkOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateWorkOrder == null) {
        break missingId;
      }

      id = R.id.btn_damage_scheme;
      MaterialButton btnDamageScheme = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageScheme == null) {
        break missingId;
      }

      id = R.id.btn_damage_scheme_top;
      MaterialButton btnDamageSchemeTop = ViewBindings.findChildViewById(rootView, id);
      if (btnDamageSchemeTop == null) {
        break missingId;
      }

      id = R.id.btn_gallery;
      MaterialButton btnGallery = ViewBindings.findChildViewById(rootView, id);
      if (btnGallery == null) {
        break missingId;
      }

      id = R.id.btn_inline_complex;
      MaterialButton btnInlineComplex = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineComplex == null) {
        break missingId;
      }

      id = R.id.btn_inline_element;
      MaterialButton btnInlineElement = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineElement == null) {
        break missingId;
      }

      id = R.id.btn_inline_other_element;
      MaterialButton btnInlineOtherElement = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineOtherElement == null) {
        break missingId;
      }

      id = R.id.btn_inline_view_left;
      MaterialButton btnInlineViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineViewLeft == null) {
        break missingId;
      }

      id = R.id.btn_inline_view_right;
      MaterialButton btnInlineViewRight = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineViewRight == null) {
        break missingId;
      }

      id = R.id.btn_inline_view_top;
      MaterialButton btnInlineViewTop = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineViewTop == null) {
        break missingId;
      }

      id = R.id.btn_inline_whole_vehicle;
      MaterialButton btnInlineWholeVehicle = ViewBindings.findChildViewById(rootView, id);
      if (btnInlineWholeVehicle == null) {
        break missingId;
      }

      id = R.id.btn_pick_date;
      MaterialButton btnPickDate = ViewBindings.findChildViewById(rootView, id);
      if (btnPickDate == null) {
        break missingId;
      }

      id = R.id.btn_pick_time;
      MaterialButton btnPickTime = ViewBindings.findChildViewById(rootView, id);
      if (btnPickTime == null) {
        break missingId;
      }

      // btn_save and btn_save_draft are checked one after the other. If both are absent, only
      // btn_save appears in the error, because the break happens at the first one.
      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_save_draft;
      MaterialButton btnSaveDraft = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveDraft == null) {
        break missingId;
      }

      id = R.id.card_edit_client_section;
      MaterialCardView cardEditClientSection = ViewBindings.findChildViewById(rootView, id);
      if (cardEditClientSection == null) {
        break missingId;
      }

      id = R.id.card_edit_request_section;
      MaterialCardView cardEditRequestSection = ViewBindings.findChildViewById(rootView, id);
      if (cardEditRequestSection == null) {
        break missingId;
      }

      id = R.id.card_inline_vehicle_work;
      MaterialCardView cardInlineVehicleWork = ViewBindings.findChildViewById(rootView, id);
      if (cardInlineVehicleWork == null) {
        break missingId;
      }

      id = R.id.card_work_items_summary;
      MaterialCardView cardWorkItemsSummary = ViewBindings.findChildViewById(rootView, id);
      if (cardWorkItemsSummary == null) {
        break missingId;
      }

      id = R.id.cb_save_vehicle_to_garage;
      MaterialCheckBox cbSaveVehicleToGarage = ViewBindings.findChildViewById(rootView, id);
      if (cbSaveVehicleToGarage == null) {
        break missingId;
      }

      id = R.id.et_car_make;
      TextInputEditText etCarMake = ViewBindings.findChildViewById(rootView, id);
      if (etCarMake == null) {
        break missingId;
      }

      id = R.id.et_custom_duration;
      TextInputEditText etCustomDuration = ViewBindings.findChildViewById(rootView, id);
      if (etCustomDuration == null) {
        break missingId;
      }

      id = R.id.et_damage_description;
      TextInputEditText etDamageDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDamageDescription == null) {
        break missingId;
      }

      id = R.id.et_estimated_cost;
      TextInputEditText etEstimatedCost = ViewBindings.findChildViewById(rootView, id);
      if (etEstimatedCost == null) {
        break missingId;
      }

      id = R.id.et_hourly_rate;
      TextInputEditText etHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (etHourlyRate == null) {
        break missingId;
      }

      id = R.id.et_prepayment_amount;
      TextInputEditText etPrepaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (etPrepaymentAmount == null) {
        break missingId;
      }

      id = R.id.et_prepayment_date;
      TextInputEditText etPrepaymentDate = ViewBindings.findChildViewById(rootView, id);
      if (etPrepaymentDate == null) {
        break missingId;
      }

      id = R.id.et_prepayment_note;
      TextInputEditText etPrepaymentNote = ViewBindings.findChildViewById(rootView, id);
      if (etPrepaymentNote == null) {
        break missingId;
      }

      id = R.id.group_inline_vehicle_views;
      MaterialButtonToggleGroup groupInlineVehicleViews = ViewBindings.findChildViewById(rootView, id);
      if (groupInlineVehicleViews == null) {
        break missingId;
      }

      // The custom view is looked up the same way as the framework widgets. A layout that uses a
      // different class under this id fails with a cast error, not with the missing-id message.
      id = R.id.inline_work_car;
      DamageCarTurntableView inlineWorkCar = ViewBindings.findChildViewById(rootView, id);
      if (inlineWorkCar == null) {
        break missingId;
      }

      id = R.id.layout_client_section_content;
      LinearLayout layoutClientSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutClientSectionContent == null) {
        break missingId;
      }

      id = R.id.layout_edit_save_actions;
      LinearLayout layoutEditSaveActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutEditSaveActions == null) {
        break missingId;
      }

      id = R.id.layout_legacy_damage_details;
      LinearLayout layoutLegacyDamageDetails = ViewBindings.findChildViewById(rootView, id);
      if (layoutLegacyDamageDetails == null) {
        break missingId;
      }

      id = R.id.layout_prepayment;
      LinearLayout layoutPrepayment = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrepayment == null) {
        break missingId;
      }

      id = R.id.layout_request_section_content;
      LinearLayout layoutRequestSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRequestSectionContent == null) {
        break missingId;
      }

      id = R.id.layout_work_item_rows;
      LinearLayout layoutWorkItemRows = ViewBindings.findChildViewById(rootView, id);
      if (layoutWorkItemRows == null) {
        break missingId;
      }

      // Lookups check only that a view is present and of the right type, not where it sits. bind
      // does not verify that these radio buttons are inside rg_estimate_method or rg_payment_mode,
      // or how any two views relate in the tree.
      id = R.id.rb_fixed_payment;
      RadioButton rbFixedPayment = ViewBindings.findChildViewById(rootView, id);
      if (rbFixedPayment == null) {
        break missingId;
      }

      id = R.id.rb_hourly_payment;
      RadioButton rbHourlyPayment = ViewBindings.findChildViewById(rootView, id);
      if (rbHourlyPayment == null) {
        break missingId;
      }

      id = R.id.rb_manual_estimate;
      RadioButton rbManualEstimate = ViewBindings.findChildViewById(rootView, id);
      if (rbManualEstimate == null) {
        break missingId;
      }

      id = R.id.rb_pdr_constructor_estimate;
      RadioButton rbPdrConstructorEstimate = ViewBindings.findChildViewById(rootView, id);
      if (rbPdrConstructorEstimate == null) {
        break missingId;
      }

      id = R.id.rg_estimate_method;
      RadioGroup rgEstimateMethod = ViewBindings.findChildViewById(rootView, id);
      if (rgEstimateMethod == null) {
        break missingId;
      }

      id = R.id.rg_payment_mode;
      RadioGroup rgPaymentMode = ViewBindings.findChildViewById(rootView, id);
      if (rgPaymentMode == null) {
        break missingId;
      }

      id = R.id.rv_photo_thumbnails;
      RecyclerView rvPhotoThumbnails = ViewBindings.findChildViewById(rootView, id);
      if (rvPhotoThumbnails == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.spinner_client;
      Spinner spinnerClient = ViewBindings.findChildViewById(rootView, id);
      if (spinnerClient == null) {
        break missingId;
      }

      id = R.id.spinner_employee;
      Spinner spinnerEmployee = ViewBindings.findChildViewById(rootView, id);
      if (spinnerEmployee == null) {
        break missingId;
      }

      id = R.id.switch_prepayment;
      SwitchMaterial switchPrepayment = ViewBindings.findChildViewById(rootView, id);
      if (switchPrepayment == null) {
        break missingId;
      }

      // Each TextInputLayout wrapper is found by its own id, separately from the edit text fields
      // above. Nothing here ties til_car_make to et_car_make or any other pair; each is located
      // independently.
      id = R.id.til_car_make;
      TextInputLayout tilCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tilCarMake == null) {
        break missingId;
      }

      id = R.id.til_custom_duration;
      TextInputLayout tilCustomDuration = ViewBindings.findChildViewById(rootView, id);
      if (tilCustomDuration == null) {
        break missingId;
      }

      id = R.id.til_damage_description;
      TextInputLayout tilDamageDescription = ViewBindings.findChildViewById(rootView, id);
      if (tilDamageDescription == null) {
        break missingId;
      }

      id = R.id.til_estimated_cost;
      TextInputLayout tilEstimatedCost = ViewBindings.findChildViewById(rootView, id);
      if (tilEstimatedCost == null) {
        break missingId;
      }

      id = R.id.til_hourly_rate;
      TextInputLayout tilHourlyRate = ViewBindings.findChildViewById(rootView, id);
      if (tilHourlyRate == null) {
        break missingId;
      }

      id = R.id.til_planned_duration;
      TextInputLayout tilPlannedDuration = ViewBindings.findChildViewById(rootView, id);
      if (tilPlannedDuration == null) {
        break missingId;
      }

      id = R.id.til_prepayment_amount;
      TextInputLayout tilPrepaymentAmount = ViewBindings.findChildViewById(rootView, id);
      if (tilPrepaymentAmount == null) {
        break missingId;
      }

      id = R.id.til_service_type;
      TextInputLayout tilServiceType = ViewBindings.findChildViewById(rootView, id);
      if (tilServiceType == null) {
        break missingId;
      }

      id = R.id.til_source;
      TextInputLayout tilSource = ViewBindings.findChildViewById(rootView, id);
      if (tilSource == null) {
        break missingId;
      }

      id = R.id.tv_client_section_title;
      MaterialTextView tvClientSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvClientSectionTitle == null) {
        break missingId;
      }

      id = R.id.tv_estimate_method_hint;
      MaterialTextView tvEstimateMethodHint = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimateMethodHint == null) {
        break missingId;
      }

      id = R.id.tv_estimate_method_title;
      MaterialTextView tvEstimateMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimateMethodTitle == null) {
        break missingId;
      }

      id = R.id.tv_inline_vehicle_hint;
      MaterialTextView tvInlineVehicleHint = ViewBindings.findChildViewById(rootView, id);
      if (tvInlineVehicleHint == null) {
        break missingId;
      }

      id = R.id.tv_label_client;
      MaterialTextView tvLabelClient = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelClient == null) {
        break missingId;
      }

      id = R.id.tv_label_employee;
      MaterialTextView tvLabelEmployee = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelEmployee == null) {
        break missingId;
      }

      id = R.id.tv_photo_count;
      MaterialTextView tvPhotoCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoCount == null) {
        break missingId;
      }

      id = R.id.tv_photo_hint;
      MaterialTextView tvPhotoHint = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoHint == null) {
        break missingId;
      }

      id = R.id.tv_planned_end;
      MaterialTextView tvPlannedEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvPlannedEnd == null) {
        break missingId;
      }

      id = R.id.tv_planning_availability;
      MaterialTextView tvPlanningAvailability = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanningAvailability == null) {
        break missingId;
      }

      // This lookup targets a TextView, so any TextView subclass under this id, including
      // MaterialTextView, passes the implicit cast.
      id = R.id.tv_prepayment_balance;
      TextView tvPrepaymentBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvPrepaymentBalance == null) {
        break missingId;
      }

      id = R.id.tv_request_section_title;
      MaterialTextView tvRequestSectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestSectionTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // This is the last check. Getting past it means every lookup succeeded and the block returns
      // normally, so the code after the block runs only after a break.
      id = R.id.tv_work_items_summary;
      MaterialTextView tvWorkItemsSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvWorkItemsSummary == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout only at this point, after all lookups. A root of another
      // type therefore passes every search and fails here, with ClassCastException instead of the
      // missing-view message.
      return new FragmentNewRequestBinding((LinearLayout) rootView, actvPlannedDuration,
          actvPrepaymentMethod, actvServiceType, actvSource, btnAddRequestDirection, btnBack,
          btnCamera, btnCreateWorkOrder, btnDamageScheme, btnDamageSchemeTop, btnGallery,
          btnInlineComplex, btnInlineElement, btnInlineOtherElement, btnInlineViewLeft,
          btnInlineViewRight, btnInlineViewTop, btnInlineWholeVehicle, btnPickDate, btnPickTime,
          btnSave, btnSaveDraft, cardEditClientSection, cardEditRequestSection,
          cardInlineVehicleWork, cardWorkItemsSummary, cbSaveVehicleToGarage, etCarMake,
          etCustomDuration, etDamageDescription, etEstimatedCost, etHourlyRate, etPrepaymentAmount,
          etPrepaymentDate, etPrepaymentNote, groupInlineVehicleViews, inlineWorkCar,
          layoutClientSectionContent, layoutEditSaveActions, layoutLegacyDamageDetails,
          layoutPrepayment, layoutRequestSectionContent, layoutWorkItemRows, rbFixedPayment,
          rbHourlyPayment, rbManualEstimate, rbPdrConstructorEstimate, rgEstimateMethod,
          rgPaymentMode, rvPhotoThumbnails, scrollView, spinnerClient, spinnerEmployee,
          switchPrepayment, tilCarMake, tilCustomDuration, tilDamageDescription, tilEstimatedCost,
          tilHourlyRate, tilPlannedDuration, tilPrepaymentAmount, tilServiceType, tilSource,
          tvClientSectionTitle, tvEstimateMethodHint, tvEstimateMethodTitle, tvInlineVehicleHint,
          tvLabelClient, tvLabelEmployee, tvPhotoCount, tvPhotoHint, tvPlannedEnd,
          tvPlanningAvailability, tvPrepaymentBalance, tvRequestSectionTitle, tvTitle,
          tvWorkItemsSummary);
    }
    // getResourceName gives the full resource name for the failed id, for example
    // "com.garrofen:id/btn_save" when btn_save is absent. That is more useful in the message than
    // the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    // This line is reached only by a break out of the labeled block, so id names the first view
    // the search could not find. The method never returns normally from this path; every failure
    // ends in this NullPointerException with the resource name appended to a fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
