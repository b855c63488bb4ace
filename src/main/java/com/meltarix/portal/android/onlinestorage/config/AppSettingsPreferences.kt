package com.meltarix.portal.android.onlinestorage.config

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlin.random.Random

/** What the remote app settings need to remember: whether they were applied once, and this installation's bucket. */
class AppSettingsPreferences(context: Context) {
    private val preferences = preferences(context)

    fun setAppConfigDownloaded(downloaded: Boolean) = preferences.edit { putBoolean(KEY_DOWNLOADED, downloaded) }

    /** A number from 0 to 99, drawn once, by which the server can give settings to a share of the installations. */
    val cocosBucket: String?
        get() = preferences.getString(KEY_BUCKET, null)
            ?: Random.nextInt(BUCKETS).toString().also { preferences.edit { putString(KEY_BUCKET, it) } }

    companion object {
        private const val KEY_DOWNLOADED = "app_config_downloaded"
        private const val KEY_BUCKET = "cocos_bucket"
        private const val BUCKETS = 100

        /** The settings file of the app settings and of the holders that they are copied into. */
        fun preferences(context: Context): SharedPreferences = context.getSharedPreferences("cloud_app_settings", Context.MODE_PRIVATE)
    }
}
