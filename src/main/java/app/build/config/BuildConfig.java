package app.build.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draratro.tvsideview.phone";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 108030003;
  public static final String VERSION_NAME = "8.3.0";
}
