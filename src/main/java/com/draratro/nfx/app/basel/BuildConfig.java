package com.draratro.nfx.app.basel;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
