package com.l99.android.lifangwang;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
