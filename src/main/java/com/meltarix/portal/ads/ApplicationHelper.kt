/*
 * Joins version parts, each padded to two digits: "1.2.13" gives "010213".
 */
package com.meltarix.portal.ads

class ApplicationHelper {
    fun generateVersionCodeString(versionName: String): String =
        versionName.split('.').joinToString("") { it.padStart(2, '0') }
}
