/*
 * In-memory HashMap cache with no expiry; entries stay until they are removed, cleared or replaced
 * by load.
 */
package com.belveto.audios.utils.cache

import java.util.HashMap

class PerpetualCache : Cache {

    private var cache = HashMap<Any, Any>()

    override fun set(key: Any, value: Any) {
        cache[key] = value
    }

    override fun load(data: Any) {
        clear()
        // data must be a Map or the cast throws. Its entries are copied, so later changes to data
        // do not reach the cache.
        cache = HashMap(data as Map<Any, Any>)
    }

    override fun copyOf(): Any {
        return HashMap(cache)
    }

    override fun remove(key: Any): Any? {
        return cache.remove(key)
    }

    override fun get(key: Any): Any? {
        return cache[key]
    }

    override fun clear() {
        cache.clear()
    }

    override val size: Int
        get() = cache.size
}
