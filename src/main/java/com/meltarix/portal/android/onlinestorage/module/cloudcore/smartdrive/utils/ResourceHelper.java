package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

/** Rules on resource ids. */
public final class ResourceHelper {
    /** Ids that the app gives to resources that the server does not hold yet (uploads in progress). */
    public static final String TEMP_PREFIX = "temp-";

    private ResourceHelper() {
    }

    public static boolean isTempResource(String resourceId) {
        return resourceId != null && resourceId.startsWith(TEMP_PREFIX);
    }
}
