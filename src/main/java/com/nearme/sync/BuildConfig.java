package com.nearme.sync;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
