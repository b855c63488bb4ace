// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib.util;

public class TimeHelper {
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
