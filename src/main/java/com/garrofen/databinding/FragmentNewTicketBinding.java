/*
 * Binds the new ticket layout to typed view references: a ScrollView root with attach, cancel and
 * send buttons, message and phone fields and an attachment count label. inflate builds the tree
 * from fragment_new_ticket and passes the root to bind. bind looks up the six children in order
 * and throws on the first one absent. The constructor is private, so every instance comes from
 * bind with all six views set.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garrofen.R;

public final class FragmentNewTicketBinding implements ViewBinding {
  /**
   * bind casts the given root to ScrollView, so binding a layout whose root is any other type
   * throws ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAttach;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextView tvAttachCount;

  private FragmentNewTicketBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnAttach,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnSend,
      @NonNull TextInputEditText etMessage, @NonNull TextInputEditText etPhone,
      @NonNull TextView tvAttachCount) {
    this.rootView = rootView;
    this.btnAttach = btnAttach;
    this.btnCancel = btnCancel;
    this.btnSend = btnSend;
    this.etMessage = etMessage;
    this.etPhone = etPhone;
    this.tvAttachCount = tvAttachCount;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the root itself. Attaching, when asked for,
    // happens through addView, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_new_ticket, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups search below rootView in the order shown. For example, if et_message and
   * tv_attach_count are both absent, only et_message is reported.
   */
  @NonNull
  public static FragmentNewTicketBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.btn_attach;
      MaterialButton btnAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnAttach == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_send;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.et_message;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.tv_attach_count;
      TextView tvAttachCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachCount == null) {
        break missingId;
      }

      // This is reached only after all six lookups have returned views.
      return new FragmentNewTicketBinding((ScrollView) rootView, btnAttach, btnCancel, btnSend,
          etMessage, etPhone, tvAttachCount);
    }
    // The message names the view, for example "com.garrofen:id/tv_attach_count".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
