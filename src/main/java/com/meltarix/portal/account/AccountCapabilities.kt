package com.meltarix.portal.account

/** What an account can use beside mail. */
class AccountCapabilities(private val preferences: Preferences) {

    /** Order tracking needs the account's orders category. */
    fun isTracoAvailable(accountId: Long): Boolean = preferences.getAccount(accountId)?.isOrdersCategoryActive == true
}
