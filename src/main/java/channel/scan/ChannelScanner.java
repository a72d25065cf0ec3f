/*
 * Loads a device's TV channel list asynchronously. startChannelScan resolves a ScalarClient and
 * asks for the scheme list, and only when a "tv" scheme exists does loadNetworks fetch the "tv"
 * sources. Sources are then consumed head-first, one request at a time, and each completion
 * callback schedules the next request with the rest of the list, so loads run in sequence. DVB
 * source lists take the prioritized path, where "tv:dvbs" is read in two folder passes; other
 * lists take the plain path. Channels accumulate in the shared channels list, deduplicated by uri,
 * until finishScan hands it to the listener, while a service error goes to onError instead.
 */
package channel.scan;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils;

import app.callback.ChannelListListener;
import app.callback.ChannelSummaryListener;
import app.model.SchemeInfo;
import app.model.SourceRef;

import java.util.ArrayList;
import java.util.List;

/**
 * <PRE>
 * チャンネルリストの取得処理
 *
 * "tv"スキームのソース一覧を取得し、ソースごとにチャンネルを検索して
 * 重複のないチャンネルリストをコールバックで返す。
 * 先頭のソースがDVB系であれば、dvbs/dvbc/dvbtのソースのみを検索する。
 *
 * </PRE>
 */
public class ChannelScanner {

  public static final String TAG = "a";

  /**
   * Set for each scan by startChannelScan and cleared by finishScan. queryChannels, scanRange and
   * loadNetworks return silently when it is null, so no callback fires in that case.
   */
  public ScalarClient scalarClient;

  /**
   * Recreated at the start of every startChannelScan call and filled across all source requests;
   * it is the same list object passed to onChannelsLoaded.
   */
  public List<ChannelInfo> channels;

  /**
   * Number of folder passes over "tv:dvbs": pass 0 reads "preferred" and pass 1 reads "general".
   */
  public static final int PASS_COUNT = 2;

  /**
   * Assigned only after all startChannelScan checks pass, so early failures report through the
   * method argument, not this field.
   */
  public ChannelScanCallback listener;

  /**
   * Reached when no sources remain. It delivers the accumulated list and drops the client, so
   * later requests on this instance do nothing until the next startChannelScan. Nothing happens
   * when no listener is set.
   */
  public final void finishScan() {
    if (listener != null) {
      channels.size();
      listener.onChannelsLoaded(channels);
      scalarClient = null;
    }
  }

  /**
   * Plain path: the head of the list is queried now and the tail is passed on, so ["A","B"]
   * queries "A" and then "B" when "A" completes. A null or empty list reports null channels, not
   * the accumulated list.
   */
  public final void scanChannels(List<String> sourceList) {
    if (sourceList == null || sourceList.size() < 1) {
      if (listener != null) {
        listener.onChannelsLoaded(null);
      }
      return;
    }
    String networkType = sourceList.get(0);
    // subList is a view backed by sourceList, not a copy.
    List<String> remaining = sourceList.subList(1, sourceList.size());
    queryChannels(networkType, remaining, false);
  }

  /**
   * Each failed prerequisite (null device, context, application or client) reports null channels
   * through the argument and stops before any request is sent.
   */
  public void startChannelScan(DeviceRecord target, Context context, ChannelScanCallback listener) {
    channels = new ArrayList<>();
    if (target == null) {
      listener.onChannelsLoaded(null);
      return;
    }
    if (context == null) {
      listener.onChannelsLoaded(null);
      return;
    }
    TvSideViewApplication resourceHolder = (TvSideViewApplication) context.getApplicationContext();
    if (resourceHolder == null) {
      listener.onChannelsLoaded(null);
      return;
    }
    ScalarClient client = SetChannelUtils.getScalarClient(
        resourceHolder.getRemoteClientManager(), target.getUuid());
    scalarClient = client;
    if (client == null) {
      listener.onChannelsLoaded(null);
      return;
    }
    this.listener = listener;
    client.getAvContentService().requestSchemeList(
        new ChannelSummaryListener() {
          @Override
          public void onSchemesReceived(SchemeInfo[] schemes) {
            if (schemes == null) {
              if (getListener(ChannelScanner.this) != null) {
                getListener(ChannelScanner.this).onChannelsLoaded(null);
              }
            } else {
              // Only the first "tv" entry matters; without one the scan ends with null channels
              // and loadNetworks is never called.
              boolean found = false;
              for (SchemeInfo scheme : schemes) {
                if (scheme.scheme.equals("tv")) {
                  found = true;
                  ChannelScanner.this.triggerLoadNetworks(ChannelScanner.this);
                  break;
                }
              }
              if (!found) {
                if (getListener(ChannelScanner.this) != null) {
                  getListener(ChannelScanner.this).onChannelsLoaded(null);
                }
              }
            }
          }

          @Override
          public void handleStatus(int errorCode, String path) {
            if (getListener(ChannelScanner.this) != null) {
              getListener(ChannelScanner.this).onError(errorCode);
            }
          }
        }
    );
  }

