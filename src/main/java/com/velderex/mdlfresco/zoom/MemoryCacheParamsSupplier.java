/*
 * Supplies bitmap memory cache limits sized from the maximum heap the runtime allows, recomputing
 * them on each get call.
 */
package com.velderex.mdlfresco.zoom;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Set up the memory cache parameters supplier
 */
public class MemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    @Override
    public MemoryCacheParams get() {
        return createMemoryCacheParams();
    }

    /**
     * Computing the memory cache size
     * Then update the MemoryCacheParams
     */
    public MemoryCacheParams createMemoryCacheParams() {

        int memoryCacheSize = computeMemoryCacheSize();

        // Uses the computed size for both the cache and its eviction queue, leaves entry counts
        // unbounded, and caps a single entry at one eighth, so 20 MB allows entries up to 2.5 MB.
        return new MemoryCacheParams(
                memoryCacheSize,
                Integer.MAX_VALUE,
                memoryCacheSize,
                Integer.MAX_VALUE,
                memoryCacheSize/8);
    }

    private int computeMemoryCacheSize() {
        // maxMemory returns a long, so it is clamped to int; a value above Integer.MAX_VALUE falls
        // into the 20 MB tier.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);

        final int memoryCacheSize;
        // For example, a 24 MB heap fails this check but passes the next one, giving 10 MB.
        if (maxMemory < 16 * 1024 * 1024) {
            memoryCacheSize = 4 * 1024 * 1024;
        } else if (maxMemory < 32 * 1024 * 1024) {
            memoryCacheSize = 10 * 1024 * 1024;
        } else {
            memoryCacheSize = 20 * 1024 * 1024;
        }
        return memoryCacheSize;
    }
}
