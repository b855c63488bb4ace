/*
 * Static helper that sets the package-private login helper field on a file list activity; it
 * cannot be instantiated.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import com.meltarix.portal.android.onlinestorage.utils.LoginHelper;

public final class BaseFileListActivity_MembersInjector {
    private BaseFileListActivity_MembersInjector() {
    }

    public static void injectLoginHelper(BaseFileListActivity instance, LoginHelper loginHelper) {
        instance.loginHelper = loginHelper;
    }
}
