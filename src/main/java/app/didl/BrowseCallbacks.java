/*
 * Callback contracts for asynchronous browses: one receives ID strings, the other one metadata
 * item or a list, and both also receive statuses through StatusListener.
 */
package app.didl;

import app.soap.StatusListener;

import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.ArrayList;

public class BrowseCallbacks {

    public interface IdListCallback extends StatusListener {
        void onIds(ArrayList<String> ids);
    }

    public interface MetadataCallback extends StatusListener {
        void onMetadata(BrowseMetadataInfo info);
        void onMetadataList(ArrayList<BrowseMetadataInfo> items);
    }
}
