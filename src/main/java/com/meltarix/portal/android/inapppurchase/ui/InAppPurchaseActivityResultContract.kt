/*
 * Launches the purchase screen inside this same app package by its action, and reads back its
 * outcome. createIntent copies each entry point field into its own extra, and parseResult expects
 * the result extra to hold one of the result names.
 */
package com.meltarix.portal.android.inapppurchase.ui

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.meltarix.portal.android.inapppurchase.data.EntryPointIntentData

enum class InAppPurchaseActivityResult {
    PURCHASE_SUCCESS,
    ERROR_EXCEPTION_THROWN,
    ERROR_NO_PRODUCTS,
    ERROR_OBFUSCATED_USER_ID_EMPTY,
    UNKNOWN_RESULT,
}

class InAppPurchaseActivityResultContract : ActivityResultContract<EntryPointIntentData, InAppPurchaseActivityResult?>() {

    /**
     * setPackage keeps the action from resolving to any other app.
     */
    override fun createIntent(context: Context, input: EntryPointIntentData): Intent =
        Intent(ACTION_PURCHASE).setPackage(context.packageName)
            .putExtra(EXTRA_LOGIN_NAME, input.loginName)
            .putExtra(EXTRA_ENTRY_POINT, input.entryPoint)
            .putExtra(EXTRA_USER_ID, input.obfuscatedUserId)
            .putExtra(EXTRA_BRAND, input.brand)
            .putExtra(EXTRA_SOURCE, input.source)

    /**
     * The result code is ignored. No intent or no result extra gives null, and a name that matches
     * no value gives UNKNOWN_RESULT.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): InAppPurchaseActivityResult? =
        intent?.getStringExtra(EXTRA_RESULT)?.let { name ->
            InAppPurchaseActivityResult.values().firstOrNull { it.name == name } ?: InAppPurchaseActivityResult.UNKNOWN_RESULT
        }

    companion object {
        const val ACTION_PURCHASE = "com.meltarix.portal.action.IN_APP_PURCHASE"
        const val EXTRA_LOGIN_NAME = "login_name"
        const val EXTRA_ENTRY_POINT = "entry_point"
        const val EXTRA_USER_ID = "obfuscated_user_id"
        const val EXTRA_BRAND = "brand"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_RESULT = "purchase_result"
    }
}
