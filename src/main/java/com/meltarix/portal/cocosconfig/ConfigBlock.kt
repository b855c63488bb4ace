package com.meltarix.portal.cocosconfig

/**
 * One part of the app's settings that comes from the remote configuration: it stores its section of
 * the document, then gets a hook once every block has stored its part.
 */
interface ConfigBlock<T> {
    fun persistConfiguration(configDocument: T)

    fun postConfigHook()
}
