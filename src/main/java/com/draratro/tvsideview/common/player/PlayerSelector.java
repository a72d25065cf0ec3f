/*
 * Picks which DTCP player to use for a registered remote device by checking the players recorded
 * for it in the application's RemoteClientManager. A lazily created shared instance holds the
 * selected player; findTvsPlayer also requires that selection, while findAvailablePlayer looks
 * only at the device record. Both return TVSPlayer or throw NoPlayerAvailableException.
 */
package com.draratro.tvsideview.common.player;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.connection.RemoteClientManager;

import java.util.Objects;
import java.util.Set;

public class PlayerSelector
{
    public static final String TAG = PlayerSelector.class.getSimpleName();

    public static PlayerSelector instance;

    /**
     * Starts null, so findTvsPlayer throws until resetToDefault or another assignment sets
     * TVSPlayer.
     */
    public DtcpPlayer selectedPlayer = null;

    public static PlayerSelector getInstance()
    {
        if (instance == null)
        {
            instance = new PlayerSelector();
        }
        return instance;
    }

    /**
     * The context must itself be the TvSideViewApplication instance, since it is cast directly;
     * findAvailablePlayer instead casts its application context.
     */
    public DtcpPlayer findTvsPlayer(String ip,
                                    Context context) throws NoPlayerAvailableException
    {

        RemoteClientManager remoteClientManager = ((TvSideViewApplication)context).getRemoteClientManager();

        if (remoteClientManager.isRegistered(ip))
        {
            Set<DtcpPlayer> supportedPlayers = remoteClientManager.getRecord(ip).getDtcpPlayers();

            if (DtcpPlayer.TVSPlayer == selectedPlayer
                    && supportedPlayers.contains(DtcpPlayer.TVSPlayer))
            {
                return DtcpPlayer.TVSPlayer;
            }
        }

        throw new NoPlayerAvailableException();
    }

    public DtcpPlayer findAvailablePlayer(Context context, String uuid) throws NoPlayerAvailableException
    {
        RemoteClientManager remoteClientManager = ((TvSideViewApplication)context.getApplicationContext()).getRemoteClientManager();

        if (remoteClientManager.isRegistered(uuid))
        {
            Set<DtcpPlayer> supportedPlayers = remoteClientManager.getRecord(uuid).getDtcpPlayers();

            // each player's availability is evaluated but not used
            for (DtcpPlayer player : DtcpPlayer.values())
            {
                Objects.toString(player);
                supportedPlayers.contains(player);
            }

            // Only TVSPlayer can be returned; a record listing just SOMCPlayer or Undefined leads
            // to the exception.
            if (supportedPlayers.contains(DtcpPlayer.TVSPlayer))
            {
                return DtcpPlayer.TVSPlayer;
            }

        }

        throw new NoPlayerAvailableException();
    }

    public void resetToDefault()
    {
        selectedPlayer = DtcpPlayer.TVSPlayer;
    }

    public static class NoPlayerAvailableException extends Exception
    {
        private static final long serialVersionUID = 5622645242908841356L;
    }
}
