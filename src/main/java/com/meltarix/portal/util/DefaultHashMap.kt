package com.meltarix.portal.util

class DefaultHashMap<K, V>(private val defaultValue: V) : HashMap<K, V>() {
    override fun get(key: K): V = super.get(key) ?: defaultValue
}
