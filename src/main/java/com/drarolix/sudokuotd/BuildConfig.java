package com.drarolix.sudokuotd;

/**
 * Build settings, read by name through AWTools.getBuildConfigValue. DEBUG turns tracing on.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
