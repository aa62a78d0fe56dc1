/*
 * Binds the views of one inflated layout to typed, final handles. inflate builds the view tree
 * from the fragment_client_profile layout and passes its root to bind, and callers who already
 * hold an inflated view can call bind directly. bind looks up each required child by ID in a fixed
 * order and hands all of them to the private constructor, so a binding object exists only when all
 * fifty-eight children were found. The first failed lookup stops binding and raises a
 * NullPointerException that names the missing ID.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

/**
 * Holds no state beyond the view references set once in the constructor, so one instance stays
 * tied to a single inflated view tree for its whole life.
 */
public final class FragmentClientProfileBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the view it is given to ScrollView, so a
   * root of any other type never reaches this field.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is final and non-null once constructed, because bind returns an instance
   * only after every lookup for these fields has succeeded; callers need no null checks on them.
   */
  @NonNull
  public final MaterialButton btnAddVehicle;

  /**
   * This back button is the one ImageButton among the button fields; the rest are MaterialButton,
   * so MaterialButton-only methods such as setIcon are not available on it.
   */
  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final MaterialButton btnCallClient;

  @NonNull
  public final MaterialButton btnCancelEdit;

  @NonNull
  public final MaterialButton btnClientTypeIndividual;

  @NonNull
  public final MaterialButton btnClientTypeLegal;

  @NonNull
  public final MaterialButton btnCreateRequest;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnEdit;

  @NonNull
  public final MaterialButton btnFinanceDocuments;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final MaterialButton btnSelectedRequestClose;

  @NonNull
  public final MaterialButton btnSelectedRequestEdit;

  @NonNull
  public final MaterialButton btnSmsClient;

  @NonNull
  public final MaterialCardView cardClientStats;

  @NonNull
  public final MaterialCardView cardGarage;

  @NonNull
  public final MaterialCardView cardLegalDetails;

  @NonNull
  public final MaterialCardView cardSelectedRequest;

  /**
   * The four cardStat fields are typed LinearLayout, not MaterialCardView like the card fields
   * above, so card methods such as setCardBackgroundColor cannot be called on them through this
   * binding.
   */
  @NonNull
  public final LinearLayout cardStatDone;

  @NonNull
  public final LinearLayout cardStatInProgress;

  @NonNull
  public final LinearLayout cardStatPlanned;

  @NonNull
  public final LinearLayout cardStatTotal;

  @NonNull
  public final MaterialButtonToggleGroup clientTypeToggle;

  /**
   * Eleven TextInputEditText fields follow; they are bound by ID alone, and nothing in this class
   * reads, fills or validates their text.
   */
  @NonNull
  public final TextInputEditText etCarMake;

  @NonNull
  public final TextInputEditText etClientActualAddress;

  @NonNull
  public final TextInputEditText etClientBankDetails;

  @NonNull
  public final TextInputEditText etClientContactPerson;

  @NonNull
  public final TextInputEditText etClientEmail;

  @NonNull
  public final TextInputEditText etClientInn;

  @NonNull
  public final TextInputEditText etClientKpp;

  @NonNull
  public final TextInputEditText etClientLegalAddress;

  @NonNull
  public final TextInputEditText etClientOgrn;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final ImageView ivGarageToggle;

  /**
   * Despite the layout prefix, this field is a MaterialCardView, unlike layoutGarageHeader and
   * layoutGarageList, which are LinearLayout.
   */
  @NonNull
  public final MaterialCardView layoutClientActions;

  @NonNull
  public final LinearLayout layoutGarageHeader;

  @NonNull
  public final LinearLayout layoutGarageList;

  /**
   * Nothing in this class sets an adapter or layout manager on this RecyclerView; without both set
   * elsewhere it draws no rows.
   */
  @NonNull
  public final RecyclerView rvHistory;

  /**
   * Only four TextInputLayout handles are kept, for car make, email, name and phone; the other
   * seven edit texts have no TextInputLayout field here, so TextInputLayout features such as
   * setError are reachable through this binding only for these four.
   */
  @NonNull
  public final TextInputLayout tilCarMake;

  @NonNull
  public final TextInputLayout tilClientEmail;

  @NonNull
  public final TextInputLayout tilName;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final MaterialTextView tvAvatar;

  @NonNull
  public final MaterialTextView tvCreatedAt;

  @NonNull
  public final MaterialTextView tvGarageSummary;

  @NonNull
  public final MaterialTextView tvHistoryTitle;

  @NonNull
  public final MaterialTextView tvNoHistory;

  @NonNull
  public final MaterialTextView tvSelectedRequestAuto;

  @NonNull
  public final MaterialTextView tvSelectedRequestCost;

  @NonNull
  public final MaterialTextView tvSelectedRequestDate;

  @NonNull
  public final MaterialTextView tvSelectedRequestDescription;

  @NonNull
  public final MaterialTextView tvSelectedRequestStatus;

  @NonNull
  public final MaterialTextView tvSelectedRequestTitle;

  @NonNull
  public final MaterialTextView tvStatDone;

  @NonNull
  public final MaterialTextView tvStatInProgress;

  @NonNull
  public final MaterialTextView tvStatPlanned;

  @NonNull
  public final MaterialTextView tvStatTotal;

  /**
   * Private so that bind is the only way in, and bind passes arguments only after all lookups have
   * passed. Arguments are positional and many share a type, so swapping two of the same type in
   * the call below still compiles but wires the wrong view to a field.
   */
  private FragmentClientProfileBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddVehicle, @NonNull ImageButton btnBack,
      @NonNull MaterialButton btnCallClient, @NonNull MaterialButton btnCancelEdit,
      @NonNull MaterialButton btnClientTypeIndividual, @NonNull MaterialButton btnClientTypeLegal,
      @NonNull MaterialButton btnCreateRequest, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnEdit, @NonNull MaterialButton btnFinanceDocuments,
      @NonNull MaterialButton btnSave, @NonNull MaterialButton btnSelectedRequestClose,
      @NonNull MaterialButton btnSelectedRequestEdit, @NonNull MaterialButton btnSmsClient,
      @NonNull MaterialCardView cardClientStats, @NonNull MaterialCardView cardGarage,
      @NonNull MaterialCardView cardLegalDetails, @NonNull MaterialCardView cardSelectedRequest,
      @NonNull LinearLayout cardStatDone, @NonNull LinearLayout cardStatInProgress,
      @NonNull LinearLayout cardStatPlanned, @NonNull LinearLayout cardStatTotal,
      @NonNull MaterialButtonToggleGroup clientTypeToggle, @NonNull TextInputEditText etCarMake,
      @NonNull TextInputEditText etClientActualAddress,
      @NonNull TextInputEditText etClientBankDetails,
      @NonNull TextInputEditText etClientContactPerson, @NonNull TextInputEditText etClientEmail,
      @NonNull TextInputEditText etClientInn, @NonNull TextInputEditText etClientKpp,
      @NonNull TextInputEditText etClientLegalAddress, @NonNull TextInputEditText etClientOgrn,
      @NonNull TextInputEditText etName, @NonNull TextInputEditText etPhone,
      @NonNull ImageView ivGarageToggle, @NonNull MaterialCardView layoutClientActions,
      @NonNull LinearLayout layoutGarageHeader, @NonNull LinearLayout layoutGarageList,
      @NonNull RecyclerView rvHistory, @NonNull TextInputLayout tilCarMake,
      @NonNull TextInputLayout tilClientEmail, @NonNull TextInputLayout tilName,
      @NonNull TextInputLayout tilPhone, @NonNull MaterialTextView tvAvatar,
      @NonNull MaterialTextView tvCreatedAt, @NonNull MaterialTextView tvGarageSummary,
      @NonNull MaterialTextView tvHistoryTitle, @NonNull MaterialTextView tvNoHistory,
      @NonNull MaterialTextView tvSelectedRequestAuto,
      @NonNull MaterialTextView tvSelectedRequestCost,
      @NonNull MaterialTextView tvSelectedRequestDate,
      @NonNull MaterialTextView tvSelectedRequestDescription,
      @NonNull MaterialTextView tvSelectedRequestStatus,
      @NonNull MaterialTextView tvSelectedRequestTitle, @NonNull MaterialTextView tvStatDone,
      @NonNull MaterialTextView tvStatInProgress, @NonNull MaterialTextView tvStatPlanned,
      @NonNull MaterialTextView tvStatTotal) {
    // Each argument is stored as given with no checks, relying on bind to have rejected nulls
    // already.
    this.rootView = rootView;
    this.btnAddVehicle = btnAddVehicle;
    this.btnBack = btnBack;
    this.btnCallClient = btnCallClient;
    this.btnCancelEdit = btnCancelEdit;
    this.btnClientTypeIndividual = btnClientTypeIndividual;
    this.btnClientTypeLegal = btnClientTypeLegal;
    this.btnCreateRequest = btnCreateRequest;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnFinanceDocuments = btnFinanceDocuments;
    this.btnSave = btnSave;
    this.btnSelectedRequestClose = btnSelectedRequestClose;
    this.btnSelectedRequestEdit = btnSelectedRequestEdit;
    this.btnSmsClient = btnSmsClient;
    this.cardClientStats = cardClientStats;
    this.cardGarage = cardGarage;
    this.cardLegalDetails = cardLegalDetails;
    this.cardSelectedRequest = cardSelectedRequest;
    this.cardStatDone = cardStatDone;
    this.cardStatInProgress = cardStatInProgress;
    this.cardStatPlanned = cardStatPlanned;
    this.cardStatTotal = cardStatTotal;
    this.clientTypeToggle = clientTypeToggle;
    this.etCarMake = etCarMake;
    this.etClientActualAddress = etClientActualAddress;
    this.etClientBankDetails = etClientBankDetails;
    this.etClientContactPerson = etClientContactPerson;
    this.etClientEmail = etClientEmail;
    this.etClientInn = etClientInn;
    this.etClientKpp = etClientKpp;
    this.etClientLegalAddress = etClientLegalAddress;
    this.etClientOgrn = etClientOgrn;
    this.etName = etName;
    this.etPhone = etPhone;
    this.ivGarageToggle = ivGarageToggle;
    this.layoutClientActions = layoutClientActions;
    this.layoutGarageHeader = layoutGarageHeader;
    this.layoutGarageList = layoutGarageList;
    this.rvHistory = rvHistory;
    this.tilCarMake = tilCarMake;
    this.tilClientEmail = tilClientEmail;
    this.tilName = tilName;
    this.tilPhone = tilPhone;
    this.tvAvatar = tvAvatar;
    this.tvCreatedAt = tvCreatedAt;
    this.tvGarageSummary = tvGarageSummary;
    this.tvHistoryTitle = tvHistoryTitle;
    this.tvNoHistory = tvNoHistory;
    this.tvSelectedRequestAuto = tvSelectedRequestAuto;
    this.tvSelectedRequestCost = tvSelectedRequestCost;
    this.tvSelectedRequestDate = tvSelectedRequestDate;
    this.tvSelectedRequestDescription = tvSelectedRequestDescription;
    this.tvSelectedRequestStatus = tvSelectedRequestStatus;
    this.tvSelectedRequestTitle = tvSelectedRequestTitle;
    this.tvStatDone = tvStatDone;
    this.tvStatInProgress = tvStatInProgress;
    this.tvStatPlanned = tvStatPlanned;
    this.tvStatTotal = tvStatTotal;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot from View to ScrollView, so callers get scroll
   * methods without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the inflated root gets no layout params derived from a
   * parent; use the three-argument form when the view will live inside a known container.
   */
  @NonNull
  public static FragmentClientProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentClientProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params suited to it, while false keeps
    // the inflater from attaching the view; attaching, if asked for, is done in the next step
    // instead.
    View root = inflater.inflate(R.layout.fragment_client_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is bound after any attach, so a missing child throws only after the root has
    // already been added to parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all required IDs; the view itself must be a ScrollView, or
   * the cast in the return throws ClassCastException after every lookup has passed.
   */
  @NonNull
  public static FragmentClientProfileBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Each lookup sits inside this labelled block so that one break exits past the return and
    // lands on the error path below, which avoids a separate throw after every null check.
    missingId: {
      // id is assigned before each lookup rather than after, so whenever a break runs it still
      // holds the ID of the view that was not found.
      id = R.id.btn_add_vehicle;
      // findChildViewById returns a generic type that is cast to the declared variable type on
      // assignment; if the layout holds a view of some other class under this ID, a
      // ClassCastException is thrown here instead of the missing-view error.
      MaterialButton btnAddVehicle = ViewBindings.findChildViewById(rootView, id);
      if (btnAddVehicle == null) {
        break missingId;
      }

      // Example: if btn_add_vehicle is found but btn_back is not, id holds the btn_back ID when
      // the break runs, and none of the later lookups execute.
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_call_client;
      MaterialButton btnCallClient = ViewBindings.findChildViewById(rootView, id);
      if (btnCallClient == null) {
        break missingId;
      }

      id = R.id.btn_cancel_edit;
      MaterialButton btnCancelEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelEdit == null) {
        break missingId;
      }

      id = R.id.btn_client_type_individual;
      MaterialButton btnClientTypeIndividual = ViewBindings.findChildViewById(rootView, id);
      if (btnClientTypeIndividual == null) {
        break missingId;
      }

      id = R.id.btn_client_type_legal;
      MaterialButton btnClientTypeLegal = ViewBindings.findChildViewById(rootView, id);
      if (btnClientTypeLegal == null) {
        break missingId;
      }

      id = R.id.btn_create_request;
      MaterialButton btnCreateRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateRequest == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_finance_documents;
      MaterialButton btnFinanceDocuments = ViewBindings.findChildViewById(rootView, id);
      if (btnFinanceDocuments == null) {
        break missingId;
      }

      id = R.id.btn_save;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btn_selected_request_close;
      MaterialButton btnSelectedRequestClose = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectedRequestClose == null) {
        break missingId;
      }

      id = R.id.btn_selected_request_edit;
      MaterialButton btnSelectedRequestEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectedRequestEdit == null) {
        break missingId;
      }

      id = R.id.btn_sms_client;
      MaterialButton btnSmsClient = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsClient == null) {
        break missingId;
      }

      // The lookups run in alphabetical order of field name, not in layout order, and that order
      // decides which ID is reported when several are absent.
      id = R.id.card_client_stats;
      MaterialCardView cardClientStats = ViewBindings.findChildViewById(rootView, id);
      if (cardClientStats == null) {
        break missingId;
      }

      id = R.id.card_garage;
      MaterialCardView cardGarage = ViewBindings.findChildViewById(rootView, id);
      if (cardGarage == null) {
        break missingId;
      }

      id = R.id.card_legal_details;
      MaterialCardView cardLegalDetails = ViewBindings.findChildViewById(rootView, id);
      if (cardLegalDetails == null) {
        break missingId;
      }

      id = R.id.card_selected_request;
      MaterialCardView cardSelectedRequest = ViewBindings.findChildViewById(rootView, id);
      if (cardSelectedRequest == null) {
        break missingId;
      }

      id = R.id.card_stat_done;
      LinearLayout cardStatDone = ViewBindings.findChildViewById(rootView, id);
      if (cardStatDone == null) {
        break missingId;
      }

      id = R.id.card_stat_in_progress;
      LinearLayout cardStatInProgress = ViewBindings.findChildViewById(rootView, id);
      if (cardStatInProgress == null) {
        break missingId;
      }

      id = R.id.card_stat_planned;
      LinearLayout cardStatPlanned = ViewBindings.findChildViewById(rootView, id);
      if (cardStatPlanned == null) {
        break missingId;
      }

      id = R.id.card_stat_total;
      LinearLayout cardStatTotal = ViewBindings.findChildViewById(rootView, id);
      if (cardStatTotal == null) {
        break missingId;
      }

      // The toggle group is bound on its own, separately from btnClientTypeIndividual and
      // btnClientTypeLegal; this class sets up no link between the group and those two buttons.
      id = R.id.client_type_toggle;
      MaterialButtonToggleGroup clientTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (clientTypeToggle == null) {
        break missingId;
      }

      id = R.id.et_car_make;
      TextInputEditText etCarMake = ViewBindings.findChildViewById(rootView, id);
      if (etCarMake == null) {
        break missingId;
      }

      id = R.id.et_client_actual_address;
      TextInputEditText etClientActualAddress = ViewBindings.findChildViewById(rootView, id);
      if (etClientActualAddress == null) {
        break missingId;
      }

      id = R.id.et_client_bank_details;
      TextInputEditText etClientBankDetails = ViewBindings.findChildViewById(rootView, id);
      if (etClientBankDetails == null) {
        break missingId;
      }

      id = R.id.et_client_contact_person;
      TextInputEditText etClientContactPerson = ViewBindings.findChildViewById(rootView, id);
      if (etClientContactPerson == null) {
        break missingId;
      }

      id = R.id.et_client_email;
      TextInputEditText etClientEmail = ViewBindings.findChildViewById(rootView, id);
      if (etClientEmail == null) {
        break missingId;
      }

      id = R.id.et_client_inn;
      TextInputEditText etClientInn = ViewBindings.findChildViewById(rootView, id);
      if (etClientInn == null) {
        break missingId;
      }

      id = R.id.et_client_kpp;
      TextInputEditText etClientKpp = ViewBindings.findChildViewById(rootView, id);
      if (etClientKpp == null) {
        break missingId;
      }

      id = R.id.et_client_legal_address;
      TextInputEditText etClientLegalAddress = ViewBindings.findChildViewById(rootView, id);
      if (etClientLegalAddress == null) {
        break missingId;
      }

      id = R.id.et_client_ogrn;
      TextInputEditText etClientOgrn = ViewBindings.findChildViewById(rootView, id);
      if (etClientOgrn == null) {
        break missingId;
      }

      id = R.id.et_name;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.iv_garage_toggle;
      ImageView ivGarageToggle = ViewBindings.findChildViewById(rootView, id);
      if (ivGarageToggle == null) {
        break missingId;
      }

      id = R.id.layout_client_actions;
      MaterialCardView layoutClientActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutClientActions == null) {
        break missingId;
      }

      id = R.id.layout_garage_header;
      LinearLayout layoutGarageHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutGarageHeader == null) {
        break missingId;
      }

      id = R.id.layout_garage_list;
      LinearLayout layoutGarageList = ViewBindings.findChildViewById(rootView, id);
      if (layoutGarageList == null) {
        break missingId;
      }

      // The RecyclerView is bound by reference only, so finding it says nothing about whether it
      // has items.
      id = R.id.rv_history;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      id = R.id.til_car_make;
      TextInputLayout tilCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tilCarMake == null) {
        break missingId;
      }

      id = R.id.til_client_email;
      TextInputLayout tilClientEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilClientEmail == null) {
        break missingId;
      }

      id = R.id.til_name;
      TextInputLayout tilName = ViewBindings.findChildViewById(rootView, id);
      if (tilName == null) {
        break missingId;
      }

      id = R.id.til_phone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tv_avatar;
      MaterialTextView tvAvatar = ViewBindings.findChildViewById(rootView, id);
      if (tvAvatar == null) {
        break missingId;
      }

      id = R.id.tv_created_at;
      MaterialTextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_garage_summary;
      MaterialTextView tvGarageSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvGarageSummary == null) {
        break missingId;
      }

      id = R.id.tv_history_title;
      MaterialTextView tvHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHistoryTitle == null) {
        break missingId;
      }

      id = R.id.tv_no_history;
      MaterialTextView tvNoHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvNoHistory == null) {
        break missingId;
      }

      id = R.id.tv_selected_request_auto;
      MaterialTextView tvSelectedRequestAuto = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRequestAuto == null) {
        break missingId;
      }

      id = R.id.tv_selected_request_cost;
      MaterialTextView tvSelectedRequestCost = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRequestCost == null) {
        break missingId;
      }

      id = R.id.tv_selected_request_date;
      MaterialTextView tvSelectedRequestDate = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRequestDate == null) {
        break missingId;
      }

      id = R.id.tv_selected_request_description;
      MaterialTextView tvSelectedRequestDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRequestDescription == null) {
        break missingId;
      }

      id = R.id.tv_selected_request_status;
      MaterialTextView tvSelectedRequestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRequestStatus == null) {
        break missingId;
      }

      id = R.id.tv_selected_request_title;
      MaterialTextView tvSelectedRequestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectedRequestTitle == null) {
        break missingId;
      }

      id = R.id.tv_stat_done;
      MaterialTextView tvStatDone = ViewBindings.findChildViewById(rootView, id);
      if (tvStatDone == null) {
        break missingId;
      }

      id = R.id.tv_stat_in_progress;
      MaterialTextView tvStatInProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvStatInProgress == null) {
        break missingId;
      }

      id = R.id.tv_stat_planned;
      MaterialTextView tvStatPlanned = ViewBindings.findChildViewById(rootView, id);
      if (tvStatPlanned == null) {
        break missingId;
      }

      // This is the last lookup; when it passes, control falls through to the return, so the code
      // after the block runs only by way of a break.
      id = R.id.tv_stat_total;
      MaterialTextView tvStatTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvStatTotal == null) {
        break missingId;
      }

      // The ScrollView cast happens here, after all lookups, so a root of the wrong type is
      // reported only after every child ID has been found. The argument order must match the
      // constructor's parameter list exactly.
      return new FragmentClientProfileBinding((ScrollView) rootView, btnAddVehicle, btnBack,
          btnCallClient, btnCancelEdit, btnClientTypeIndividual, btnClientTypeLegal,
          btnCreateRequest, btnDelete, btnEdit, btnFinanceDocuments, btnSave,
          btnSelectedRequestClose, btnSelectedRequestEdit, btnSmsClient, cardClientStats, cardGarage,
          cardLegalDetails, cardSelectedRequest, cardStatDone, cardStatInProgress, cardStatPlanned,
          cardStatTotal, clientTypeToggle, etCarMake, etClientActualAddress, etClientBankDetails,
          etClientContactPerson, etClientEmail, etClientInn, etClientKpp, etClientLegalAddress,
          etClientOgrn, etName, etPhone, ivGarageToggle, layoutClientActions, layoutGarageHeader,
          layoutGarageList, rvHistory, tilCarMake, tilClientEmail, tilName, tilPhone, tvAvatar,
          tvCreatedAt, tvGarageSummary, tvHistoryTitle, tvNoHistory, tvSelectedRequestAuto,
          tvSelectedRequestCost, tvSelectedRequestDate, tvSelectedRequestDescription,
          tvSelectedRequestStatus, tvSelectedRequestTitle, tvStatDone, tvStatInProgress,
          tvStatPlanned, tvStatTotal);
    }
    // Only the first ID that failed, in the order of the lookups above, is reported, even when
    // several are absent. getResourceName gives the full package:type/entry form, so a missing
    // btn_back reads as "com.garrofen:id/btn_back" in the message. The local String shares its name
    // with the block label; Java keeps labels in a separate namespace, so the two do not clash.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is raised as a NullPointerException even though nothing was dereferenced, so
    // callers catching only IllegalStateException or similar will not catch a layout that lacks a
    // required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
