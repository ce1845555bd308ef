/*
 * Adds no behaviour to DefaultCacheKeyFactory; its public constructor only calls the parent's.
 */
package com.velderex.mdlfresco.zoom;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;

/**
 * The pipeline's cache-key factory. Keys are built from the request's source uri as in Fresco's
 * default factory.
 */
public class CacheKeyFactory extends DefaultCacheKeyFactory {

    public CacheKeyFactory() {
        super();
    }
}
