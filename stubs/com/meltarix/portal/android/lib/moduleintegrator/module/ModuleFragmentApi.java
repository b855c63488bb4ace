// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

public interface ModuleFragmentApi {
    Fragment getFragment();

    AccountUiEvents getAccountEventListener();

    boolean handleIntent(@Nullable Activity activity, Intent intent);

    ModuleActionBarDrawerToggle getActionBarDrawerToggle(AppCompatActivity activity, DrawerLayout drawerLayout,
            Toolbar toolbar, int openRes, int closeRes);

    void onTabSelected();

    void onTabUnselected();

    void onBottomNavigationHidden();

    void onBottomNavigationShown();

    boolean onBackPressed();
}
