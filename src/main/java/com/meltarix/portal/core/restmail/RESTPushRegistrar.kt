/*
 * Registers the stored push token with the mail server for each account that uses push. It records
 * per account, in private shared preferences keyed by account uuid, whether that registration
 * succeeded, so later runs without force skip accounts already marked.
 */
package com.meltarix.portal.core.restmail

import android.content.Context
import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.commands.QueueException
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.push.FirebasePushPreferences
import timber.log.Timber

class RESTPushRegistrar {
    private val component = ComponentProvider.getApplicationComponent()
    private val store = component.application.getSharedPreferences("push_registration", Context.MODE_PRIVATE)

    fun setRegisteredForPush(account: Account, registered: Boolean) {
        store.edit().putBoolean(account.uuid, registered).apply()
    }

    fun isRegisteredForPush(account: Account): Boolean = store.getBoolean(account.uuid, false)

    fun registerCloudMessaging(force: Boolean) {
        // Without a stored push token nothing is sent and no flag changes.
        val token = FirebasePushPreferences().getPushToken() ?: return
        for (account in component.preferences.accounts) {
            if (!account.isUsingPush || (!force && isRegisteredForPush(account))) continue
            try {
                val response = component.mailCommunicatorProvider.getMailCommunicator(account.uuid).registerPush(token)
                // An unsuccessful response stores false, so the next run without force retries
                // that account; a thrown request or queue error is only logged and leaves the flag
                // as it was.
                setRegisteredForPush(account, response.isSuccessful)
            } catch (e: RequestException) {
                Timber.w(e, "Push registration failed")
            } catch (e: QueueException) {
                Timber.w(e, "Push registration failed")
            }
        }
    }
}
