// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module.model;

public class AttentionMessage {
    public final int priority;
    public final Type type;
    public final int id;
    public final long expirationDate;

    public AttentionMessage(int priority, Type type, int id, long expirationDate) {
        this.priority = priority;
        this.type = type;
        this.id = id;
        this.expirationDate = expirationDate;
    }

    public enum Type {
        BADGE,
        BANNER,
        MAIL,
        CLOUD
    }
}
