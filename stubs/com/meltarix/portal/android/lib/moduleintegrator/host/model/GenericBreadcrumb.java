// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

public final class GenericBreadcrumb {
    private final String message;
    private final String category;

    public GenericBreadcrumb(String message, String category) {
        this.message = message;
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory() {
        return category;
    }
}
