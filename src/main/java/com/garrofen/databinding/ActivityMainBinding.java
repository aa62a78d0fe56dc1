/*
 * Inflates the main activity layout and holds direct references to its toolbar, tab, button,
 * badge, navigation and fragment-host views. inflate builds the view tree and passes its root to
 * bind, which looks up each view by id and only then calls the private constructor, so every
 * public field is non-null once an instance exists. If any lookup fails, bind throws and no
 * instance is made.
 */
package com.garrofen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.garrofen.R;

@SuppressWarnings("unchecked")
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Held privately and exposed through getRoot; bind casts the inflated root to ConstraintLayout,
   * so the layout's top view must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnExitApp;

  @NonNull
  public final ImageButton btnNotifications;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final FragmentContainerView navHostFragment;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final LinearLayout toolbarRequestsTabs;

  @NonNull
  public final TextView toolbarTabDrafts;

  @NonNull
  public final TextView toolbarTabRequests;

  @NonNull
  public final TextView tvNotificationBadge;

  /**
   * Private, so instances come only from bind after all ten lookups have succeeded.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull ImageButton btnExitApp,
      @NonNull ImageButton btnNotifications, @NonNull ImageButton btnSettings,
      @NonNull FragmentContainerView navHostFragment, @NonNull MaterialToolbar toolbar,
      @NonNull LinearLayout toolbarRequestsTabs, @NonNull TextView toolbarTabDrafts,
      @NonNull TextView toolbarTabRequests, @NonNull TextView tvNotificationBadge) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.btnExitApp = btnExitApp;
    this.btnNotifications = btnNotifications;
    this.btnSettings = btnSettings;
    this.navHostFragment = navHostFragment;
    this.toolbar = toolbar;
    this.toolbarRequestsTabs = toolbarRequestsTabs;
    this.toolbarTabDrafts = toolbarTabDrafts;
    this.toolbarTabRequests = toolbarTabRequests;
    this.tvNotificationBadge = tvNotificationBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false and adds the view itself, so bind gets the layout's own
    // root; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id always holds the last looked-up view, so the error names the missing one.
    int id;
    // Labeled block: any failed lookup breaks out to the throw below, and only a full set of views
    // reaches the return inside.
    missingId: {
      id = R.id.bottom_navigation;
      // findChildViewById searches the views under rootView and returns null when none has the id.
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btn_exit_app;
      ImageButton btnExitApp = ViewBindings.findChildViewById(rootView, id);
      if (btnExitApp == null) {
        break missingId;
      }

      id = R.id.btn_notifications;
      ImageButton btnNotifications = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifications == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_requests_tabs;
      LinearLayout toolbarRequestsTabs = ViewBindings.findChildViewById(rootView, id);
      if (toolbarRequestsTabs == null) {
        break missingId;
      }

      id = R.id.toolbar_tab_drafts;
      TextView toolbarTabDrafts = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTabDrafts == null) {
        break missingId;
      }

      id = R.id.toolbar_tab_requests;
      TextView toolbarTabRequests = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTabRequests == null) {
        break missingId;
      }

      id = R.id.tv_notification_badge;
      TextView tvNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvNotificationBadge == null) {
        break missingId;
      }

      // Throws ClassCastException here, after all lookups have passed, if the root is not a
      // ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomNavigation, btnExitApp,
          btnNotifications, btnSettings, navHostFragment, toolbar, toolbarRequestsTabs,
          toolbarTabDrafts, toolbarTabRequests, tvNotificationBadge);
    }
    // getResourceName turns the numeric id into its resource name, in package:type/entry form, so
    // the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
