/*
 * Key-value store contract shared by the expiring and in-memory caches.
 */
package com.belveto.audios.utils.cache

interface Cache {
    operator fun set(key: Any, value: Any)
    fun load(data: Any)
    fun copyOf(): Any
    fun remove(key: Any): Any?
    operator fun get(key: Any): Any?
    val size : Int
    fun clear()
}
