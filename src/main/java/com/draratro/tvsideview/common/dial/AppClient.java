package com.draratro.tvsideview.common.dial;

/**
 * DIAL client that can both launch applications and provide application lists.
 */
public interface AppClient extends AppLauncher, AppListSource {
}
