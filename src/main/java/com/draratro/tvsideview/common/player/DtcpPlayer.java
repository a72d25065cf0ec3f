package com.draratro.tvsideview.common.player;

/**
 * Descriptor for the DTCP-IP player used when retrieving content with DTCP-IP.<br>
 * Currently either the TVSPlayer or the SOMCPlayer.<br>
 */
public enum DtcpPlayer
{
    Undefined("UNDEFINED"),
    TVSPlayer("TvsPlayer"),
    @Deprecated
    SOMCPlayer("SomcPlayer");

    private final String mPlayerName;

    private DtcpPlayer(String s) {
        this.mPlayerName = s;
    }

    public static DtcpPlayer[] getPlayers() {
        return new DtcpPlayer[]{Undefined, TVSPlayer, SOMCPlayer};
    }

    /**
     * Compares the stored name exactly, so case matters; a null or unknown name returns Undefined
     * instead of throwing.
     */
    public static DtcpPlayer getPlayer(String s) {
        for (DtcpPlayer player : DtcpPlayer.values()) {
            if (player.mPlayerName.equals(s)) {
                return player;
            }
        }

        return DtcpPlayer.Undefined;
    }

    public String getPlayerName() {
        return mPlayerName;
    }
}
