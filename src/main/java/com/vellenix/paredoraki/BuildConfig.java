package com.vellenix.paredoraki;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
