/*
 * Handles the reply to the browse that StreamingResultHandler.tuneBrowsing starts and passes
 * tuning back to tuneToChannel with the type, channel id and activity captured at construction. A
 * status reply tunes with the original metadata, a list reply may swap in a matching item, and a
 * single-metadata reply starts nothing.
 */
package app.tvplayer.stream;

import androidx.fragment.app.FragmentActivity;

import app.didl.BrowseCallbacks;

import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.tuning.BroadcastingTypeManager;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;

import java.util.ArrayList;

final class BrowseResultCallback implements BrowseCallbacks.MetadataCallback {

	final StreamingResultHandler handler;
	final BroadcastingTypeManager.BroadcastingType type;
	final String channelId;
	final BrowseMetadataInfo info;
	final FragmentActivity activity;

	BrowseResultCallback(StreamingResultHandler streamingResultHandler, BroadcastingTypeManager.BroadcastingType broadcastingType, String channel, BrowseMetadataInfo metadataInfo, FragmentActivity activity) {
		handler = streamingResultHandler;
		type = broadcastingType;
		channelId = channel;
		info = metadataInfo;
		this.activity = activity;
	}

	@Override
	public void onStatus(SoapStatus soapStatus) {
		TvStreamingFragment.logTag();

		// Any status, success or not, still tunes with the original metadata.
		handler.tuneToChannel(type, channelId, info, activity);
	}

	@Override
	public void onMetadata(BrowseMetadataInfo metadataInfo) {
		TvStreamingFragment.logTag();
	}

	@Override
	public void onMetadataList(ArrayList<BrowseMetadataInfo> listItems) {
		TvStreamingFragment.logTag();

		BrowseMetadataInfo selected = null;

		// Only a local device's list is searched, and the first item with an equal meta header is
		// taken. A remote device, an empty list or no match falls back to the stored metadata.
		if (!handler.fragment.streamingRemote) {
			// 一覧から同じメタヘッダーを持つ項目を選ぶ
			for (BrowseMetadataInfo item : listItems) {
				String header = item.getMetaHeader();
				if (header.equals(info.getMetaHeader())) {
					selected = item;
					break;
				}
			}
		}

		if (selected == null) {
			selected = info;
		}

		handler.tuneToChannel(type, channelId, selected, activity);
	}

}
