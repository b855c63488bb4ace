/*
 * Claims an intent for the mail module when it carries the mail list's account id extra or folder
 * extra.
 */
package com.meltarix.portal.modules

import android.content.Intent
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver

class MailIntentResolver : IntentResolver {
    /**
     * Either extra is enough, and its value is not checked.
     */
    override fun canHandleIntent(intent: Intent): Boolean =
        intent.hasExtra(EXTRA_ACCOUNT_ID) || intent.hasExtra(EXTRA_FOLDER)

    companion object {
        const val EXTRA_ACCOUNT_ID = "MailListFragment.AccountId"
        const val EXTRA_FOLDER = "MailListFragment.Folder"
    }
}
