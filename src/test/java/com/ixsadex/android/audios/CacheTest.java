/*
 * Checks that an ExpirableCache wrapping a PerpetualCache with a 200 ms interval returns a value
 * before the interval ends, and drops the entry only when it is read after that.
 */
package com.ixsadex.android.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belveto.audios.utils.cache.ExpirableCache;
import com.belveto.audios.utils.cache.PerpetualCache;

import org.junit.Test;

/** The ad ids cache: ExpirableCache empties itself once its interval is over. */
public class CacheTest {

    @Test
    public void entriesLastUntilTheIntervalIsOver() throws Exception {
        ExpirableCache cache = new ExpirableCache(new PerpetualCache(), 200);
        cache.set("audios/ads", "{}");
        assertEquals("{}", cache.get("audios/ads"));
        // 250 ms leaves a 50 ms margin past the 200 ms interval.
        Thread.sleep(250);
        // The size is still 1 here, so expiry happens on the next get rather than on a timer.
        assertEquals(1, cache.getSize());
        assertNull(cache.get("audios/ads"));
        assertEquals(0, cache.getSize());
    }
}
