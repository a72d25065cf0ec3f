package com.draratro.tvsideview.dtcpplayer.error;

import android.content.Context;

import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants.PlayerPluginErrorType;

import resources.R;

/**
 * Builds localized error messages
 */
public class PlayerPluginErrorMessages {

    /**
     * @param errorType The type error will be used to create an error message.
     */
    public static String buildErrorMessage(final Context context, PlayerPluginErrorType errorType,
            int category, int code) {

        // Joins prefix, category and code with underscores: TV_SIDEVIEW_PLAYER, 3000, 1000 gives
        // "TVP_3000_1000". A null errorType throws NullPointerException.
        String errorString = new StringBuilder().append(errorType.getValue()).append(PlayerPluginErrorConstants.SEPARATOR)
                .append(category).append(PlayerPluginErrorConstants.SEPARATOR).append(code).toString();

        String errStr = context.getString(
                R.string.player_error_message,
                errorString);

        return errStr;

    }
}
