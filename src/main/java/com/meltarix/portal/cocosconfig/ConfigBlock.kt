/*
 * Contract for one configuration section, typed by the document it persists.
 */
package com.meltarix.portal.cocosconfig

interface ConfigBlock<T> {
    fun persistConfiguration(configDocument: T)

    fun postConfigHook()
}
