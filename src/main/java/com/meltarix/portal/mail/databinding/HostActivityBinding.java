/*
 * Binds the host_activity layout, whose DrawerLayout root holds a toolbar, a navigation drawer, a
 * bottom navigation view and several FrameLayout containers. inflate creates the layout and bind
 * resolves each child by id, throwing with the resource name of the first one missing. The drawer
 * layout is not looked up: bind reuses the root itself, so drawerLayout and getRoot() return one
 * object.
 */
package com.meltarix.portal.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.meltarix.portal.mail.R;
import com.meltarix.portal.ui.view.AnimatedBottomNavigationView;

public final class HostActivityBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AnimatedBottomNavigationView bottomNavigationLinearLayout;

  @NonNull
  public final FrameLayout bubbleFragmentContainer;

  @NonNull
  public final AppBarLayout containerToolbar;

  /**
   * Same object as rootView, assigned from the cast root in bind rather than found by id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout hostContainer;

  @NonNull
  public final NavigationView navigationDrawerContainer;

  /**
   * Each of the four tab containers is a separate required FrameLayout; the fields run
   * alphabetically, not in tab order.
   */
  @NonNull
  public final FrameLayout tabFour;

  @NonNull
  public final FrameLayout tabOne;

  @NonNull
  public final FrameLayout tabThree;

  @NonNull
  public final FrameLayout tabTwo;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * rootView and drawerLayout are separate parameters even though bind passes the same
   * DrawerLayout for both.
   */
  private HostActivityBinding(@NonNull DrawerLayout rootView,
      @NonNull AnimatedBottomNavigationView bottomNavigationLinearLayout,
      @NonNull FrameLayout bubbleFragmentContainer, @NonNull AppBarLayout containerToolbar,
      @NonNull DrawerLayout drawerLayout, @NonNull FrameLayout hostContainer,
      @NonNull NavigationView navigationDrawerContainer, @NonNull FrameLayout tabFour,
      @NonNull FrameLayout tabOne, @NonNull FrameLayout tabThree, @NonNull FrameLayout tabTwo,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.bottomNavigationLinearLayout = bottomNavigationLinearLayout;
    this.bubbleFragmentContainer = bubbleFragmentContainer;
    this.containerToolbar = containerToolbar;
    this.drawerLayout = drawerLayout;
    this.hostContainer = hostContainer;
    this.navigationDrawerContainer = navigationDrawerContainer;
    this.tabFour = tabFour;
    this.tabOne = tabOne;
    this.tabThree = tabThree;
    this.tabTwo = tabTwo;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HostActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent; the view is inflated detached and added
   * afterwards so bind gets the DrawerLayout, not the parent.
   */
  @NonNull
  public static HostActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.host_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HostActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Lookups run in field order; the first null breaks out with id naming that view.
    missingId: {
      id = R.id.bottom_navigation_linear_layout;
      AnimatedBottomNavigationView bottomNavigationLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigationLinearLayout == null) {
        break missingId;
      }

      id = R.id.bubble_fragment_container;
      FrameLayout bubbleFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleFragmentContainer == null) {
        break missingId;
      }

      id = R.id.container_toolbar;
      AppBarLayout containerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (containerToolbar == null) {
        break missingId;
      }

      // Cast, not looked up, so it cannot trigger the missing-id error; a root of another type
      // throws ClassCastException here, before the remaining lookups run.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.host_container;
      FrameLayout hostContainer = ViewBindings.findChildViewById(rootView, id);
      if (hostContainer == null) {
        break missingId;
      }

      id = R.id.navigation_drawer_container;
      NavigationView navigationDrawerContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigationDrawerContainer == null) {
        break missingId;
      }

      id = R.id.tab_four;
      FrameLayout tabFour = ViewBindings.findChildViewById(rootView, id);
      if (tabFour == null) {
        break missingId;
      }

      id = R.id.tab_one;
      FrameLayout tabOne = ViewBindings.findChildViewById(rootView, id);
      if (tabOne == null) {
        break missingId;
      }

      id = R.id.tab_three;
      FrameLayout tabThree = ViewBindings.findChildViewById(rootView, id);
      if (tabThree == null) {
        break missingId;
      }

      id = R.id.tab_two;
      FrameLayout tabTwo = ViewBindings.findChildViewById(rootView, id);
      if (tabTwo == null) {
        break missingId;
      }

      // Last lookup; with every view but the toolbar present, id is R.id.toolbar at the break and
      // the message names it.
      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again and passed twice, once as rootView and once as drawerLayout.
      return new HostActivityBinding((DrawerLayout) rootView, bottomNavigationLinearLayout,
          bubbleFragmentContainer, containerToolbar, drawerLayout, hostContainer,
          navigationDrawerContainer, tabFour, tabOne, tabThree, tabTwo, toolbar);
    }
    // Resolved only on failure, so a successful bind never touches the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
