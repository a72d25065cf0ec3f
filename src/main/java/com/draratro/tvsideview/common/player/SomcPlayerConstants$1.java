/*
 * Builds a HashMap that, on construction, maps each of the two DtcpPlayer values TVSPlayer and
 * SOMCPlayer to a fixed identifier string.
 */
package com.draratro.tvsideview.common.player;

import java.util.HashMap;

final class SomcPlayerConstants$1 extends HashMap<DtcpPlayer, String>
{
    private static final long serialVersionUID = -5480876823390403134L;

    SomcPlayerConstants$1()
    {
        put(DtcpPlayer.TVSPlayer, "com.draratro.tvsideview.dtcpplayer");
        put(DtcpPlayer.SOMCPlayer, "com.velnenor.dtcp.RemoteAccessRegister");
    }
}
