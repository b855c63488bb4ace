package com.meltarix.portal.android.onlinestorage.modules;

import com.meltarix.portal.mail.BuildConfig;

/** The host app's build: whether it is a debug build (read as a field and called as a method). */
public final class HostBuildConfig {
    public static final boolean isDebug = BuildConfig.DEBUG;

    private HostBuildConfig() {
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
