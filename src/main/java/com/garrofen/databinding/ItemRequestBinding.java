/*
 * Holds typed references to the views of the request card layout, so callers reach its buttons,
 * dividers, containers and text fields without looking each one up. inflate builds the view tree
 * and hands its root to bind. bind looks up all thirty-five child views by id in a fixed order. It
 * then either returns a binding that holds them all or throws for the first one that is absent.
 * The binding keeps no state beyond these final references, which are set once in the private
 * constructor.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.garrofen.R;

/**
 * Instances come only from bind, because the constructor is private. bind is therefore the single
 * place that checks every field is non-null before an instance exists.
 */
public final class ItemRequestBinding implements ViewBinding {
  /**
   * The card under which every lookup in bind is made; getRoot returns it with its card type kept.
   */
  private final MaterialCardView rootView;

  /**
   * Six action buttons; like every public field they are final, so callers can change what a
   * button does or shows but cannot replace the view.
   */
  public final MaterialButton btnDelete;

  public final MaterialButton btnEdit;

  public final MaterialButton btnPayment;

  public final MaterialButton btnPostpone;

  public final MaterialButton btnStartWork;

  public final MaterialButton btnStatus;

  /**
   * Dividers are bound as plain View, so only View-level calls such as visibility are available
   * without a cast.
   */
  public final View dividerEdit;

  public final View dividerPayment;

  public final View dividerStatus;

  /**
   * Seven containers, one of them a ConstraintLayout; bind requires each of them just like every
   * other field.
   */
  public final LinearLayout layoutActionsDefault;

  public final LinearLayout layoutActionsHome;

  public final LinearLayout layoutAssignee;

  public final LinearLayout layoutBottomRow;

  public final ConstraintLayout layoutContent;

  public final LinearLayout layoutFields;

  public final LinearLayout layoutFieldsTable;

  /**
   * First set of ten text views; the tvTable fields below form a second set with matching names,
   * and bind requires both sets to be present in the layout.
   */
  public final TextView tvAssignee;

  public final TextView tvCarMake;

  public final TextView tvClientName;

  public final TextView tvCreatedAt;

  public final TextView tvDateTime;

  public final TextView tvEstimatedCost;

  public final TextView tvPaymentSummary;

  public final TextView tvPaymentWatermark;

  public final TextView tvRequestNumber;

  public final TextView tvServiceType;

  /**
   * This field is an ImageView, so text setters do not apply; only image calls such as
   * setImageResource do.
   */
  public final ImageView tvStatus;

  public final TextView tvTableAssignee;

  public final TextView tvTableCarMake;

  public final TextView tvTableClientName;

  public final TextView tvTableCreatedAt;

  public final TextView tvTableDateTime;

  public final TextView tvTableEstimatedCost;

  public final TextView tvTableRequestNumber;

  public final TextView tvTableServiceType;

