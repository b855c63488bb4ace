// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.host.model;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

public class HostAccount {
    private final String uuid;
    private final String email;
    private final Collection<Capability> capabilities;
    private final String storageEndpoint;

    public HostAccount(String uuid, String email, Collection<Capability> capabilities) {
        this(uuid, email, capabilities, null);
    }

    /** An account whose online storage is served at the base URL {@code storageEndpoint}. */
    public HostAccount(String uuid, String email, Collection<Capability> capabilities, String storageEndpoint) {
        this.uuid = uuid;
        this.email = email;
        this.capabilities = capabilities.isEmpty()
                ? EnumSet.noneOf(Capability.class) : EnumSet.copyOf(capabilities);
        this.storageEndpoint = storageEndpoint;
    }

    public String getUuid() {
        return uuid;
    }

    public String getEmail() {
        return email;
    }

    public String getStorageEndpoint() {
        return storageEndpoint;
    }

    public Collection<Capability> getCapabilities() {
        return Collections.unmodifiableCollection(capabilities);
    }
}
