/*
 * Holds lists in static memory, keyed by data type, for as long as the process lives. Every method
 * synchronizes on the class. Lists are stored and returned as the caller's own instances, so later
 * changes to a list show through.
 */
package com.meltarix.portal.android.onlinestorage.utils;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class DataHelper {
    public enum DataType {
        SELECTABLE_ITEM
    }

    private static final Map<DataType, List<Resource>> RESOURCES = new EnumMap<>(DataType.class);
    private static final Map<DataType, List<Uri>> URIS = new EnumMap<>(DataType.class);

    private DataHelper() {
    }

    public static synchronized void putResources(DataType dataType, List<Resource> resources) {
        RESOURCES.put(dataType, resources);
    }

    @Nullable
    public static synchronized List<Resource> getResources(DataType dataType) {
        // Null when nothing was stored for the type or after removal.
        return RESOURCES.get(dataType);
    }

    public static synchronized void removeResources(DataType dataType) {
        RESOURCES.remove(dataType);
    }

    /**
     * Only removes entries; nothing in this class puts URIs into the map.
     */
    public static synchronized void removeUriList(DataType dataType) {
        URIS.remove(dataType);
    }
}
