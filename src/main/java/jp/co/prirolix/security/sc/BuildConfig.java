package jp.co.prirolix.security.sc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
