/*
 * Type strings for resources and checks on them. The container and alias types both count as
 * folders. isBrowsable also excludes the trash alias id that the communicator reports.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;

public final class ContainerHelper {
    public static final String TYPE_CONTAINER = "container";
    public static final String TYPE_ALIAS_CONTAINER = "alias";
    public static final String TYPE_FILE = "file";

    private ContainerHelper() {
    }

    public static boolean isContainer(String resourceType) {
        return TYPE_CONTAINER.equals(resourceType);
    }

    public static boolean isAliasContainer(String resourceType) {
        return TYPE_ALIAS_CONTAINER.equals(resourceType);
    }

    /**
     * A null type is never a folder, because the checks call equals on the constants.
     */
    public static boolean isBrowsable(String resourceType, String resourceId) {
        return (isContainer(resourceType) || isAliasContainer(resourceType))
                && !SmartDriveCommunicator.getAliases().getTrash().equals(resourceId);
    }
}
