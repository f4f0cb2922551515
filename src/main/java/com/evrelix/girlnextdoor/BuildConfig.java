package com.evrelix.girlnextdoor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
