/*
 * Turns the flag from DeweyInitListener into an Observable of the integer tick list that is later
 * joined into the transfer request. When the flag is true, a two-step browse runs: metadata first,
 * then FetchFunc asks the same ContentBrowser for the tick list. Otherwise, the client returned by
 * getXsrsClient for the local path supplies the recorded ids for the image URL. The three stored
 * fields are read by FetchFunc as well.
 */
package app.ixmevo;

import app.didl.ContentBrowser;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/** First flatMap function: chooses the source of the tick list based on the device type. */
class ConnectionFunc implements Func1<Boolean, Observable<List<Integer>>> {
    private final DeweyInitListener listener;
    final String localPath;
    final String imageUrl;
    final ServerAttribute attr;

    ConnectionFunc(DeweyInitListener outer, String localPath, String imageUrl, ServerAttribute attr) {
        this.listener = outer;
        this.localPath = localPath;
        this.imageUrl = imageUrl;
        this.attr = attr;
    }

    @Override
    public Observable<List<Integer>> call(Boolean isNasne) {
        if (isNasne) {
            // The ContentBrowser comes from getNotificationManager on the application context cast
            // to TvSideViewApplication. An exception thrown inside this flatMap reaches
            // ErrorFallback downstream.
            ContentBrowser browser = ((TvSideViewApplication) TransferController.getActivity(listener.controller)
                    .getApplicationContext()).getNotificationManager();
            Observable<BrowseMetadataInfo> metaObs = browser.browseMetadataObservable(localPath, imageUrl, attr);
            return metaObs.flatMap(new FetchFunc(this, browser));
        }
        return ((TvSideView) TransferController.getActivity(listener.controller)
                .getApplicationContext()).getDeviceRecordManager().getXsrsClient(localPath).getRecordedIds(imageUrl);
    }
}
