/*
 * Returns the version code compiled into BuildConfig, through an instance that can be injected.
 */
package com.meltarix.portal.helper

import com.meltarix.portal.mail.BuildConfig

class VersionCodeProvider {
    fun provideVersionCode(): Int = BuildConfig.VERSION_CODE
}
