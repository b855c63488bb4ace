// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
// The maker's table of its brands' package names is not reproduced here, so every package counts
// as an unknown brand (the callers map any id outside 0..3 to "unknown").
package com.meltarix.portal.android.lib.brand;

import android.content.Context;

public final class BrandHelper {
    public static final int UNKNOWN = -1;

    private BrandHelper() {
    }

    public static int detectBrand(Context context) {
        return detectBrand(context.getPackageName());
    }

    public static int detectBrand(String packageName) {
        return UNKNOWN;
    }
}
