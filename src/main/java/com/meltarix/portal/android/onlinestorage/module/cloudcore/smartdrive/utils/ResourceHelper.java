/*
 * Recognises temporary resource ids by their temp- prefix; a null id never counts as temporary.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

public final class ResourceHelper {
    public static final String TEMP_PREFIX = "temp-";

    private ResourceHelper() {
    }

    public static boolean isTempResource(String resourceId) {
        return resourceId != null && resourceId.startsWith(TEMP_PREFIX);
    }
}
