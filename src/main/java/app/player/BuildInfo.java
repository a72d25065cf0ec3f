/*
 * Holds fixed build constants: the application id and a release, non-debug build.
 */
package app.player;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draratro.tvsideview.dtcpplayer";
  public static final String BUILD_TYPE = "release";
}
