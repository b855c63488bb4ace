// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** The fragments a module puts into the host: its drawer and its main (tab) fragment. */
public interface Fragments {
    Fragment getNavigationDrawerFragment(Bundle bundle);

    String getNavigationDrawerFragmentTag();

    ModuleFragmentApi getMainFragment(Bundle bundle);
}
