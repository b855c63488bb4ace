/*
 * Small main-screen contracts: feedback trigger sources, back handling, tab reselection.
 */
package com.meltarix.portal.ui.main

enum class FeedbackSource {
    APP_START,
    USER_CLICK,
}

interface OnBackPressedListener {
    fun onBackPressed(): Boolean
}

interface TabSelectionListener {
    fun onThisTabSelected()
}
