/*
 * Inflates the add-client dialog layout and keeps direct references to its client-type toggle and
 * buttons, the text inputs and some of their TextInputLayout wrappers, the block of legal-client
 * fields and the hint text. inflate creates the tree under a ScrollView root and hands it to bind,
 * which looks up each view by id in turn and calls the private constructor only once all are
 * found. Every public field is therefore non-null for the life of the instance, and a layout
 * lacking any one of these ids cannot be bound at all.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

@SuppressWarnings("unchecked")
public final class DialogAddClientBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the inflated root to ScrollView, so the layout's top view must
   * be a ScrollView or binding fails.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnClientTypeIndividual;

  @NonNull
  public final MaterialButton btnClientTypeLegal;

  @NonNull
  public final MaterialButtonToggleGroup clientTypeToggle;

  @NonNull
  public final TextInputEditText etClientActualAddress;

  @NonNull
  public final TextInputEditText etClientBankDetails;

  @NonNull
  public final TextInputEditText etClientCarMake;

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
  public final TextInputEditText etClientName;

  @NonNull
  public final TextInputEditText etClientOgrn;

  @NonNull
  public final TextInputEditText etClientPhone;

  /**
   * Bound as a LinearLayout, so the id must sit on a LinearLayout or a subclass of it, or the
   * assignment in bind fails with a cast error.
   */
  @NonNull
  public final LinearLayout layoutLegalClientFields;

  /**
   * Only four inputs have their TextInputLayout bound here (car make, email, name and phone); the
   * other inputs are reachable only through their edit text field.
   */
  @NonNull
  public final TextInputLayout tilClientCarMake;

  @NonNull
  public final TextInputLayout tilClientEmail;

  @NonNull
  public final TextInputLayout tilClientName;

  @NonNull
  public final TextInputLayout tilClientPhone;

  @NonNull
  public final MaterialTextView tvClientTypeHint;

  /**
   * Private constructor; bind is its only caller and passes views it has already checked for null.
   */
  private DialogAddClientBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnClientTypeIndividual,
      @NonNull MaterialButton btnClientTypeLegal,
      @NonNull MaterialButtonToggleGroup clientTypeToggle,
      @NonNull TextInputEditText etClientActualAddress,
      @NonNull TextInputEditText etClientBankDetails, @NonNull TextInputEditText etClientCarMake,
      @NonNull TextInputEditText etClientContactPerson,
      @NonNull TextInputEditText etClientEmail, @NonNull TextInputEditText etClientInn,
      @NonNull TextInputEditText etClientKpp, @NonNull TextInputEditText etClientLegalAddress,
      @NonNull TextInputEditText etClientName, @NonNull TextInputEditText etClientOgrn,
      @NonNull TextInputEditText etClientPhone, @NonNull LinearLayout layoutLegalClientFields,
      @NonNull TextInputLayout tilClientCarMake, @NonNull TextInputLayout tilClientEmail,
      @NonNull TextInputLayout tilClientName, @NonNull TextInputLayout tilClientPhone,
      @NonNull MaterialTextView tvClientTypeHint) {
    this.rootView = rootView;
    this.btnClientTypeIndividual = btnClientTypeIndividual;
    this.btnClientTypeLegal = btnClientTypeLegal;
    this.clientTypeToggle = clientTypeToggle;
    this.etClientActualAddress = etClientActualAddress;
    this.etClientBankDetails = etClientBankDetails;
    this.etClientCarMake = etClientCarMake;
    this.etClientContactPerson = etClientContactPerson;
    this.etClientEmail = etClientEmail;
    this.etClientInn = etClientInn;
    this.etClientKpp = etClientKpp;
    this.etClientLegalAddress = etClientLegalAddress;
    this.etClientName = etClientName;
    this.etClientOgrn = etClientOgrn;
    this.etClientPhone = etClientPhone;
    this.layoutLegalClientFields = layoutLegalClientFields;
    this.tilClientCarMake = tilClientCarMake;
    this.tilClientEmail = tilClientEmail;
    this.tilClientName = tilClientName;
    this.tilClientPhone = tilClientPhone;
    this.tvClientTypeHint = tvClientTypeHint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddClientBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the dialog root comes back detached and the caller decides
    // where to place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here and the view is added by hand afterwards, so bind receives the
    // dialog's own root; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_add_client, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddClientBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so the error names the missing one.
    int id;
    // Each lookup that returns null breaks out of this block to the throw at its end; the return
    // inside runs only when all of them succeed.
    missingId: {
      id = R.id.btn_client_type_individual;
      // findChildViewById returns the view cast to the local's type, so an id declared on a
      // different view class fails with ClassCastException rather than reaching the missing-view
      // error.
      MaterialButton btnClientTypeIndividual = ViewBindings.findChildViewById(rootView, id);
      if (btnClientTypeIndividual == null) {
        break missingId;
      }

      id = R.id.btn_client_type_legal;
      MaterialButton btnClientTypeLegal = ViewBindings.findChildViewById(rootView, id);
      if (btnClientTypeLegal == null) {
        break missingId;
      }

      id = R.id.client_type_toggle;
      MaterialButtonToggleGroup clientTypeToggle = ViewBindings.findChildViewById(rootView, id);
      if (clientTypeToggle == null) {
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

      id = R.id.et_client_car_make;
      TextInputEditText etClientCarMake = ViewBindings.findChildViewById(rootView, id);
      if (etClientCarMake == null) {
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

      // Lookups run in the order written, so when several ids are missing only the first is
      // reported; for example, with both et_client_inn and et_client_kpp absent, the message names
      // et_client_inn.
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

      id = R.id.et_client_name;
      TextInputEditText etClientName = ViewBindings.findChildViewById(rootView, id);
      if (etClientName == null) {
        break missingId;
      }

      id = R.id.et_client_ogrn;
      TextInputEditText etClientOgrn = ViewBindings.findChildViewById(rootView, id);
      if (etClientOgrn == null) {
        break missingId;
      }

      id = R.id.et_client_phone;
      TextInputEditText etClientPhone = ViewBindings.findChildViewById(rootView, id);
      if (etClientPhone == null) {
        break missingId;
      }

      id = R.id.layout_legal_client_fields;
      LinearLayout layoutLegalClientFields = ViewBindings.findChildViewById(rootView, id);
      if (layoutLegalClientFields == null) {
        break missingId;
      }

      id = R.id.til_client_car_make;
      TextInputLayout tilClientCarMake = ViewBindings.findChildViewById(rootView, id);
      if (tilClientCarMake == null) {
        break missingId;
      }

      id = R.id.til_client_email;
      TextInputLayout tilClientEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilClientEmail == null) {
        break missingId;
      }

      id = R.id.til_client_name;
      TextInputLayout tilClientName = ViewBindings.findChildViewById(rootView, id);
      if (tilClientName == null) {
        break missingId;
      }

      id = R.id.til_client_phone;
      TextInputLayout tilClientPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilClientPhone == null) {
        break missingId;
      }

      id = R.id.tv_client_type_hint;
      MaterialTextView tvClientTypeHint = ViewBindings.findChildViewById(rootView, id);
      if (tvClientTypeHint == null) {
        break missingId;
      }

      // The cast to ScrollView happens only after every lookup passes, so a wrong root type
      // surfaces as ClassCastException, not as the missing-view error.
      return new DialogAddClientBinding((ScrollView) rootView, btnClientTypeIndividual,
          btnClientTypeLegal, clientTypeToggle, etClientActualAddress, etClientBankDetails,
          etClientCarMake, etClientContactPerson, etClientEmail, etClientInn, etClientKpp,
          etClientLegalAddress, etClientName, etClientOgrn, etClientPhone, layoutLegalClientFields,
          tilClientCarMake, tilClientEmail, tilClientName, tilClientPhone, tvClientTypeHint);
    }
    // Resolves the id of the failed lookup to its resource name so the message shows a readable
    // name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException with the resolved name appended; no partially bound instance
    // is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
