// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module;

import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.module.model.PermissionRequest;

import java.util.List;

public interface LoginWizardStep {
    String getSkipButtonText();

    CharSequence getActivateButtonText();

    List<PermissionRequest> getRequiredPermissions();

    String getTrackingLabel();

    Fragment createFragment();

    void onSkipButtonClicked();

    void onPositiveClickedAndPermissionsAreGranted();
}
