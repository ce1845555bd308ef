/*
 * Holds integer drawable and mipmap resource identifiers as compile-time constants, in two nested
 * classes.
 */
package com.velderex.mdlfresco;

public final class FrescoResources {
    public static final class Drawables {
        public static final int fresco_default_cycle = 2130837534;
        public static final int fresco_default_rect = 2130837535;
    }

    public static final class Mipmaps {
        public static final int fresco_loading = 2130903093;
    }
}
