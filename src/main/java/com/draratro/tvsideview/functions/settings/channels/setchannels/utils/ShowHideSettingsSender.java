/*
 * Sends show/hide choices for a device's channels, picking the item format from the device's
 * remote type, and reports through a ChannelCompletionListener. sendShowHideSettings checks its
 * inputs, fetches the ScalarClient, records the listener in the static pendingCallback and calls
 * updateVisibility with the items from buildItems. Each reply handler notifies the listener
 * captured for its own send, not whatever the slot holds at reply time.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels.utils;

import app.model.VisibilityItem;

import android.content.Context;

import channel.scan.ChannelCompletionListener;

import listener.ClientListener;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.settings.channels.setchannels.ChannelVisibilityItem;

import java.util.ArrayList;
import java.util.List;

public class ShowHideSettingsSender {
  // Held until the device answers, then released
  public static ChannelCompletionListener pendingCallback;

  public static ChannelCompletionListener getPendingCallback() {
    return pendingCallback;
  }

  public static void clearPendingCallback() {
    resetCallback();
  }

  public static void resetCallback() {
    pendingCallback = null;
  }

  /**
   * Fills epgVisibility with the three-way string, so Auto is sent as "auto".
   */
  public static List<VisibilityItem> buildJpItems(ArrayList<ChannelVisibilityItem> list) {
    List<VisibilityItem> items = new ArrayList<VisibilityItem>();
    for (ChannelVisibilityItem item : list) {
      VisibilityItem visibilityItem = new VisibilityItem();
      visibilityItem.uri = item.label;
      visibilityItem.epgVisibility = SetChannelUtils.toVisibilityString(item.visibility);
      items.add(visibilityItem);
    }
    return items;
  }

  /**
   * Fills the plain visibility field with the two-way string, so Auto is sent as "invisible".
   */
  public static List<VisibilityItem> buildOtherItems(ArrayList<ChannelVisibilityItem> list) {
    List<VisibilityItem> items = new ArrayList<VisibilityItem>();
    for (ChannelVisibilityItem item : list) {
      VisibilityItem visibilityItem = new VisibilityItem();
      visibilityItem.uri = item.label;
      visibilityItem.visibility = SetChannelUtils.toSimpleVisibilityString(item.visibility);
      items.add(visibilityItem);
    }
    return items;
  }

  public static List<VisibilityItem> buildItems(DeviceRecord deviceRecord, ArrayList<ChannelVisibilityItem> list) {
    List<VisibilityItem> list2;
    // The literal is the receiver of equals, so a null remote type selects the two-way format
    // instead of throwing.
    if ("DTV_JP".equals(deviceRecord.getDtvRemoteType())) {
      list2 = buildJpItems(list);
    } else {
      list2 = buildOtherItems(list);
    }
    return list2;
  }

  public static void sendShowHideSettings(DeviceRecord deviceRecord,
                                          Context context,
                                          ArrayList<ChannelVisibilityItem> list,
                                          ChannelCompletionListener callback) {
    // A missing input reports error code 1 before the slot is touched; a missing client, below,
    // reports completion instead.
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
    if (client == null) {
      callback.onCompleted();
      return;
    }

    // Single static slot holding the latest send; each reply goes to the listener of its own send.
    final ChannelCompletionListener requestCallback = callback;
    pendingCallback = callback;

    client
            .getAvContentService()
            .updateVisibility(buildItems(deviceRecord, list), new ClientListener() {
              @Override
              public void onSuccess() {
                // Each send's listener receives at most one result.
                if (getPendingCallback() == requestCallback) {
                  // The slot is cleared only while it still holds this send's listener, so a newer
                  // send's listener stays in place for its own reply.
                  clearPendingCallback();
                }
                // The success path never dereferences callback before this point, so a null
                // listener can get here; it is then not notified.
                if (requestCallback != null) {
                  requestCallback.onCompleted();
                }
              }

              @Override
              public void handleStatus(int errorId, String msg) {
                // Uses the same compare-then-clear as onSuccess, then passes the device's error id
                // on unchanged; msg is not forwarded.
                if (getPendingCallback() == requestCallback) {
                  clearPendingCallback();
                }
                if (requestCallback != null) {
                  requestCallback.onError(errorId);
                }
              }
            });
  }
}
