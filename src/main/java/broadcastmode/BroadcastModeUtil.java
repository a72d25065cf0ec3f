package broadcastmode;

import android.content.Context;

import com.draratro.tvsideview.common.util.CountryChecks;

/**
 * Whether channels are handled per broadcasting type (TERR, BS, CS, BS4K), as the Japanese
 * channel lists are.
 */
public final class BroadcastModeUtil {

    private BroadcastModeUtil() {
    }

    public static boolean isMultiBroadcastMode(Context context) {
        return CountryChecks.isJapan();
    }
}
