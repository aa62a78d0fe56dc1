/*
 * Holds typed references to the views of the fragment_ticket_thread layout, which has a
 * LinearLayout root. Both inflate overloads inflate the layout, add it to a parent if asked, and
 * pass the root to bind. bind looks up twelve child IDs in a fixed order and builds the object
 * only when all are present. Otherwise it throws a NullPointerException that names the first ID it
 * could not find.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.garrofen.R;

/**
 * Fields are final and set once, so a binding always refers to the views of the one root it was
 * built from.
 */
public final class FragmentTicketThreadBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; this is the outer root, not the scrollView field.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is the view found under the ID spelled the same way in snake_case, for
   * example llMessages under R.id.ll_messages and tvAttachCount under R.id.tv_attach_count.
   */
  @NonNull
  public final MaterialButton btnAttach;

  @NonNull
  public final MaterialButton btnClose;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final TextInputEditText etReply;

  @NonNull
  public final LinearLayout layoutReply;

  @NonNull
  public final LinearLayout llMessages;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A ScrollView found inside the LinearLayout root, held separately from the root that getRoot
   * returns.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvAttachCount;

  @NonNull
  public final TextView tvTicketStatus;

  @NonNull
  public final TextView tvTicketTitle;

  /**
   * Private; bind is the only caller and passes all twelve views only after each has passed its
   * null check.
   */
  private FragmentTicketThreadBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAttach, @NonNull MaterialButton btnClose,
      @NonNull MaterialButton btnDelete, @NonNull MaterialButton btnSend,
      @NonNull TextInputEditText etReply, @NonNull LinearLayout layoutReply,
      @NonNull LinearLayout llMessages, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollView, @NonNull TextView tvAttachCount,
      @NonNull TextView tvTicketStatus, @NonNull TextView tvTicketTitle) {
    this.rootView = rootView;
    this.btnAttach = btnAttach;
    this.btnClose = btnClose;
    this.btnDelete = btnDelete;
    this.btnSend = btnSend;
    this.etReply = etReply;
    this.layoutReply = layoutReply;
    this.llMessages = llMessages;
    this.progressBar = progressBar;
    this.scrollView = scrollView;
    this.tvAttachCount = tvAttachCount;
    this.tvTicketStatus = tvTicketStatus;
    this.tvTicketTitle = tvTicketTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTicketThreadBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTicketThreadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is fixed at false so that inflate returns the layout root rather than
    // parent. The root is attached separately below.
    View root = inflater.inflate(R.layout.fragment_ticket_thread, parent, false);
    // Requires a non-null parent when true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child reaches the caller here as the NullPointerException thrown by bind.
    return bind(root);
  }

  @NonNull
  public static FragmentTicketThreadBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's ID.
    int id;
    // id is assigned before each search, so after a break it holds the ID whose lookup returned
    // null. If btn_send and et_reply are both missing, btn_send comes first in the order and is
    // the only one reported.
    missingId: {
      id = R.id.btn_attach;
      MaterialButton btnAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnAttach == null) {
        break missingId;
      }

      id = R.id.btn_close;
      MaterialButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_delete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_send;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.et_reply;
      TextInputEditText etReply = ViewBindings.findChildViewById(rootView, id);
      if (etReply == null) {
        break missingId;
      }

      id = R.id.layout_reply;
      LinearLayout layoutReply = ViewBindings.findChildViewById(rootView, id);
      if (layoutReply == null) {
        break missingId;
      }

      id = R.id.ll_messages;
      LinearLayout llMessages = ViewBindings.findChildViewById(rootView, id);
      if (llMessages == null) {
        break missingId;
      }

      // R.id.progress_bar is also looked up by FragmentSupportBinding. Each lookup is made against
      // the rootView passed in, so every binding finds the view inside its own layout.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_attach_count;
      TextView tvAttachCount = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachCount == null) {
        break missingId;
      }

      id = R.id.tv_ticket_status;
      TextView tvTicketStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketStatus == null) {
        break missingId;
      }

      id = R.id.tv_ticket_title;
      TextView tvTicketTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTicketTitle == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a root of any other type throws a ClassCastException here,
      // after all lookups have succeeded.
      return new FragmentTicketThreadBinding((LinearLayout) rootView, btnAttach, btnClose, btnDelete,
          btnSend, etReply, layoutReply, llMessages, progressBar, scrollView, tvAttachCount,
          tvTicketStatus, tvTicketTitle);
    }
    // getResourceName gives the ID in package:type/entry form, for example
    // package:id/tv_ticket_title, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
