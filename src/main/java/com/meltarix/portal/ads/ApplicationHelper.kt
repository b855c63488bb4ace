package com.meltarix.portal.ads

class ApplicationHelper {
    /** Each part of the version name as two digits: "7.11.1" gives "071101". */
    fun generateVersionCodeString(versionName: String): String =
        versionName.split('.').joinToString("") { it.padStart(2, '0') }
}
