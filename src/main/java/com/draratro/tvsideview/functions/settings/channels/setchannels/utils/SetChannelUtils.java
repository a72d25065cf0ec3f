/*
 * Holds the visibility vocabulary shared by the channel senders, and routes a save request to the
 * right sender once the device is connected. UIVisibilityType values are converted to and from the
 * strings the device uses, and getScalarClient turns lookup failures into null, which each sender
 * treats as completion. dispatchWithInit runs DeviceConnectSequence first; on success it calls
 * onStart and then picks the check-box, show/hide or favorites sender from the device's
 * ChannelsVisibilityType. The send methods adapt each sender's listener type to one
 * ChannelSettingCallback, mapping completion to onFinished and errors to onError.
 */
package com.draratro.tvsideview.functions.settings.channels.setchannels.utils;

import androidx.fragment.app.FragmentActivity;

import channel.scan.ChannelCompletionListener;
import channel.scan.ScanCompletionListener;
import channel.scan.ScanProgressListener;

import com.draratro.tvsideview.common.channelvisibilitysettings.ChannelsVisibilitySettingsUtils;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.settings.channels.setchannels.ChannelVisibilityItem;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;

import java.util.ArrayList;

public class SetChannelUtils {

  /**
   * The VISIBILITY constants serve the three-way form and the STRING pair serves the two-way form;
   * both pairs hold the same text.
   */
  public static final String VISIBILITY_VISIBLE     = "visible";
  public static final String VISIBILITY_INVISIBLE   = "invisible";
  public static final String VISIBILITY_AUTO        = "auto";
  public static final String VISIBLE_STRING         = "visible";
  public static final String INVISIBLE_STRING       = "invisible";

  public static final String TYPE_ISDBT  = "tv:isdbt";
  public static final String TYPE_ISDBBS = "tv:isdbbs";
  public static final String TYPE_ISDBCS = "tv:isdbcs";

  public enum UIVisibilityType {
    Show,
    Hide,
    Auto
  }

  /**
   * Each type carries a list count. The TOTAL constants below repeat the same numbers, 3, 4 and 1,
   * so changing one side needs the matching change on the other.
   */
  public enum ListType {
    JPShowHideAuto(3),
    JPShowHide(3),
    Favorites(4),
    OtherShowHideAuto(1),
    OtherShowHide(1);

    private final int mTotalLists;

    ListType(int totalLists) {
      mTotalLists = totalLists;
    }

    public int getTotalLists() {
      return mTotalLists;
    }
  }
  public static final int TOTAL_JP_LISTS = 3;
  public static final int TOTAL_FAVORITES_LISTS = 4;
  public static final int TOTAL_OTHER_LISTS = 1;

  /**
   * Unknown input falls back to Hide, and so does "auto", so this never yields Auto; a null value
   * throws NullPointerException.
   */
  public static UIVisibilityType parseVisibility(String value) {
    if (value.equals(VISIBILITY_VISIBLE)) {
      return UIVisibilityType.Show;
    }
    if (value.equals(VISIBILITY_INVISIBLE)) {
      return UIVisibilityType.Hide;
    }
    return UIVisibilityType.Hide;
  }

  /**
   * Like parseVisibility but also recognises "auto"; any other unrecognised text, such as
   * "VISIBLE" in a different case, becomes Hide.
   */
  public static UIVisibilityType parseAutoVisibility(String value) {
    if (value.equals(VISIBILITY_AUTO)) {
      return UIVisibilityType.Auto;
    }
    if (value.equals(VISIBILITY_VISIBLE)) {
      return UIVisibilityType.Show;
    }
    if (value.equals(VISIBILITY_INVISIBLE)) {
      return UIVisibilityType.Hide;
    }
    return UIVisibilityType.Hide;
  }

  /**
   * Show gives "visible", Auto gives "auto", and Hide falls through to "invisible".
   */
  public static String toVisibilityString(UIVisibilityType type) {
    switch (type) {
      case Show: return SetChannelUtils.VISIBILITY_VISIBLE;
      case Auto: return SetChannelUtils.VISIBILITY_AUTO;
    }
    return SetChannelUtils.VISIBILITY_INVISIBLE;
  }

  /**
   * Only Show maps to "visible"; Auto collapses to "invisible" along with Hide.
   */
  public static String toSimpleVisibilityString(UIVisibilityType type) {
    switch (type) {
      case Show: return SetChannelUtils.VISIBLE_STRING;
    }
    return SetChannelUtils.INVISIBLE_STRING;
  }

  /**
   * Requires a '?' in uri: "tv:isdbt?x=1" gives "tv:isdbt", while a uri without one makes indexOf
   * return -1 and substring throw.
   */
  public static String stripQuery(String uri) {
    return uri.substring(0, uri.indexOf("?"));
  }

