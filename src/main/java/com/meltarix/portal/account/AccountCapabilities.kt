/*
 * Answers per account id from its orders-category flag; unknown ids give false.
 */
package com.meltarix.portal.account

class AccountCapabilities(private val preferences: Preferences) {

    fun isTracoAvailable(accountId: Long): Boolean = preferences.getAccount(accountId)?.isOrdersCategoryActive == true
}
