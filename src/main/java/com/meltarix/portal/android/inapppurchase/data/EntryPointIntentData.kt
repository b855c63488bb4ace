package com.meltarix.portal.android.inapppurchase.data

/** What the purchase screen needs: the account, the entry point it was opened from and the product. */
data class EntryPointIntentData(
    val loginName: String,
    val entryPoint: String,
    val obfuscatedUserId: String,
    val brand: String,
    val source: String,
)
