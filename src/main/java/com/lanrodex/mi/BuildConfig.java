package com.lanrodex.mi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