  private ItemRequestBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnEdit, @NonNull MaterialButton btnPayment,
      @NonNull MaterialButton btnPostpone, @NonNull MaterialButton btnStartWork,
      @NonNull MaterialButton btnStatus, @NonNull View dividerEdit, @NonNull View dividerPayment,
      @NonNull View dividerStatus, @NonNull LinearLayout layoutActionsDefault,
      @NonNull LinearLayout layoutActionsHome, @NonNull LinearLayout layoutAssignee,
      @NonNull LinearLayout layoutBottomRow, @NonNull ConstraintLayout layoutContent,
      @NonNull LinearLayout layoutFields, @NonNull LinearLayout layoutFieldsTable,
      @NonNull TextView tvAssignee, @NonNull TextView tvCarMake, @NonNull TextView tvClientName,
      @NonNull TextView tvCreatedAt, @NonNull TextView tvDateTime, @NonNull TextView tvEstimatedCost,
      @NonNull TextView tvPaymentSummary, @NonNull TextView tvPaymentWatermark,
      @NonNull TextView tvRequestNumber, @NonNull TextView tvServiceType, @NonNull ImageView tvStatus,
      @NonNull TextView tvTableAssignee, @NonNull TextView tvTableCarMake,
      @NonNull TextView tvTableClientName, @NonNull TextView tvTableCreatedAt,
      @NonNull TextView tvTableDateTime, @NonNull TextView tvTableEstimatedCost,
      @NonNull TextView tvTableRequestNumber, @NonNull TextView tvTableServiceType) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnPayment = btnPayment;
    this.btnPostpone = btnPostpone;
    this.btnStartWork = btnStartWork;
    this.btnStatus = btnStatus;
    this.dividerEdit = dividerEdit;
    this.dividerPayment = dividerPayment;
    this.dividerStatus = dividerStatus;
    this.layoutActionsDefault = layoutActionsDefault;
    this.layoutActionsHome = layoutActionsHome;
    this.layoutAssignee = layoutAssignee;
    this.layoutBottomRow = layoutBottomRow;
    this.layoutContent = layoutContent;
    this.layoutFields = layoutFields;
    this.layoutFieldsTable = layoutFieldsTable;
    this.tvAssignee = tvAssignee;
    this.tvCarMake = tvCarMake;
    this.tvClientName = tvClientName;
    this.tvCreatedAt = tvCreatedAt;
    this.tvDateTime = tvDateTime;
    this.tvEstimatedCost = tvEstimatedCost;
    this.tvPaymentSummary = tvPaymentSummary;
    this.tvPaymentWatermark = tvPaymentWatermark;
    this.tvRequestNumber = tvRequestNumber;
    this.tvServiceType = tvServiceType;
    this.tvStatus = tvStatus;
    this.tvTableAssignee = tvTableAssignee;
    this.tvTableCarMake = tvTableCarMake;
    this.tvTableClientName = tvTableClientName;
    this.tvTableCreatedAt = tvTableCreatedAt;
    this.tvTableDateTime = tvTableDateTime;
    this.tvTableEstimatedCost = tvTableEstimatedCost;
    this.tvTableRequestNumber = tvTableRequestNumber;
    this.tvTableServiceType = tvTableServiceType;
  }

  /**
   * Narrows the return type of ViewBinding.getRoot to MaterialCardView, so callers can set card
   * properties without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static ItemRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so LayoutInflater uses parent only to build layout
   * params and returns the root itself rather than the parent. The root is then added by hand,
   * which needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static ItemRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run after attaching, so a missing view throws while the root is already a child of
    // parent.
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all thirty-five ids, whether inflated here or elsewhere.
   * rootView itself must be a MaterialCardView, or the cast at the end throws ClassCastException,
   * which can only happen after every lookup succeeds.
   */
  @NonNull
  public static ItemRequestBinding bind(@NonNull View rootView) {
    // Always holds the id of the most recent lookup, so when a lookup fails and the block is left,
    // it names the view that was missing.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw. Only the
    // first missing view is reported: if btn_edit and tv_status are both absent, the message names
    // btn_edit.
    missingId: {
      // Each step sets id before its lookup; setting it afterwards would make the error name the
      // previous view instead of the missing one.
      id = R.id.btn_delete;
      // findChildViewById is generic and returns the view cast to the local variable's type, so an
      // id that belongs to a different widget class fails with ClassCastException here rather than
      // with the missing-view message.
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_edit;
      MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btn_payment;
      MaterialButton btnPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnPayment == null) {
        break missingId;
      }

      id = R.id.btn_postpone;
      MaterialButton btnPostpone = ViewBindings.findChildViewById(rootView, id);
      if (btnPostpone == null) {
        break missingId;
      }

      id = R.id.btn_start_work;
      MaterialButton btnStartWork = ViewBindings.findChildViewById(rootView, id);
      if (btnStartWork == null) {
        break missingId;
      }

      id = R.id.btn_status;
      MaterialButton btnStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnStatus == null) {
        break missingId;
      }

      id = R.id.divider_edit;
      View dividerEdit = ViewBindings.findChildViewById(rootView, id);
      if (dividerEdit == null) {
        break missingId;
      }

      id = R.id.divider_payment;
      View dividerPayment = ViewBindings.findChildViewById(rootView, id);
      if (dividerPayment == null) {
        break missingId;
      }

      id = R.id.divider_status;
      View dividerStatus = ViewBindings.findChildViewById(rootView, id);
      if (dividerStatus == null) {
        break missingId;
      }

      id = R.id.layout_actions_default;
      LinearLayout layoutActionsDefault = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionsDefault == null) {
        break missingId;
      }

      id = R.id.layout_actions_home;
      LinearLayout layoutActionsHome = ViewBindings.findChildViewById(rootView, id);
      if (layoutActionsHome == null) {
        break missingId;
      }

      id = R.id.layout_assignee;
      LinearLayout layoutAssignee = ViewBindings.findChildViewById(rootView, id);
      if (layoutAssignee == null) {
        break missingId;
      }

      id = R.id.layout_bottom_row;
      LinearLayout layoutBottomRow = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomRow == null) {
        break missingId;
      }

      id = R.id.layout_content;
      ConstraintLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_fields;
      LinearLayout layoutFields = ViewBindings.findChildViewById(rootView, id);
      if (layoutFields == null) {
        break missingId;
      }

      id = R.id.layout_fields_table;
      LinearLayout layoutFieldsTable = ViewBindings.findChildViewById(rootView, id);
      if (layoutFieldsTable == null) {
        break missingId;
      }

      id = R.id.tv_assignee;
      TextView tvAssignee = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignee == null) {
        break missingId;
      }

      id = R.id.tv_car_make;
      TextView tvCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tvCarMake == null) {
        break missingId;
      }

      id = R.id.tv_client_name;
      TextView tvClientName = ViewBindings.findChildViewById(rootView, id);
      if (tvClientName == null) {
        break missingId;
      }

      id = R.id.tv_created_at;
      TextView tvCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_date_time;
      TextView tvDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDateTime == null) {
        break missingId;
      }

      id = R.id.tv_estimated_cost;
      TextView tvEstimatedCost = ViewBindings.findChildViewById(rootView, id);
      if (tvEstimatedCost == null) {
        break missingId;
      }

      id = R.id.tv_payment_summary;
      TextView tvPaymentSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentSummary == null) {
        break missingId;
      }

      id = R.id.tv_payment_watermark;
      TextView tvPaymentWatermark = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentWatermark == null) {
        break missingId;
      }

      id = R.id.tv_request_number;
      TextView tvRequestNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestNumber == null) {
        break missingId;
      }

      id = R.id.tv_service_type;
      TextView tvServiceType = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceType == null) {
        break missingId;
      }

      // Looked up as an ImageView; a TextView carrying tv_status in the layout would fail the cast
      // at this step.
      id = R.id.tv_status;
      ImageView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // From here the eight table fields are checked, so a layout that has only the first set of
      // text views still fails, naming tv_table_assignee.
      id = R.id.tv_table_assignee;
      TextView tvTableAssignee = ViewBindings.findChildViewById(rootView, id);
      if (tvTableAssignee == null) {
        break missingId;
      }

      id = R.id.tv_table_car_make;
      TextView tvTableCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tvTableCarMake == null) {
        break missingId;
      }

      id = R.id.tv_table_client_name;
      TextView tvTableClientName = ViewBindings.findChildViewById(rootView, id);
      if (tvTableClientName == null) {
        break missingId;
      }

      id = R.id.tv_table_created_at;
      TextView tvTableCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (tvTableCreatedAt == null) {
        break missingId;
      }

      id = R.id.tv_table_date_time;
      TextView tvTableDateTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTableDateTime == null) {
        break missingId;
      }

      id = R.id.tv_table_estimated_cost;
      TextView tvTableEstimatedCost = ViewBindings.findChildViewById(rootView, id);
      if (tvTableEstimatedCost == null) {
        break missingId;
      }

      id = R.id.tv_table_request_number;
      TextView tvTableRequestNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTableRequestNumber == null) {
        break missingId;
      }

      // Last required lookup; reaching the return means all thirty-five views were found.
      id = R.id.tv_table_service_type;
      TextView tvTableServiceType = ViewBindings.findChildViewById(rootView, id);
      if (tvTableServiceType == null) {
        break missingId;
      }

      // The cast is checked only at run time: a root of another type throws ClassCastException
      // here instead of the missing-view error.
      return new ItemRequestBinding((MaterialCardView) rootView, btnDelete, btnEdit, btnPayment,
          btnPostpone, btnStartWork, btnStatus, dividerEdit, dividerPayment, dividerStatus,
          layoutActionsDefault, layoutActionsHome, layoutAssignee, layoutBottomRow, layoutContent,
          layoutFields, layoutFieldsTable, tvAssignee, tvCarMake, tvClientName, tvCreatedAt,
          tvDateTime, tvEstimatedCost, tvPaymentSummary, tvPaymentWatermark, tvRequestNumber,
          tvServiceType, tvStatus, tvTableAssignee, tvTableCarMake, tvTableClientName,
          tvTableCreatedAt, tvTableDateTime, tvTableEstimatedCost, tvTableRequestNumber,
          tvTableServiceType);
    }
    // Turns the numeric id into its full resource name, for example com.garrofen:id/btn_edit, so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing here catches the exception, so this unchecked NullPointerException, carrying the
    // resource name, reaches whoever called bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
