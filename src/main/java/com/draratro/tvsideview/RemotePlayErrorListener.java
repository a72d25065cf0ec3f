package com.draratro.tvsideview;

/**
 * Receives the error codes that remote playback reports: result code, command type, sub-command
 * type and the SIM-side code.
 */
public interface RemotePlayErrorListener {

    void onRemotePlayError(int ertRc, int ertCmdtyp, int ertSubcmdtyp, int ertSim);
}
