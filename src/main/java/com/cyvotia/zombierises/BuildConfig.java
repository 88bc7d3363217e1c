package com.cyvotia.zombierises;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
