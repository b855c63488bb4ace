/*
 * Builds and fires the intents that open a mail in the mail view and that start account sign-in.
 * Both public starters go through one private launcher that catches a missing target activity and
 * logs it, so callers never see ActivityNotFoundException. The mail-view intent is limited to this
 * app's package and carries its arguments under fixed string keys.
 */
package com.meltarix.portal.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.meltarix.portal.android.mail.login.LoginModule
import com.meltarix.portal.android.mail.login.tracking.Source
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import timber.log.Timber

object Interactions {
    const val ACTION_VIEW_MAIL = "com.meltarix.portal.action.VIEW_MAIL"

    @JvmStatic
    fun startViewMessage(
        activity: Activity?,
        accountId: Long,
        folderId: Long,
        mailId: Long,
        query: String,
        filters: Set<MailFilter>?,
        mailUuids: List<String>,
        notComingFromSearch: Boolean,
    ) {
        // A null activity makes the call a no-op instead of throwing.
        activity ?: return
        // The intent is built by viewMessageIntent below. A null filter set is sent as an empty
        // list, and each filter travels as its toString() form.
        start(activity, viewMessageIntent(activity, accountId, folderId, mailId, query, filters, mailUuids, notComingFromSearch))
    }

    /** The intent that opens the mail in the mail view. */
    fun viewMessageIntent(
        context: Context,
        accountId: Long,
        folderId: Long,
        mailId: Long,
        query: String,
        filters: Set<MailFilter>?,
        mailUuids: List<String>,
        notComingFromSearch: Boolean,
    ): Intent = Intent(ACTION_VIEW_MAIL).setPackage(context.packageName)
        .putExtra("MailViewActivity.ClickedMailId", mailId)
        .putExtra("MailViewActivity.AccountId", accountId)
        .putExtra("MailViewActivity.FolderId", folderId)
        .putExtra("MailViewActivity.Query", query)
        .putStringArrayListExtra("MailViewActivity.Filters", ArrayList(filters.orEmpty().map { it.toString() }))
        .putStringArrayListExtra("MailViewActivity.Uuids", ArrayList(mailUuids))
        .putExtra("MailViewActivity.NOT_COMING_FROM_SEARCH_KEY", notComingFromSearch)

    /**
     * Takes the login module's sign-in intent and adds the source's enum name under "source" and
     * the intent to return to under "return_intent".
     */
    @JvmStatic
    fun startCreateNewAccount(activity: Activity, source: Source, returnIntent: Intent) {
        start(activity, LoginModule.getSignInIntent(activity).putExtra("source", source.name).putExtra("return_intent", returnIntent))
    }

    /**
     * Both starters launch through here, so a missing handler is only logged, with the intent in
     * the message.
     */
    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No screen for %s", intent)
        }
    }
}
