package com.meltarix.portal.ui.smartinbox

import android.content.Context

/** The accounts that still have to decide on the smart-inbox permissions; the host then shows the wizard. */
class SmartInboxPermissionStore(context: Context) {
    private val preferences = context.getSharedPreferences("smart_inbox_permissions", Context.MODE_PRIVATE)

    fun shouldShowSmartInboxOnBoardingWizard(accountUuid: String): Boolean =
        preferences.getBoolean(KEY_DECISION_PENDING + accountUuid, false)

    fun setDecisionPending(accountUuid: String, pending: Boolean) {
        preferences.edit().putBoolean(KEY_DECISION_PENDING + accountUuid, pending).apply()
    }

    private companion object {
        const val KEY_DECISION_PENDING = "decision_pending_"
    }
}
