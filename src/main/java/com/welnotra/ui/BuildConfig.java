package com.welnotra.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
