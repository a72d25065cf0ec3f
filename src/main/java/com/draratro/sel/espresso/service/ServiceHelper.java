/*
 * Shared helper that numbers outgoing requests and relays the service's results. It owns a
 * DetachableResultReceiver that points back to itself and is sent to TVSEspressoService in a start
 * intent once a binding is made. Each result Bundle that arrives is passed unchanged to every
 * registered Observer. When starting the service fails, a flag records that the receiver still has
 * to be registered.
 */
package com.draratro.sel.espresso.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.sel.espresso.DownloadListener;
import com.draratro.sel.espresso.external.DetachableResultReceiver;

import java.util.Observable;

public class ServiceHelper extends Observable implements DetachableResultReceiver.Receiver {

  private static final String TAG = "ServiceHelper";

  /**
   * Built when the class loads, so the receiver's Handler is tied to the looper of the thread that
   * first uses this class.
   */
  private static final ServiceHelper sINSTANCE = new ServiceHelper();

  /**
   * Starts at 0, so the first request gets id 1.
   */
  private int mRequestId = 0;
  private boolean mNeedsRetryRegisterResultReceiver = false;
  private DetachableResultReceiver mResultReceiver;

  public ServiceHelper() {
    mResultReceiver = new DetachableResultReceiver(new Handler());
    mResultReceiver.setReceiver(this);
  }

  private int getCurrentRequestId() {
    return mRequestId;
  }

  public static ServiceHelper getInstance() {
    return sINSTANCE;
  }

  /**
   * Increments before returning: from 4 it returns 5.
   */
  private int getNewRequestId() {
    mRequestId++;
    return mRequestId;
  }

  public int getContents(IEspressoService service, String contentId, String[] contentIds,
      String destinationId, boolean usePackages, DownloadListener dListener) {

    if (contentIds != null) {
      int i = 0, length = contentIds.length;
      String idString = "";
      while (i < length) {
        idString += " " + contentIds[i];
        i++;
      }
    }
    // The id used here is read back after the call; with mRequestId at 4, the service gets 5 and 5
    // is returned, provided no other request took an id in between.
    service.getContents(getNewRequestId(), contentId, contentIds, destinationId, usePackages,
        dListener);
    return getCurrentRequestId();
  }

  public void handleServiceConnected(Context context) {
    try {
      Intent intent = new Intent(context, TVSEspressoService.class);
      // The receiver travels to the service under this extra key.
      intent.putExtra("com.draratro.sel.espresso.service.extra.STATUS_RECEIVER", mResultReceiver);
      context.startService(intent);
      // A later success clears a retry flag left by an earlier failure.
      mNeedsRetryRegisterResultReceiver = false;
    } catch (IllegalStateException e) {
      // Starting the service is not allowed right now; remember to register the receiver later
      mNeedsRetryRegisterResultReceiver = true;
    }
  }

  public void handleServiceDisconnected(Context context) {

  }

  public boolean needsRetryRegisterResultReceiver() {
    return mNeedsRetryRegisterResultReceiver;
  }

  @Override
  public void onReceiveResult(int resultCode, Bundle resultData) {
    int requestId = resultData.getInt("requestId");
    int requestType = resultData.getInt("requestType");
    // Without setChanged, notifyObservers would skip all observers; each one receives the Bundle
    // as its argument.
    setChanged();
    notifyObservers(resultData);
  }

}
