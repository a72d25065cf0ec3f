package jp.co.prirolix.ka;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
