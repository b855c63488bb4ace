package com.meltarix.portal.ui.main

/** Where the feedback dialog was asked for: at app start, or by the user. */
enum class FeedbackSource {
    APP_START,
    USER_CLICK,
}

/** A child screen that takes the back press first; true when it consumed it. */
interface OnBackPressedListener {
    fun onBackPressed(): Boolean
}

/** A child screen that is told when its tab of the host is selected again. */
interface TabSelectionListener {
    fun onThisTabSelected()
}
