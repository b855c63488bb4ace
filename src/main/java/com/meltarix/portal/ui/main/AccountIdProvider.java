/*
 * Lets a component ask its host for the currently shown account.
 */
package com.meltarix.portal.ui.main;

public interface AccountIdProvider {
    long getCurrentAccountId();
}
