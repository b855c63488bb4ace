/*
 * Holds a context, a mail provider client and preferences as private properties; the class
 * declares no members of its own.
 */
package com.meltarix.portal.notifications.launcher

import android.content.Context
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.database.providers.clients.MailProviderClient

class LauncherBadge(
    private val context: Context,
    private val mailProviderClient: MailProviderClient,
    private val preferences: Preferences,
)
