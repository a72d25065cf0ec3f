/*
 * Reorders and flags EPG channel lists in place: stable partitions move favorite or playable
 * channels ahead, a numeric sort orders by channel number, and a capped pass marks non-satellite
 * channels as favorites. sortPlayableFirst chains the sort and both partitions.
 */
package app.channel.loader;

import com.draratro.tvsideview.common.util.DeviceMemConfig;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.channel.EpgChannelList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.channel.FavoriteChannelFilter;

public class ChannelListUtils {
    /**
     * Stable partition, so each group keeps its input order: [A, B*, C, D*] with * as favorite
     * becomes [B*, D*, A, C]. The list is cleared and refilled, so it must be mutable.
     */
    public static void moveFavoritesFirst(List<EpgChannel> list) {
        EpgChannelList epgChannelList = new EpgChannelList();
        EpgChannelList epgChannelList2 = new EpgChannelList();
        for (EpgChannel epgChannel : list) {
            if (epgChannel.getFavorite()) {
                epgChannelList.add(epgChannel);
            } else {
                epgChannelList2.add(epgChannel);
            }
        }
        list.clear();
        list.addAll(epgChannelList);
        list.addAll(epgChannelList2);
    }

    public static void markDefaultFavorites(List<EpgChannel> list) {
        markFavoritesWithCount(list, 0);
    }

    /**
     * i is the count already marked, and marking stops once it reaches the device's small limit;
     * existing favorites are never cleared. With a limit of 3 and i = 0, types [GR, BS, GR, GR,
     * GR] mark the first, third and fourth channels.
     */
    public static void markFavoritesWithCount(List<EpgChannel> list, int i) {
        int smallLimit = DeviceMemConfig.getSmallLimit();
        for (EpgChannel epgChannel : list) {
            if (i >= smallLimit) {
                return;
            }
            // Satellite channels are never marked as default favorites
            if (!"BS".equals(epgChannel.getBroadcastingType()) && !"CS".equals(epgChannel.getBroadcastingType()) && !"BS4K".equals(epgChannel.getBroadcastingType())) {
                epgChannel.setFavorite(true);
                i++;
            }
        }
    }

    /**
     * Marks favorites through FavoriteChannelFilter, sorts the list unless z2 is set, and returns
     * true only when no favorite was found and z is false.
     */
    public static boolean isListUnchanged(List<EpgChannel> list, boolean z, boolean z2) {
        FavoriteChannelFilter favoriteChannelFilter = new FavoriteChannelFilter();
        EpgChannelList epgChannelList = new EpgChannelList(list);
        favoriteChannelFilter.markFavorites(epgChannelList);
        if (!z2) {
            sortPlayableFirst(list);
        }
        return !favoriteChannelFilter.hasFavorite(epgChannelList) && !z;
    }

    /**
     * Result: playable channels in channel-number order, then non-playable ones with favorites
     * moved ahead; favorites among playable channels are not moved.
     */
    public static void sortPlayableFirst(List<EpgChannel> list) {
        sortByChannelNumber(list);
        EpgChannelList epgChannelList = new EpgChannelList();
        EpgChannelList epgChannelList2 = new EpgChannelList();
        for (EpgChannel epgChannel : list) {
            if (epgChannel.getPlayable()) {
                epgChannelList.add(epgChannel);
            } else {
                epgChannelList2.add(epgChannel);
            }
        }
        list.clear();
        list.addAll(epgChannelList);
        moveFavoritesFirst(epgChannelList2);
        list.addAll(epgChannelList2);
    }

    public static void sortByChannelNumber(List<EpgChannel> list) {
        Collections.sort(list, new Comparator<EpgChannel>() {
            @Override
            public int compare(EpgChannel epgChannel, EpgChannel epgChannel2) {
                return epgChannel.getChannelNumIntValue() - epgChannel2.getChannelNumIntValue();
            }
        });
    }
}
