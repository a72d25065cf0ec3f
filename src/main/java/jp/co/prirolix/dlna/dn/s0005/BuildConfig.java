package jp.co.prirolix.dlna.dn.s0005;

/**
 * BuildConfig
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
