/*
 * Holds typed references to the views of the activity_smart_inbox_settings_overview layout, so
 * callers reach them without repeated id lookups. Both inflate overloads create that layout and
 * hand it to bind. bind looks up each required child by id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The toolbar child is wrapped through
 * ToolbarWrapperBinding.bind, so its views sit in a nested binding. All references are set once at
 * construction and never change.
 */
package com.meltarix.portal.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.meltarix.portal.mail.R;

/**
 * Each public field is final and non-null once bind returns, because the only constructor call
 * follows a successful lookup of every view.
 */
public final class ActivitySmartInboxSettingsOverviewBinding implements ViewBinding {
  /**
   * Outermost view of the layout, exposed through getRoot; bind casts the given view to
   * LinearLayout, so any other root type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton descriptionLinkButton;

  @NonNull
  public final MaterialTextView descriptionTextView;

  @NonNull
  public final MaterialTextView descriptionTitleTextView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final View dividerViewFeature;

  @NonNull
  public final MaterialTextView featuresTitleTextView;

  @NonNull
  public final LinearLayout packageTrackingSettingsLayout;

  @NonNull
  public final MaterialTextView packageTrackingSubtitleTextView;

  @NonNull
  public final MaterialTextView packageTrackingTextView;

  @NonNull
  public final ProgressBar packetTrackProgressBar;

  @NonNull
  public final MaterialTextView servicesTitleTextView;

  @NonNull
  public final ProgressBar smartAdProgressBar;

  @NonNull
  public final LinearLayout smartAdSettingsLayout;

  @NonNull
  public final MaterialTextView smartAdSubtitleTextView;

  @NonNull
  public final MaterialTextView smartAdTextView;

  @NonNull
  public final ScrollView smartInboxOverviewScrollView;

  @NonNull
  public final ProgressBar smartInboxProgressBar;

  @NonNull
  public final LinearLayout smartInboxSettingsLayout;

  @NonNull
  public final MaterialTextView smartInboxSubtitleTextView;

  @NonNull
  public final MaterialTextView smartInboxTextView;

  @NonNull
  public final SwitchMaterial sortByCategoriesSwitch;

  @NonNull
  public final MaterialTextView sortByCategoryTextView;

  /**
   * Not a raw View: the child found under R.id.toolbarContainer is wrapped in its own binding, so
   * toolbar views are reached through this nested binding's fields.
   */
  @NonNull
  public final ToolbarWrapperBinding toolbarContainer;

