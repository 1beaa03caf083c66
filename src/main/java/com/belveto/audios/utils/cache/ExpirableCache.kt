/*
 * Wraps another Cache and empties all of it once flushInterval milliseconds have passed since the
 * last flush. The check runs only in get and remove, so set, size and copyOf can still see entries
 * older than the interval.
 */
package com.belveto.audios.utils.cache

import java.util.concurrent.TimeUnit

class ExpirableCache(private val delegate: Cache, private val flushInterval: Long = TimeUnit.MINUTES.toMillis(1)) : Cache {
    private var lastFlushTime: Long

    init {
        lastFlushTime = System.nanoTime()
    }

    override val size: Int
        get() = delegate.size

    override fun set(key: Any, value: Any) {
        delegate[key] = value
    }

    override fun load(data: Any) {
        delegate.load(data)
    }

    override fun copyOf(): Any {
        return delegate.copyOf()
    }

    override fun remove(key: Any): Any? {
        recycle()
        return delegate.remove(key)
    }

    override fun get(key: Any): Any? {
        recycle()
        return delegate[key]
    }

    override fun clear() {
        delegate.clear()
    }

    private fun recycle() {
        val now = System.nanoTime()
        // With the default 60000 ms, the limit is 60,000,000,000 ns; a get made 61 s after the
        // last flush clears everything and restarts the timer.
        if (now - lastFlushTime >= TimeUnit.MILLISECONDS.toNanos(flushInterval)) {
            clear()
            lastFlushTime = now
        }
    }
}
