package com.meltarix.portal.mail.maillist.view.ads

/**
 * Used in debug and production code.
 */
interface Swipe2UpsellInterface {
    /**
     * Swipe2UpsellHelper uses the debug implementation instead of the production one whenever it
     * returns true.
     */
    fun isSwipe2UpsellEnabled(): Boolean
    fun getVariant(): String
    fun getTargetUrl(): String
    fun getNumberOfSwipes(): Int
}
