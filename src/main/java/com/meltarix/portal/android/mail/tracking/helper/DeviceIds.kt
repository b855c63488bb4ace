package com.meltarix.portal.android.mail.tracking.helper

import android.content.Context
import android.os.Build
import java.util.UUID

class UserAgentIdProvider(context: Context) {
    private val preferences = context.getSharedPreferences("user_agent_id", Context.MODE_PRIVATE)

    @Synchronized
    fun getUserAgentId(): String = preferences.getString(KEY, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY, it).apply() }

    private companion object {
        const val KEY = "id"
    }
}

object AndroidOsInfoWrapper {
    @JvmStatic
    fun getDeviceString(): String = Build.MANUFACTURER + " " + Build.MODEL

    @JvmStatic
    fun getSdkInt(): Int = Build.VERSION.SDK_INT
}
