package com.welmebex.payp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
