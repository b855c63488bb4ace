// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module.model;

public final class PermissionRequest {
    private final String permission;
    private final String rationale;
    private final String deniedMessage;

    public PermissionRequest(String permission, String rationale, String deniedMessage) {
        this.permission = permission;
        this.rationale = rationale;
        this.deniedMessage = deniedMessage;
    }

    public String getPermission() {
        return permission;
    }

    public String getRationale() {
        return rationale;
    }

    public String getDeniedMessage() {
        return deniedMessage;
    }
}
