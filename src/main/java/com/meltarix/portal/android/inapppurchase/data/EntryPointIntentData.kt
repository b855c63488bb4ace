/*
 * Five strings grouped as one value; equality compares all five.
 */
package com.meltarix.portal.android.inapppurchase.data

data class EntryPointIntentData(
    val loginName: String,
    val entryPoint: String,
    val obfuscatedUserId: String,
    val brand: String,
    val source: String,
)