  /**
   * Loads every channel of one source (title "all", no folder) and then continues with
   * remainingSources on the path chosen by usePriority, so a prioritized scan stays prioritized
   * for all its remaining sources. Page callbacks are ignored and only the complete list is used.
   */
  public final void queryChannels(String scheme, final List<String> remainingSources,
      final boolean usePriority) {
    ContentClient.ContentRequest req = new ContentClient.ContentRequest();
    req.contentId = scheme;
    req.title = "all";
    if (scalarClient == null) {
      return;
    }
    scalarClient.getAvContentService().loadContentList(
        req, new ContentClient.ContentListCallback() {
          @Override
          public void onAllContentLoaded(List<ChannelInfo> channelList) {
            if (channelList != null) {
              for (ChannelInfo channel : channelList) {
                addChannel(getChannels(ChannelScanner.this), channel);
              }
            }
            if (remainingSources.size() > 0) {
              if (usePriority) {
                runPrioritizedScan(ChannelScanner.this, remainingSources);
              } else {
                runPlainScan(ChannelScanner.this, remainingSources);
              }
            } else {
              notifyFinished(ChannelScanner.this);
            }
          }

          // An error ends the chain here: later sources are not queried and finishScan is not
          // called.
          @Override
          public void onError(int errorCode) {
            getTag();
            if (getListener(ChannelScanner.this) != null) {
              getListener(ChannelScanner.this).onError(errorCode);
            }
          }

          @Override
          public void onContentPage(List<ChannelInfo> channelsInPage) {

          }

        }
    );
  }

  /**
   * Starts the two folder passes over "tv:dvbs" and carries the remaining sources along for after
   * the last pass.
   */
  public final void scanAllDvb(final List<String> remainingSources) {
    scanRange(remainingSources, 0, PASS_COUNT);
  }

  /**
   * dvbsのチャンネルをpreferred、generalの順に検索する。
   */
  public final void scanRange(final List<String> remainingSources, final int index, final int end) {
    // index is the current pass and end is the stop value. With scanAllDvb's (0, 2), calls run at
    // index 0 and then 1; an index at or past end returns without any callback.
    if (index >= end) {
      return;
    }
    ContentClient.ContentRequest req = new ContentClient.ContentRequest();
    req.contentId = "tv:dvbs";
    req.title = "all";
    if (index == 0) {
      req.folderId = "preferred";
    } else if (index == 1) {
      req.folderId = "general";
    }
    if (scalarClient == null) {
      return;
    }
    scalarClient.getAvContentService().loadContentList(
        req, new ContentClient.ContentListCallback() {
          @Override
          public void onAllContentLoaded(List<ChannelInfo> channelList) {
            if (channelList != null) {
              getTag();
              channelList.size();
              for (ChannelInfo channel : channelList) {
                addChannel(getChannels(ChannelScanner.this), channel);
              }
            }
            // Pass 0 moves on to pass 1. Only after pass 1 (PASS_COUNT - 1) do the remaining
            // sources continue on the prioritized path, or the scan finishes when none remain.
            if (index < PASS_COUNT - 1) {
              continueScan(ChannelScanner.this, remainingSources, index + 1, end);
              return;
            }
            if (remainingSources.size() > 0) {
              runPrioritizedScan(ChannelScanner.this, remainingSources);
            } else {
              notifyFinished(ChannelScanner.this);
            }
          }

          @Override
          public void onContentPage(List<ChannelInfo> channelsInPage) {
          }

          @Override
          public void onError(int errorCode) {
            if (getListener(ChannelScanner.this) != null) {
              getListener(ChannelScanner.this).onError(errorCode);
            }
          }

        }
    );
  }

  /**
   * Prioritized path: a "tv:dvbs" head gets the folder passes via scanAllDvb and any other head
   * gets a single all-channel query. Either way the tail stays on this path.
   */
  public final void scanPrioritized(List<String> sourceList) {
    if (sourceList == null || sourceList.size() < 1) {
      if (listener != null) {
        listener.onChannelsLoaded(null);
      }
      return;
    }
    String networkType = sourceList.get(0);
    List<String> remaining = sourceList.subList(1, sourceList.size());
    if (networkType.equals("tv:dvbs")) {
      scanAllDvb(remaining);
    } else {
      queryChannels(networkType, remaining, true);
    }
  }

