/*
 * Collects monitoring context fields into an ordered map under fixed string keys and returns a
 * copy from build. Setters can be called in any order and any number of times before build.
 */
package com.meltarix.portal.android.onlinestorage.monitoring.context

import com.meltarix.portal.android.cocos.model.context.types.AppBrand
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider

/** The app name that monitoring reports: "allinone" when the host carries other modules, else "file". */
fun defaultAppName(): String = if (ComponentProvider.getApplicationComponent().hostApi.isAllInOne) "allinone" else "file"

/** The context of a monitoring entry: device, app and installation, around the entry's data. */
class MonitoringContextBuilder {
    /**
     * Insertion order is kept, so the built map lists keys in the order they were first set.
     * Setting a key again replaces its value but keeps its original position.
     */
    private val values = LinkedHashMap<String, Any?>()

    fun setDeviceType(deviceType: String) = values.put("deviceType", deviceType)

    fun setOsVersion(osVersion: Int) = values.put("osVersion", osVersion)

    fun setManufacturer(manufacturer: String) = values.put("manufacturer", manufacturer)

    fun setModel(model: String) = values.put("model", model)

    fun setAppName(appName: String) = values.put("appName", appName)

    fun setVersionName(versionName: String) = values.put("versionName", versionName)

    fun setVersionCode(versionCode: Int) = values.put("versionCode", versionCode)

    fun setLanguage(language: String) = values.put("language", language)

    /**
     * Stores the enum constant's name as a string, not the enum itself.
     */
    fun setAppBrand(appBrand: AppBrand) = values.put("appBrand", appBrand.name)

    fun setDebug(debug: Boolean) = values.put("debug", debug)

    fun setInstallationId(installationId: String) = values.put("installationId", installationId)

    fun setCreationTime(creationTime: String) = values.put("creationTime", creationTime)

    fun setData(data: Any) = values.put("data", data)

    /**
     * Returns a new map, so setter calls made after build do not change a map that was already
     * returned.
     */
    fun build(): Map<String, Any?> = LinkedHashMap(values)
}
