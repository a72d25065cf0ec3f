package jp.co.prirolix.media.pms.s0005;

/** 自動生成クラスです。*/
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
