package com.meltarix.portal.database.providers.clients

import android.content.Context

/** The accounts' stored rows as the app module hands them out; the accounts themselves live in Preferences. */
class AccountProviderClient(private val context: Context)
