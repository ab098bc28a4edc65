package com.torbelor.mobileclient6995;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
