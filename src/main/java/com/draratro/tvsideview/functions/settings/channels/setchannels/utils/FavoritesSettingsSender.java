/*
 * Replaces the channels of one numbered favorites list on a device with the channels marked Show,
 * and reports through a ScanProgressListener. sendFavoritesSettings checks its inputs, gets the
 * device's ScalarClient and keeps the listener in the static pendingCallback. It then calls
 * setContentItems with the URI from tuningNameOf and the names from buildFavoriteNames. The reply
 * handlers notify whichever listener the slot holds when the reply arrives, then empty it.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels.utils;

import android.content.Context;

import channel.scan.ScanProgressListener;

import listener.ClientListener;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.tuning.ChannelListLoader;
import com.draratro.tvsideview.functions.settings.channels.setchannels.ChannelVisibilityItem;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSettingsSender {
  // Held until the device answers, then released
  public static ScanProgressListener pendingCallback;

  public static ScanProgressListener getPendingCallback() {
    return pendingCallback;
  }

  public static void clearPendingCallback() {
    resetCallback();
  }

  public static void resetCallback() {
    pendingCallback = null;
  }

  /**
   * Keeps the labels of items whose visibility is Show, in input order; Hide and Auto are dropped
   * and duplicates are kept. For A Show, B Auto and C Show the result is [A, C], and an empty
   * input gives an empty list.
   */
  public static List<String> buildFavoriteNames(ArrayList<ChannelVisibilityItem> list) {
    List<String> set = new ArrayList<String>();
    for (ChannelVisibilityItem item : list) {
      if (item.visibility.equals(SetChannelUtils.UIVisibilityType.Show)) {
        set.add(item.label);
      }
    }
    return set;
  }

  /**
   * Delegates to ChannelListLoader, so index must be a value that buildFavoriteUri accepts.
   */
  public static String tuningNameOf(int index) {
    return ChannelListLoader.buildFavoriteUri(index);
  }

  public static void sendFavoritesSettings(
          DeviceRecord deviceRecord,
          Context context,
          ArrayList<ChannelVisibilityItem> list,
          int index,
          ScanProgressListener callback) {

    // A failed check reports error code 1 and returns before the slot is set.
    if (deviceRecord == null) {
      callback.onError(1);
      return;
    }

    if (context == null) {
      callback.onError(1);
      return;
    }

    TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
    if (app == null) {
      callback.onError(1);
      return;
    }

    RemoteClientManager m = app.getRemoteClientManager();
    ScalarClient client = SetChannelUtils.getScalarClient(m, deviceRecord.getUuid());
    // No client for the UUID counts as completion, not as an error.
    if (client == null) {
      callback.onCompleted();
      return;
    }

    pendingCallback = callback;

    client.getAvContentService().setContentItems(
            tuningNameOf(index),
            buildFavoriteNames(list),
            new ClientListener() {
              @Override
              public void onSuccess() {
                // A null slot means a reset or an earlier reply has already emptied it, so this
                // reply notifies no one.
                if (getPendingCallback() != null) {
                  getPendingCallback().onCompleted();
                  clearPendingCallback();
                }
              }

              @Override
              public void handleStatus(int errorId, String msg) {
                if (getPendingCallback() != null) {
                  getPendingCallback().onError(errorId);
                  clearPendingCallback();
                }
              }
    });

  }
}
