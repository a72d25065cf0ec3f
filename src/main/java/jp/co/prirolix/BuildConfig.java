package jp.co.prirolix;

public final class BuildConfig {
    public static final boolean DEBUG = false;

}