  /**
   * Requests the "tv" sources and picks the path from their order. If the first source is DVB,
   * only the dvbs, dvbc and dvbt sources are kept and scanned prioritized; otherwise every source
   * goes through the plain path in the order received. A null source array ends the scan with null
   * channels.
   */
  public final void loadNetworks() {
    if (scalarClient == null) {
      return;
    }
    scalarClient.getAvContentService().requestDataSources(
        "tv", new ChannelListListener() {
          @Override
          public void onSourcesReceived(SourceRef[] signalArray) {
            if (signalArray != null) {
              List<String> networks = new ArrayList<>();
              for (SourceRef ref : signalArray) {
                networks.add(ref.source);
              }
              // For sources ["tv:dvbt","tv:x","tv:dvbs"] the first is DVB, so the scan list
              // becomes ["tv:dvbs","tv:dvbt"]: dvbs preferred, then dvbs general, then dvbt.
              if (ChannelScanner.hasDvbTypeFor(ChannelScanner.this, networks)) {
                List<String> dvbOnly = ChannelScanner.selectDvbTypes(networks);
                runPrioritizedScan(ChannelScanner.this, dvbOnly);
              } else {
                runPlainScan(ChannelScanner.this, networks);
              }
            } else {
              if (getListener(ChannelScanner.this) != null) {
                getListener(ChannelScanner.this).onChannelsLoaded(null);
              }
            }
          }

          @Override
          public void handleStatus(int errorCode, String path) {
            if (getListener(ChannelScanner.this) != null) {
              getListener(ChannelScanner.this).onError(errorCode);
            }
          }
        }
    );
  }

  /**
   * Appends channel only if no existing entry has a uri that compares equal, so a channel returned
   * by two sources or two dvbs folders is kept once, in first-seen order. Null channels and null
   * uris are dropped. Each add scans the whole list.
   */
  public static void addUniqueChannel(List<ChannelInfo> channelList, ChannelInfo channel) {
    if (channel == null || channel.uri == null) {
      return;
    }
    for (ChannelInfo existing : channelList) {
      if (channel.uri.compareTo(existing.uri) == 0) {
        return;
      }
    }
    channelList.add(channel);
  }

  /**
   * Returns the DVB sources that are present in the fixed order dvbs, dvbc, dvbt whatever the
   * input order, so "tv:dvbs", when present, comes first and triggers the folder passes. Each type
   * appears at most once even if the input repeats it.
   */
  public static List<String> filterDvbTypes(List<String> sources) {
    List<String> result = new ArrayList<>();
    String[] candidates = {"tv:dvbs", "tv:dvbc", "tv:dvbt"};
    for (int i = 0; i < candidates.length; i++) {
      String found = findInList(candidates[i], sources);
      if (found != null) {
        result.add(found);
      }
    }
    return result;
  }

  /**
   * Returns the list's own matching element, or null when there is no match or when either
   * argument is null.
   */
  public static String findInList(String target, List<String> list) {
    if (target == null || list == null) {
      return null;
    }
    for (String s : list) {
      if (s.equals(target)) {
        return s;
      }
    }
    return null;
  }

  /**
   * Only the first source decides: ["tv:x","tv:dvbc"] returns false, so that list takes the plain
   * path without filtering.
   */
  public final boolean hasDvbType(List<String> sources) {
    if (sources == null || sources.isEmpty()) {
      return false;
    }
    String first = sources.get(0);
    switch (first) {
      case "tv:dvbc":
      case "tv:dvbs":
      case "tv:dvbt":
        return true;
      default:
        return false;
    }
  }

  /**
   * This and the static helpers below are one-line pass-throughs to the instance's fields and
   * methods, used from the anonymous callbacks.
   */
  public static ChannelScanCallback getListener(ChannelScanner instance) {
    return instance.listener;
  }

  public static void addChannel(List<ChannelInfo> channelList, ChannelInfo channel) {
    addUniqueChannel(channelList, channel);
  }

  public static List<ChannelInfo> getChannels(ChannelScanner instance) {
    return instance.channels;
  }

  public static String getTag() {
    return TAG;
  }

  public static void notifyFinished(ChannelScanner instance) {
    instance.finishScan();
  }

  public static void runPrioritizedScan(ChannelScanner instance, List<String> sources) {
    instance.scanPrioritized(sources);
  }

  public static void runPlainScan(ChannelScanner instance, List<String> sources) {
    instance.scanChannels(sources);
  }

  public static void continueScan(ChannelScanner instance, List<String> sources, int index, int end) {
    instance.scanRange(sources, index, end);
  }

  public static boolean hasDvbTypeFor(ChannelScanner instance, List<String> sources) {
    return instance.hasDvbType(sources);
  }

  public static List<String> selectDvbTypes(List<String> sources) {
    return filterDvbTypes(sources);
  }

  public static void triggerLoadNetworks(ChannelScanner instance) {
    instance.loadNetworks();
  }
}
