package com.meltarix.portal.ui.main;

/** A screen that shows one account: -333 stands for none. */
public interface AccountIdProvider {
    long getCurrentAccountId();
}
