package com.meltarix.portal.util

/** A HashMap that answers [defaultValue] for a key it does not hold. */
class DefaultHashMap<K, V>(private val defaultValue: V) : HashMap<K, V>() {
    override fun get(key: K): V = super.get(key) ?: defaultValue
}
