// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.host;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public interface HostActivityApi {
    @Nullable
    Fragment getCurrentMainFragment();

    boolean isDrawerOpened();

    void enableDrawer(boolean enabled);

    void closeDrawer();

    void showHamburger(boolean show);

    void updateToolbarTitle(String title);

    void updateToolbarTitle(String title, String subtitle);

    void setToolbarElevation(float elevation);

    void hideBottomNavigation();

    void showBottomNavigation();
}
