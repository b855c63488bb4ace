/*
 * Holds a Context and declares no operations.
 */
package com.meltarix.portal.database.providers.clients

import android.content.Context

class AccountProviderClient(private val context: Context)
