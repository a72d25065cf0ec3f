/*
 * Second stage of the browse path in ConnectionFunc. It takes the browsed metadata and asks the
 * same ContentBrowser for the tick list, using the local path and server attribute stored in
 * ConnectionFunc.
 */
package app.ixmevo;

import app.didl.ContentBrowser;

import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** Second flatMap function: gets tick list from browser metadata. */
class FetchFunc implements Func1<BrowseMetadataInfo, Observable<List<Integer>>> {
    private final ContentBrowser browser;
    private final ConnectionFunc connectionFunc;

    FetchFunc(ConnectionFunc outer, ContentBrowser browser) {
        this.connectionFunc = outer;
        this.browser = browser;
    }

    @Override
    public Observable<List<Integer>> call(BrowseMetadataInfo metaInfo) {
        // The inner request is also subscribed on the io scheduler, so the tick fetch stays off
        // the main thread.
        return browser.getTickList(
                connectionFunc.localPath,
                metaInfo,
                connectionFunc.attr).subscribeOn(Schedulers.io());
    }
}
