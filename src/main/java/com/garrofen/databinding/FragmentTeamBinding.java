/*
 * Holds typed references to the views of the fragment_team layout, which has a LinearLayout root.
 * Both inflate overloads inflate the layout, add it to a parent if asked, and hand the root to
 * bind. bind looks up six child IDs in a fixed order and constructs the object only if every one
 * is found. Otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textview.MaterialTextView;
import com.garrofen.R;

public final class FragmentTeamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Public fields follow their IDs by name, for example switchEmployeeVisibility is the
   * MaterialSwitch found under R.id.switch_employee_visibility.
   */
  @NonNull
  public final MaterialButton btnTeamCopyCode;

  @NonNull
  public final RecyclerView rvTeam;

  @NonNull
  public final MaterialSwitch switchEmployeeVisibility;

  @NonNull
  public final MaterialTextView tvTeamCount;

  @NonNull
  public final MaterialTextView tvTeamEmpty;

  @NonNull
  public final MaterialTextView tvTeamInviteCode;

  /**
   * Private and called only from bind, so each argument has already been checked for null.
   */
  private FragmentTeamBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnTeamCopyCode, @NonNull RecyclerView rvTeam,
      @NonNull MaterialSwitch switchEmployeeVisibility, @NonNull MaterialTextView tvTeamCount,
      @NonNull MaterialTextView tvTeamEmpty, @NonNull MaterialTextView tvTeamInviteCode) {
    this.rootView = rootView;
    this.btnTeamCopyCode = btnTeamCopyCode;
    this.rvTeam = rvTeam;
    this.switchEmployeeVisibility = switchEmployeeVisibility;
    this.tvTeamCount = tvTeamCount;
    this.tvTeamEmpty = tvTeamEmpty;
    this.tvTeamInviteCode = tvTeamInviteCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's layout_ attributes are not resolved against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so the returned view is the layout root, which bind requires;
    // attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_team, parent, false);
    // A true value requires a non-null parent, since parent is used directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's ID.
    int id;
    // id is updated before each lookup, so a break leaves it on the missing view's ID. If rv_team
    // and tv_team_empty are both missing, the break at rv_team comes first and only rv_team is
    // reported.
    missingId: {
      id = R.id.btn_team_copy_code;
      MaterialButton btnTeamCopyCode = ViewBindings.findChildViewById(rootView, id);
      if (btnTeamCopyCode == null) {
        break missingId;
      }

      id = R.id.rv_team;
      RecyclerView rvTeam = ViewBindings.findChildViewById(rootView, id);
      if (rvTeam == null) {
        break missingId;
      }

      id = R.id.switch_employee_visibility;
      MaterialSwitch switchEmployeeVisibility = ViewBindings.findChildViewById(rootView, id);
      if (switchEmployeeVisibility == null) {
        break missingId;
      }

      id = R.id.tv_team_count;
      MaterialTextView tvTeamCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamCount == null) {
        break missingId;
      }

      id = R.id.tv_team_empty;
      MaterialTextView tvTeamEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamEmpty == null) {
        break missingId;
      }

      id = R.id.tv_team_invite_code;
      MaterialTextView tvTeamInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (tvTeamInviteCode == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout; any other type throws a
      // ClassCastException here.
      return new FragmentTeamBinding((LinearLayout) rootView, btnTeamCopyCode, rvTeam,
          switchEmployeeVisibility, tvTeamCount, tvTeamEmpty, tvTeamInviteCode);
    }
    // Resolves the int ID back to its resource name so the exception message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
