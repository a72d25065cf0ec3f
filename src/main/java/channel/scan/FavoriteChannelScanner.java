/*
 * Loads four favorite channel lists from a device one after another and returns them together. All
 * state is static and shared. startFavoriteScan resolves the client and queues the favorite ids,
 * and scanFavorite requests the head id. Each completed load is copied into results before the
 * next id is requested with the head dropped. After the fourth load the listener receives all
 * lists in request order and the state is reset; an error resets at once and reports only the
 * code.
 */
package channel.scan;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.scalar.ChannelInfo;
import com.draratro.tvsideview.common.scalar.ContentClient;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.functions.settings.channels.setchannels.utils.SetChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <PRE>
 * お気に入りチャンネルリストの取得処理
 *
 *
 * </PRE>
 */

public class FavoriteChannelScanner {
    /**
     * Number of ids that addFavoriteUrls appends.
     */
    public static int FAVORITE_COUNT = 4;
    public static ScalarClient scalarClient;
    public static ArrayList<String> favoriteUrls = new ArrayList<String>();
    /**
     * Holds one entry per completed load, in request order. The same list object is passed to
     * onResults and cleared by reset right after, so its contents remain only while onResults
     * runs.
     */
    public static final ArrayList<ArrayList<ChannelInfo>> results = new ArrayList<>();
    /**
     * Counts completed loads; reaching 4 ends the scan.
     */
    public static int completedCount = 0;
    /**
     * A null device, context, application or client reports null results before any shared state
     * changes.
     */
    public static void startFavoriteScan(Context context, DeviceRecord target, FavoriteScanCallback listener) {
        if (target == null) {
            listener.onResults(null);
            return;
        }
        if (context == null) {
            listener.onResults(null);
            return;
        }
        TvSideViewApplication resourceHolder = (TvSideViewApplication) context.getApplicationContext();
        if (resourceHolder == null) {
            listener.onResults(null);
            return;
        }
        ScalarClient client = SetChannelUtils.getScalarClient(
                resourceHolder.getRemoteClientManager(), target.getUuid());
        if (client == null) {
            listener.onResults(null);
            return;
        }
        addFavoriteUrls();
        scalarClient = client;
        scanFavorite(favoriteUrls, listener);
    }

    /**
     * Always requests the first url in the list, so the caller moves the scan forward by passing a
     * shorter list each time. If the client is null the call returns without any callback.
     */
    public static void scanFavorite(ArrayList<String> urls, FavoriteScanCallback listener) {
        ContentClient.ContentRequest req = new ContentClient.ContentRequest();
        final ArrayList<String> urlsInner = urls;
        final FavoriteScanCallback callbackInner = listener;
        req.contentId = urls.get(0);
        req.title = "all";
        if (scalarClient == null) {
            return;
        }
        scalarClient.getAvContentService().loadContentList(
                req, new ContentClient.ContentListCallback() {
                    @Override
                    public void onAllContentLoaded(List<ChannelInfo> channelList) {
                        continueCollect(channelList, urlsInner, callbackInner);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // State is cleared before reporting, so a new scan starts from zero loaded
                        // lists.
                        reset();
                        if (callbackInner != null) {
                            callbackInner.onError(errorCode);
                        }
                    }

                    @Override
                    public void onContentPage(List<ChannelInfo> channelsInPage) {

                    }
                }
        );
    }

    /**
     * Returns a new list without the first element and leaves the input unchanged; for example
     * [id=1, id=2, id=3, id=4] becomes [id=2, id=3, id=4] after the first load.
     */
    public static ArrayList<String> dropFirst(ArrayList<String> urls) {
        ArrayList<String> remaining = new ArrayList<>();
        boolean first = true;
        for (String s : urls) {
            if (first) {
                first = false;
            } else {
                remaining.add(s);
            }
        }
        return remaining;
    }

    /**
     * Copies the loaded channels into a new list, then either delivers all results once four loads
     * are counted or requests the next id.
     */
    public static void collectResults(List<ChannelInfo> channelList, final ArrayList<String> urls,final FavoriteScanCallback callback){
        ArrayList<ChannelInfo> currentResult = new ArrayList<>();
        for (ChannelInfo channel : channelList) {
            currentResult.add(channel);
        }
        results.add(currentResult);
        completedCount++;
        if(completedCount == 4){
            callback.onResults(results);
            reset();
        }else{
            ArrayList<String> nextUrls = dropFirst(urls);
            scanFavorite(nextUrls, callback);
        }
    }

    public static void reset(){
        completedCount = 0;
        scalarClient = null;
        results.clear();
    }

    public static void continueCollect(List<ChannelInfo>channelList,final ArrayList<String>urls,final FavoriteScanCallback callback){
        collectResults(channelList, urls, callback);
    }
    /**
     * Appends fav:tv ids 1 to 4 in order, which fixes the order of the lists in results.
     */
    public static void addFavoriteUrls(){
        for(int i = 0;i<FAVORITE_COUNT;i++){
            if(i == 0){
                favoriteUrls.add("fav:tv?id=1");
            }else if(i == 1){
                favoriteUrls.add("fav:tv?id=2");
            }else if(i == 2){
                favoriteUrls.add("fav:tv?id=3");
            }else if(i == 3){
                favoriteUrls.add("fav:tv?id=4");
            }
        }
    }
}
