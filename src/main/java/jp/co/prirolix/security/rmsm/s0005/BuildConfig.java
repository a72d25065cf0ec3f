package jp.co.prirolix.security.rmsm.s0005;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
