/*
 * The mail app's side of the module host contract: PIN app lock, current account, account
 * capabilities and push token removal. The lock uses three keys in Preferences' shared
 * preferences: an enabled flag, a locked flag, and the PIN stored as base64 salt and base64 PBKDF2
 * hash joined by ':'. lockApp sets the locked flag only when a lock is configured. callLockScreen
 * opens PinLockActivity while the app is locked, and unlock clears the flag when the PIN matches.
 * Modules are reached through a function, so the ModulesManager is fetched anew on each use.
 */
package com.meltarix.portal.modules

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.fragment.app.Fragment
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.ui.pinlock.PinLockActivity
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * The manager is passed as a function, so it is looked up when a method needs it rather than at
 * construction.
 */
class MailHostApi(
    private val context: Context,
    private val preferences: Preferences,
    private val modulesManager: () -> ModulesManager,
) : HostApi {

    private val lockScreen = object : HostApi.LockScreen {
        override fun isLockConfigured() = preferences.preferences.getBoolean(LOCK_ENABLED_KEY, false)

        override fun lockApp() {
            // The locked flag is written as the configured state, so with no lock configured
            // lockApp clears it.
            preferences.preferences.edit().putBoolean(LOCKED_KEY, isLockConfigured).apply()
        }

        override fun callLockScreen(activity: Activity) {
            if (isLocked) activity.startActivity(Intent(activity, PinLockActivity::class.java))
        }
    }

    /**
     * Both flags are needed. A leftover locked flag after the lock is turned off reads as
     * unlocked.
     */
    val isLocked: Boolean
        get() = lockScreen.isLockConfigured && preferences.preferences.getBoolean(LOCKED_KEY, false)

    /** Turns the lock on with [pin], or off with null, and tells the modules; only a salted hash of the PIN is stored. */
    fun configurePinLock(pin: String?) {
        // Each call draws a fresh 16-byte salt, even for a null PIN, where the salt goes unused.
        val salt = ByteArray(SALT_LENGTH).also { SecureRandom().nextBytes(it) }
        // With a null PIN, putString(null) removes the stored PIN. Either way the app starts out
        // unlocked.
        preferences.preferences.edit().putBoolean(LOCK_ENABLED_KEY, pin != null)
            .putString(PIN_KEY, pin?.let { encode(salt) + ":" + encode(hash(it, salt)) }).putBoolean(LOCKED_KEY, false).apply()
        // Each enabled module learns whether a lock is now on.
        modulesManager().getOrderedEnabledModules().forEach { it.module.onPinLockingConfigured(pin != null) }
    }

    /** Unlocks the app when [pin] is the configured PIN. */
    fun unlock(pin: String): Boolean = preferences.preferences.getString(PIN_KEY, null)?.split(":")
        .let { stored -> stored != null && MessageDigest.isEqual(hash(pin, decode(stored[0])), decode(stored[1])) }.also { right ->
        if (right) preferences.preferences.edit().putBoolean(LOCKED_KEY, false).apply()
    }

    /**
     * PBKDF2 with HMAC-SHA1 at 10,000 iterations gives a 160-bit key, which is 20 bytes.
     */
    private fun hash(pin: String, salt: ByteArray): ByteArray = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(PBEKeySpec(pin.toCharArray(), salt, HASH_ITERATIONS, HASH_BITS)).encoded

    /**
     * NO_WRAP adds no line breaks. A 16-byte salt encodes to 24 characters and a 20-byte hash to
     * 28, and neither contains ':', so the split in unlock yields exactly two parts.
     */
    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String) = Base64.decode(text, Base64.NO_WRAP)

    /**
     * This is true only with two or more enabled modules.
     */
    override fun isAllInOne() = modulesManager().getOrderedEnabledModules().count() > 1

    override fun getAccountsFragment(): Fragment? = null

    override fun getLockScreen(): HostApi.LockScreen = lockScreen

    /** The account last chosen, else the default one; for mail, and for online storage where it has a storage endpoint. */
    override fun getCurrentSelectedAccount(): HostAccount? =
        (preferences.getAccount(preferences.lastUsedAccountId) ?: preferences.defaultAccount)?.let(::toHostAccount)

    /** Every account of the host, as the modules see it. */
    val hostAccounts: List<HostAccount>
        get() = preferences.accounts.map(::toHostAccount)

    private fun toHostAccount(account: Account): HostAccount {
        // An account without an endpoint gets [MAIL]. With an endpoint it gets [MAIL, CLOUD].
        val capabilities = listOf(Capability.MAIL) + listOfNotNull(Capability.CLOUD.takeIf { account.mobileContextEndpoint != null })
        return HostAccount(account.uuid, account.email, capabilities, account.mobileContextEndpoint)
    }

    override fun requestInstanceIdRemoval() {
        // FirebaseMessaging.getInstance needs an initialized Firebase app, so without one this
        // does nothing.
        if (FirebaseApp.getApps(context).isNotEmpty()) {
            FirebaseMessaging.getInstance().deleteToken()
        }
    }

    companion object {
        /**
         * This key is public, unlike the other keys.
         */
        const val LOCK_ENABLED_KEY = "app_lock_enabled"
        private const val LOCKED_KEY = "app_locked"
        private const val PIN_KEY = "app_lock_pin"
        private const val SALT_LENGTH = 16
        private const val HASH_ITERATIONS = 10000
        private const val HASH_BITS = 160
    }
}
