package com.meltarix.portal.android.onlinestorage.mediabackup.advertising

/** The advertising of the automatic backup: switched by the remote app settings, shown a limited number of times. */
class AutoBackupAdvertising(private val preferences: AutoBackupAdvertisingPreferences) {
    fun shownLessThanAllowed() = preferences.shownCount < MAX_SHOWN_COUNT

    fun setAdvertisingEnabled(enabled: Boolean) {
        preferences.isAdvertisingEnabled = enabled
    }

    private companion object {
        const val MAX_SHOWN_COUNT = 3
    }
}
