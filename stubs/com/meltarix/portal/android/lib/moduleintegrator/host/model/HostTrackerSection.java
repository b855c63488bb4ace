// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

/** The common type of the tracking sections that modules hand to the host's tracker. */
public interface HostTrackerSection {
}