  /**
   * Private, so bind is the only way to build an instance; it stores the arguments as given and
   * does no checks of its own.
   */
  private ActivitySmartInboxSettingsOverviewBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton descriptionLinkButton, @NonNull MaterialTextView descriptionTextView,
      @NonNull MaterialTextView descriptionTitleTextView, @NonNull View dividerView,
      @NonNull View dividerViewFeature, @NonNull MaterialTextView featuresTitleTextView,
      @NonNull LinearLayout packageTrackingSettingsLayout,
      @NonNull MaterialTextView packageTrackingSubtitleTextView,
      @NonNull MaterialTextView packageTrackingTextView,
      @NonNull ProgressBar packetTrackProgressBar, @NonNull MaterialTextView servicesTitleTextView,
      @NonNull ProgressBar smartAdProgressBar, @NonNull LinearLayout smartAdSettingsLayout,
      @NonNull MaterialTextView smartAdSubtitleTextView,
      @NonNull MaterialTextView smartAdTextView,
      @NonNull ScrollView smartInboxOverviewScrollView, @NonNull ProgressBar smartInboxProgressBar,
      @NonNull LinearLayout smartInboxSettingsLayout,
      @NonNull MaterialTextView smartInboxSubtitleTextView,
      @NonNull MaterialTextView smartInboxTextView,
      @NonNull SwitchMaterial sortByCategoriesSwitch,
      @NonNull MaterialTextView sortByCategoryTextView,
      @NonNull ToolbarWrapperBinding toolbarContainer) {
    this.rootView = rootView;
    this.descriptionLinkButton = descriptionLinkButton;
    this.descriptionTextView = descriptionTextView;
    this.descriptionTitleTextView = descriptionTitleTextView;
    this.dividerView = dividerView;
    this.dividerViewFeature = dividerViewFeature;
    this.featuresTitleTextView = featuresTitleTextView;
    this.packageTrackingSettingsLayout = packageTrackingSettingsLayout;
    this.packageTrackingSubtitleTextView = packageTrackingSubtitleTextView;
    this.packageTrackingTextView = packageTrackingTextView;
    this.packetTrackProgressBar = packetTrackProgressBar;
    this.servicesTitleTextView = servicesTitleTextView;
    this.smartAdProgressBar = smartAdProgressBar;
    this.smartAdSettingsLayout = smartAdSettingsLayout;
    this.smartAdSubtitleTextView = smartAdSubtitleTextView;
    this.smartAdTextView = smartAdTextView;
    this.smartInboxOverviewScrollView = smartInboxOverviewScrollView;
    this.smartInboxProgressBar = smartInboxProgressBar;
    this.smartInboxSettingsLayout = smartInboxSettingsLayout;
    this.smartInboxSubtitleTextView = smartInboxSubtitleTextView;
    this.smartInboxTextView = smartInboxTextView;
    this.sortByCategoriesSwitch = sortByCategoriesSwitch;
    this.sortByCategoryTextView = sortByCategoryTextView;
    // Stored as received; bind has already resolved the nested toolbar binding before calling
    // here.
    this.toolbarContainer = toolbarContainer;
  }

  /**
   * Returns the same LinearLayout that bind received, so an activity can pass it to setContentView
   * or a caller can add it to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout params from the XML are dropped and nothing is attached; the
   * caller must place getRoot() itself.
   */
  @NonNull
  public static ActivitySmartInboxSettingsOverviewBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent lets the inflater build layout params for the root even when attachToParent
   * is false; when it is true, parent must be non-null because addView is called on it directly.
   */
  @NonNull
  public static ActivitySmartInboxSettingsOverviewBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the inflater returns the layout's own root rather than the
    // parent, which is the view bind must receive.
    View root = inflater.inflate(R.layout.activity_smart_inbox_settings_overview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds every required id; the LinearLayout root type is checked
   * only by the cast after all lookups succeed.
   */
  @NonNull
  public static ActivitySmartInboxSettingsOverviewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id always holds the lookup in progress, so after a break it names exactly the missing view;
    // on success the block returns and the code after it never runs.
    missingId: {
      // Lookups follow field order and only the first gap is reported, e.g. if descriptionTextView
      // and dividerView are both absent, the error names descriptionTextView.
      id = R.id.descriptionLinkButton;
      MaterialButton descriptionLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLinkButton == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      MaterialTextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.descriptionTitleTextView;
      MaterialTextView descriptionTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTitleTextView == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.dividerViewFeature;
      View dividerViewFeature = ViewBindings.findChildViewById(rootView, id);
      if (dividerViewFeature == null) {
        break missingId;
      }

      id = R.id.featuresTitleTextView;
      MaterialTextView featuresTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (featuresTitleTextView == null) {
        break missingId;
      }

      id = R.id.packageTrackingSettingsLayout;
      LinearLayout packageTrackingSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (packageTrackingSettingsLayout == null) {
        break missingId;
      }

      id = R.id.packageTrackingSubtitleTextView;
      MaterialTextView packageTrackingSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageTrackingSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.packageTrackingTextView;
      MaterialTextView packageTrackingTextView = ViewBindings.findChildViewById(rootView, id);
      if (packageTrackingTextView == null) {
        break missingId;
      }

      // Spelled packetTrack in both the id and the field, unlike the neighbouring packageTracking
      // views; renaming the layout id to match them would make this lookup fail.
      id = R.id.packetTrackProgressBar;
      ProgressBar packetTrackProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (packetTrackProgressBar == null) {
        break missingId;
      }

      id = R.id.servicesTitleTextView;
      MaterialTextView servicesTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (servicesTitleTextView == null) {
        break missingId;
      }

      id = R.id.smartAdProgressBar;
      ProgressBar smartAdProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (smartAdProgressBar == null) {
        break missingId;
      }

      id = R.id.smartAdSettingsLayout;
      LinearLayout smartAdSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartAdSettingsLayout == null) {
        break missingId;
      }

      id = R.id.smartAdSubtitleTextView;
      MaterialTextView smartAdSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartAdSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.smartAdTextView;
      MaterialTextView smartAdTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartAdTextView == null) {
        break missingId;
      }

      id = R.id.smartInboxOverviewScrollView;
      ScrollView smartInboxOverviewScrollView = ViewBindings.findChildViewById(rootView, id);
      if (smartInboxOverviewScrollView == null) {
        break missingId;
      }

      id = R.id.smartInboxProgressBar;
      ProgressBar smartInboxProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (smartInboxProgressBar == null) {
        break missingId;
      }

      id = R.id.smartInboxSettingsLayout;
      LinearLayout smartInboxSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (smartInboxSettingsLayout == null) {
        break missingId;
      }

      id = R.id.smartInboxSubtitleTextView;
      MaterialTextView smartInboxSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartInboxSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.smartInboxTextView;
      MaterialTextView smartInboxTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartInboxTextView == null) {
        break missingId;
      }

      // findChildViewById returns a generic type that is cast on assignment, so a view of another
      // class under this id throws ClassCastException rather than the missing-id error.
      id = R.id.sortByCategoriesSwitch;
      SwitchMaterial sortByCategoriesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sortByCategoriesSwitch == null) {
        break missingId;
      }

      id = R.id.sortByCategoryTextView;
      MaterialTextView sortByCategoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (sortByCategoryTextView == null) {
        break missingId;
      }

      // The toolbar's root is found like any other child before being wrapped.
      id = R.id.toolbarContainer;
      View toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }
      // Any exception thrown by ToolbarWrapperBinding.bind passes straight out of this method,
      // since nothing here catches it.
      ToolbarWrapperBinding binding_toolbarContainer = ToolbarWrapperBinding.bind(toolbarContainer);

      // Reached only when every lookup found its view; the root cast happens here, last.
      return new ActivitySmartInboxSettingsOverviewBinding((LinearLayout) rootView,
          descriptionLinkButton, descriptionTextView, descriptionTitleTextView, dividerView,
          dividerViewFeature, featuresTitleTextView, packageTrackingSettingsLayout,
          packageTrackingSubtitleTextView, packageTrackingTextView, packetTrackProgressBar,
          servicesTitleTextView, smartAdProgressBar, smartAdSettingsLayout, smartAdSubtitleTextView,
          smartAdTextView, smartInboxOverviewScrollView, smartInboxProgressBar,
          smartInboxSettingsLayout, smartInboxSubtitleTextView, smartInboxTextView,
          sortByCategoriesSwitch, sortByCategoryTextView, binding_toolbarContainer);
    }
    // Turns the numeric id into its full package:type/entry resource name for the message;
    // getResourceName throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
