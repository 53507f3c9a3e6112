package com.lanlato;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