  /**
   * A client-type mismatch and an illegal argument from the manager both return null; any other
   * exception propagates.
   */
  public static ScalarClient getScalarClient(RemoteClientManager clientManager, String deviceId) {
    ScalarClient scalarClient;
    try {
      scalarClient = clientManager.getScalarClient(deviceId);
    } catch (RemoteClientManager.ClientTypeException e) {
      return null;
    } catch (IllegalArgumentException e) {
      return null;
    }
    return scalarClient;
  }

  public enum SelectionType {
    ShowHideAuto,
    CheckBox
  }

  /**
   * dispatchWithInit calls onStart before sending, and the chosen sender then drives onFinished or
   * onError.
   */
  public interface ChannelSettingCallback {
    public void onStart();
    public void onError(int errorCode);
    public void onFinished();
  }

  public static void sendCheckBox(FragmentActivity activity, DeviceRecord record, ArrayList<ChannelVisibilityItem> dataList, final ChannelSettingCallback callback) {
    CheckBoxSettingsSender.sendCheckBoxSelection(record, activity, dataList, new ScanCompletionListener() {
      @Override
      public void onCompleted() {
        callback.onFinished();
      }

      @Override
      public void onError(int errorId) {
        callback.onError(errorId);
      }
    });
  }

  public static void sendFavorites(FragmentActivity activity, DeviceRecord record, ArrayList<ChannelVisibilityItem> dataList, int index, final ChannelSettingCallback callback) {
    FavoritesSettingsSender.sendFavoritesSettings(record, activity, dataList, index, new ScanProgressListener() {
      public void onError(int errorId) { callback.onError(errorId); }
      public void onCompleted() { callback.onFinished(); }
    });
  }

  public static void sendShowHide(FragmentActivity activity, DeviceRecord record, ArrayList<ChannelVisibilityItem> dataList, final ChannelSettingCallback callback) {
    ShowHideSettingsSender.sendShowHideSettings(record, activity, dataList, new ChannelCompletionListener() {
      @Override
      public void onCompleted() {
        callback.onFinished();
      }

      @Override
      public void onError(int errorId) {
        callback.onError(errorId);
      }
    });
  }

  public static void dispatchWithInit(
          final FragmentActivity activity,
          final DeviceRecord record,
          final ArrayList<ChannelVisibilityItem> list,
          final int index,
          final ChannelSettingCallback callback) {
    // Sends the settings only once the device has been initialized successfully
    final DeviceConnectSequence.ConnectSequenceCallback connectCallback = new DeviceConnectSequence.ConnectSequenceCallback() {
      @Override
      public void onCancel() {

      }

      @Override
      public void onResult(DeviceInitResult result) {
        // Any result other than SUCCESS returns silently, so the caller gets no onStart,
        // onFinished or onError; onCancel likewise reports nothing.
        if (result != DeviceInitResult.SUCCESS) {
          return;
        }
        callback.onStart();
        // ShowHideAuto goes to the check-box sender, which sends the three-way epgVisibility;
        // ShowHide goes to ShowHideSettingsSender; only Favorites uses index. Any other type
        // reaches default after onStart has run, so no finish or error follows.
        ChannelsVisibilitySettingsUtils.ChannelsVisibilityType visType = ChannelsVisibilitySettingsUtils.getVisibilityType(record);
        switch (visType) {
          case ShowHideAuto: {
            dispatchCheckBox(activity, record, list, callback);
            break;
          }
          case ShowHide: {
            dispatchShowHide(activity, record, list, callback);
            break;
          }
          case Favorites: {
            dispatchFavorites(activity, record, list, index, callback);
            break;
          }
          default: {
            break;
          }
        }
      };
    };

    DeviceConnectSequence.startForRecord(activity, record, connectCallback);
  }



  public static void dispatchCheckBox(
          final FragmentActivity activity,
          final DeviceRecord record,
          final ArrayList<ChannelVisibilityItem> list,
          final ChannelSettingCallback callback) {
    sendCheckBox(activity, record, list, callback);
  }

  public static void dispatchShowHide(
          final FragmentActivity activity,
          final DeviceRecord record,
          final ArrayList<ChannelVisibilityItem> list,
          final ChannelSettingCallback callback) {
    sendShowHide(activity, record, list, callback);
  }

  public static void dispatchFavorites(
          final FragmentActivity activity,
          final DeviceRecord record,
          final ArrayList<ChannelVisibilityItem> list,
          final int index,
          final ChannelSettingCallback callback) {
    sendFavorites(activity, record, list, index, callback);
  }
}
