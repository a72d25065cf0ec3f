/*
 * Sends per-channel visibility choices to a connected device and reports the outcome through a
 * ScanCompletionListener. sendCheckBoxSelection checks its inputs, gets the device's ScalarClient,
 * stores the listener in the static pendingCallback, converts each item to a VisibilityItem and
 * calls updateVisibility. The reply handlers notify whichever listener the slot holds when the
 * reply arrives, then empty it.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels.utils;

import app.model.VisibilityItem;

import android.content.Context;

import channel.scan.ScanCompletionListener;

import listener.ClientListener;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.settings.channels.setchannels.ChannelVisibilityItem;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxSettingsSender {

  public static final String TAG = "a";
  // Held until the device answers, then released
  public static ScanCompletionListener pendingCallback;

  public static ScanCompletionListener getPendingCallback() {
    return pendingCallback;
  }

  public static void clearPendingCallback() {
    resetCallback();
  }

  public static void resetCallback() {
    pendingCallback = null;
  }

  public static void sendCheckBoxSelection(
          DeviceRecord deviceRecord,
          Context context,
          ArrayList<ChannelVisibilityItem> list,
          ScanCompletionListener scanCompletionListener) {

    // A missing device, context or application ends the call with error code 1 before the slot is
    // set.
    if (deviceRecord == null) {
      scanCompletionListener.onError(1);
      return;
    }

    if (context == null) {
      scanCompletionListener.onError(1);
      return;
    }

    TvSideViewApplication app = (TvSideViewApplication) context.getApplicationContext();
    if (app == null) {
      scanCompletionListener.onError(1);
      return;
    }

    RemoteClientManager manager = app.getRemoteClientManager();
    ScalarClient client = SetChannelUtils.getScalarClient(manager, deviceRecord.getUuid());
    // When no client can be had for the UUID, the send is reported as completed rather than
    // failed, and pendingCallback is left as it was.
    if (client == null) {
      scanCompletionListener.onCompleted();
      return;
    }

    pendingCallback = scanCompletionListener;

    List<VisibilityItem> list2 = new ArrayList<VisibilityItem>();

    // The label becomes the uri and the visibility becomes the three-way string, so Auto gives
    // "auto"; the list sent has the same order and size as the input.
    for (ChannelVisibilityItem item : list) {
      VisibilityItem visibilityItem = new VisibilityItem();
      visibilityItem.uri = item.label;
      visibilityItem.epgVisibility = SetChannelUtils.toVisibilityString(item.visibility);
      list2.add(visibilityItem);
    }

    list2.toString();

    client
            .getAvContentService()
            .updateVisibility(list2, new ClientListener() {
              @Override
              public void onSuccess() {
                // A null slot, left by a reset or an earlier reply, means this reply notifies no
                // one.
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
