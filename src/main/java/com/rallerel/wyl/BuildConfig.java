package com.rallerel.wyl;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
