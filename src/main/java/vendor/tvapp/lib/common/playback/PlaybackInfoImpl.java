package vendor.tvapp.lib.common.playback;

import android.content.Context;

import com.draratro.tvsideview.common.player.SomcPlayerSupportService;

/**
 * Reads the playback that SomcPlayerSupportService was started for (its UDN and title id); valid
 * only when the given context is that service.
 */
public class PlaybackInfoImpl implements PlaybackInfo {

    private final SomcPlayerSupportService service;

    public PlaybackInfoImpl(Context context) {
        service = context instanceof SomcPlayerSupportService ? (SomcPlayerSupportService) context : null;
    }

    @Override
    public boolean isValid() {
        return service != null;
    }

    @Override
    public String getUuid() {
        return SomcPlayerSupportService.getUdn(service);
    }

    @Override
    public String getTitleId() {
        return SomcPlayerSupportService.getTitleId(service);
    }
}
