// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import com.bumptech.glide.load.model.Headers;
import java.util.Collections;
import java.util.Map;

public class HeaderProvider implements Headers {
    private final String userAgent;

    public HeaderProvider(Context context) {
        String version = "0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // an unknown version stays "0"
        }
        userAgent = context.getPackageName() + "/" + version + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.singletonMap("User-Agent", userAgent);
    }
}
