package jp.co.prirolix.dlna.dmp.av;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
