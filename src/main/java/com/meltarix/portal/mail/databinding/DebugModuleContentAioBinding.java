/*
 * Gives typed access to the controls of the debug_module_content_aio layout, whose GridLayout root
 * holds a text field, switches, check boxes and a button. inflate creates the layout and passes it
 * to bind. bind finds each of the ten child controls by id in field order, and if any is absent it
 * throws, naming the first id it could not find. The result is a fixed set of references; reading
 * or changing the controls' state is left to the code that holds the binding.
 */
package com.meltarix.portal.mail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.meltarix.portal.mail.R;

public final class DebugModuleContentAioBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final EditText debugCocosBucketSetting;

  @NonNull
  public final SwitchCompat debugCriteoSwitch;

  /**
   * Declared as CheckBox though named with a Switch suffix; the field type, not the name, must
   * match the widget class in the layout.
   */
  @NonNull
  public final CheckBox debugDisableStrictModeSwitch;

  @NonNull
  public final SwitchCompat debugIapEnabledSwitch;

  @NonNull
  public final SwitchCompat debugMailListModuleSwitch;

  @NonNull
  public final SwitchCompat debugSmartFolderApiSwitch;

  @NonNull
  public final SwitchCompat debugTrackfreeOverrideSwitch;

  @NonNull
  public final SwitchCompat debugTrackingToastStageSwitch;

  @NonNull
  public final CheckBox debugTrackingToastSwitch;

  @NonNull
  public final Button exportAllDbPrefs;

  /**
   * Private; only bind calls it, after confirming every control exists.
   */
  private DebugModuleContentAioBinding(@NonNull GridLayout rootView,
      @NonNull EditText debugCocosBucketSetting, @NonNull SwitchCompat debugCriteoSwitch,
      @NonNull CheckBox debugDisableStrictModeSwitch,
      @NonNull SwitchCompat debugIapEnabledSwitch,
      @NonNull SwitchCompat debugMailListModuleSwitch,
      @NonNull SwitchCompat debugSmartFolderApiSwitch,
      @NonNull SwitchCompat debugTrackfreeOverrideSwitch,
      @NonNull SwitchCompat debugTrackingToastStageSwitch, @NonNull CheckBox debugTrackingToastSwitch,
      @NonNull Button exportAllDbPrefs) {
    this.rootView = rootView;
    this.debugCocosBucketSetting = debugCocosBucketSetting;
    this.debugCriteoSwitch = debugCriteoSwitch;
    this.debugDisableStrictModeSwitch = debugDisableStrictModeSwitch;
    this.debugIapEnabledSwitch = debugIapEnabledSwitch;
    this.debugMailListModuleSwitch = debugMailListModuleSwitch;
    this.debugSmartFolderApiSwitch = debugSmartFolderApiSwitch;
    this.debugTrackfreeOverrideSwitch = debugTrackfreeOverrideSwitch;
    this.debugTrackingToastStageSwitch = debugTrackingToastStageSwitch;
    this.debugTrackingToastSwitch = debugTrackingToastSwitch;
    this.exportAllDbPrefs = exportAllDbPrefs;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  /**
   * No parent: the root's XML layout params are dropped and the caller must attach getRoot()
   * itself.
   */
  @NonNull
  public static DebugModuleContentAioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugModuleContentAioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the returned view is the GridLayout itself, which bind expects;
    // attaching, if asked for, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.debug_module_content_aio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so a missing control throws with the root already in the
    // parent.
    return bind(root);
  }

  @NonNull
  public static DebugModuleContentAioBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Control leaves this block only through a break, with id set to the control not found; on
    // success it returns from inside.
    missingId: {
      // Example: if debug_criteo_switch is absent, this first lookup succeeds, the second breaks,
      // and the message carries the resource name of debug_criteo_switch.
      id = R.id.debug_cocos_bucket_setting;
      EditText debugCocosBucketSetting = ViewBindings.findChildViewById(rootView, id);
      if (debugCocosBucketSetting == null) {
        break missingId;
      }

      id = R.id.debug_criteo_switch;
      SwitchCompat debugCriteoSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugCriteoSwitch == null) {
        break missingId;
      }

      id = R.id.debug_disable_strict_mode_switch;
      CheckBox debugDisableStrictModeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugDisableStrictModeSwitch == null) {
        break missingId;
      }

      id = R.id.debug_iap_enabled_switch;
      SwitchCompat debugIapEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugIapEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.debug_mail_list_module_switch;
      SwitchCompat debugMailListModuleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugMailListModuleSwitch == null) {
        break missingId;
      }

      id = R.id.debug_smart_folder_api_switch;
      SwitchCompat debugSmartFolderApiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugSmartFolderApiSwitch == null) {
        break missingId;
      }

      id = R.id.debug_trackfree_override_switch;
      SwitchCompat debugTrackfreeOverrideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugTrackfreeOverrideSwitch == null) {
        break missingId;
      }

      id = R.id.debug_tracking_toast_stage_switch;
      SwitchCompat debugTrackingToastStageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugTrackingToastStageSwitch == null) {
        break missingId;
      }

      // Also a CheckBox; a SwitchCompat under this id in the layout would fail the cast rather
      // than be reported as missing.
      id = R.id.debug_tracking_toast_switch;
      CheckBox debugTrackingToastSwitch = ViewBindings.findChildViewById(rootView, id);
      if (debugTrackingToastSwitch == null) {
        break missingId;
      }

      id = R.id.export_all_db_prefs;
      Button exportAllDbPrefs = ViewBindings.findChildViewById(rootView, id);
      if (exportAllDbPrefs == null) {
        break missingId;
      }

      // The GridLayout cast comes only after all ten lookups, so a wrong root type surfaces here.
      return new DebugModuleContentAioBinding((GridLayout) rootView, debugCocosBucketSetting,
          debugCriteoSwitch, debugDisableStrictModeSwitch, debugIapEnabledSwitch,
          debugMailListModuleSwitch, debugSmartFolderApiSwitch, debugTrackfreeOverrideSwitch,
          debugTrackingToastStageSwitch, debugTrackingToastSwitch, exportAllDbPrefs);
    }
    // id still holds the last attempted lookup; getResourceName expands it to its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
