/*
 * Holds typed references to the views of the fragment_support layout, whose root is a ScrollView.
 * Both inflate overloads inflate the layout, add it to a parent if asked, and pass the root to
 * bind. bind looks up seven child IDs in a fixed order and builds the object only when all of them
 * are present. Otherwise it throws a NullPointerException that names the first missing ID.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.garrofen.R;

public final class FragmentSupportBinding implements ViewBinding {
  /**
   * Exposed through getRoot, which returns it typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Public fields map to IDs by name, for example rvTickets to R.id.rv_tickets and tvContactPhone1
   * to R.id.tv_contact_phone1.
   */
  @NonNull
  public final MaterialButton btnNewTicket;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvTickets;

  @NonNull
  public final TextView tvContactEmail;

  @NonNull
  public final TextView tvContactPhone1;

  @NonNull
  public final TextView tvContactPhone2;

  @NonNull
  public final TextView tvEmpty;

  /**
   * Reached only from bind, after all seven lookups have returned non-null views.
   */
  private FragmentSupportBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnNewTicket, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvTickets, @NonNull TextView tvContactEmail,
      @NonNull TextView tvContactPhone1, @NonNull TextView tvContactPhone2,
      @NonNull TextView tvEmpty) {
    this.rootView = rootView;
    this.btnNewTicket = btnNewTicket;
    this.progressBar = progressBar;
    this.rvTickets = rvTickets;
    this.tvContactEmail = tvContactEmail;
    this.tvContactPhone1 = tvContactPhone1;
    this.tvContactPhone2 = tvContactPhone2;
    this.tvEmpty = tvEmpty;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout parameters are not derived from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the call returns the root itself rather than parent, while
    // parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.fragment_support, parent, false);
    // When true, parent must be non-null because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSupportBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's ID.
    int id;
    // id is set before each search, so after a break it holds the ID that came back null. For
    // example, if progress_bar is missing, btn_new_ticket was already found and the message names
    // progress_bar.
    missingId: {
      id = R.id.btn_new_ticket;
      MaterialButton btnNewTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnNewTicket == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_tickets;
      RecyclerView rvTickets = ViewBindings.findChildViewById(rootView, id);
      if (rvTickets == null) {
        break missingId;
      }

      id = R.id.tv_contact_email;
      TextView tvContactEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvContactEmail == null) {
        break missingId;
      }

      id = R.id.tv_contact_phone1;
      TextView tvContactPhone1 = ViewBindings.findChildViewById(rootView, id);
      if (tvContactPhone1 == null) {
        break missingId;
      }

      id = R.id.tv_contact_phone2;
      TextView tvContactPhone2 = ViewBindings.findChildViewById(rootView, id);
      if (tvContactPhone2 == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      // Throws a ClassCastException if the bound root is not a ScrollView, even when every child
      // was found.
      return new FragmentSupportBinding((ScrollView) rootView, btnNewTicket, progressBar, rvTickets,
          tvContactEmail, tvContactPhone1, tvContactPhone2, tvEmpty);
    }
    // Converts the int ID to its package:type/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
