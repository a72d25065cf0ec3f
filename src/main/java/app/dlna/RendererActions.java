/*
 * Extends a DLNA server record read from a Cursor with the renderer's capabilities. While the
 * record is being built, readActions asks the cursor three times through Cursor.respond with a
 * request Bundle. It fetches transport action names, then rendering-control action names, then a
 * ProtocolInfo parcelable. It stores the results as boolean flags and a protocolInfo field. The
 * can* methods then only read those flags, and canMute, canVolume and canControl combine them.
 */
package app.dlna;

import android.database.Cursor;
import android.os.Bundle;

import app.dlna.db.DlnaServerRecord;

import com.draratro.huey.dlna.ProtocolInfo;
import com.draratro.huey.dlna.UpnpServiceCp;

public class RendererActions extends DlnaServerRecord {
    public static final String TAG = "c";
    // ----- All Action
    public static final String ACTION_STOP = "Stop";
    public static final String ACTION_PLAY = "Play";
    public static final String ACTION_PAUSE = "Pause";
    public static final String ACTION_SEEK = "Seek";
    public static final String ACTION_NEXT = "Next";
    public static final String ACTION_PREVIOUS = "Previous";
    public static final String ACTION_GET_MUTE = "GetMute";
    public static final String ACTION_SET_MUTE = "SetMute";
    public static final String ACTION_GET_VOLUME = "GetVolume";
    public static final String ACTION_SET_VOLUME = "SetVolume";

    /**
     * Each flag starts false and is only ever set to true by readActions. A renderer that reports
     * nothing keeps every capability false.
     */
    public boolean supportsStop = false;
    public boolean supportsPlay = false;
    public boolean supportsPause = false;

    public boolean supportsSeek = false;
    public boolean supportsNext = false;
    public boolean supportsPrevious = false;

    public boolean supportsGetMute = false;
    public boolean supportsSetMute = false;
    public boolean supportsGetVolume = false;
    public boolean supportsSetVolume = false;

    /**
     * Holds null until readActions runs. It stays null if the response has no protocol-info
     * parcelable.
     */
    public ProtocolInfo protocolInfo = null;

    public ProtocolInfo getProtocolInfo() {
        return protocolInfo;
    }

    /**
     * The superclass fills the record from the cursor first. The value from getUdn is then passed
     * to readActions as the object id.
     */
    public RendererActions(Cursor cursor) {
        super(cursor);

        String objectId = getUdn();
        readActions(cursor, objectId);
    }

    public final void readActions(Cursor cursor, String objectId) {
        // Service type 2: transport actions
        Bundle params = new Bundle();
        params.putInt(UpnpServiceCp.RESPOND_GET_ACTIONS, 2);
        Bundle result = cursor.respond(params);
        // The class loader is set before the string array is read out of the returned Bundle.
        result.setClassLoader(String.class.getClassLoader());
        String[] actions = result.getStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS);
        // A null array leaves every transport flag false. Example: names {"play", "STOP", "Foo"}
        // set supportsPlay and supportsStop, and "Foo" matches nothing.
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].equalsIgnoreCase(ACTION_STOP)) {
                    supportsStop = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_PLAY)) {
                    supportsPlay = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_PAUSE)) {
                    supportsPause = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_SEEK)) {
                    supportsSeek = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_NEXT)) {
                    supportsNext = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_PREVIOUS)) {
                    supportsPrevious = true;
                }
            }
        }

        // Service type 3: rendering control actions
        params.putInt(UpnpServiceCp.RESPOND_GET_ACTIONS, 3);
        result = cursor.respond(params);
        result.setClassLoader(String.class.getClassLoader());
        actions = result.getStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS);
        // As above, a null array leaves all four mute and volume flags false. A repeated name just
        // sets the same flag again.
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                if (actions[i].equalsIgnoreCase(ACTION_GET_MUTE)) {
                    supportsGetMute = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_SET_MUTE)) {
                    supportsSetMute = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_GET_VOLUME)) {
                    supportsGetVolume = true;
                } else if (actions[i].equalsIgnoreCase(ACTION_SET_VOLUME)) {
                    supportsSetVolume = true;
                }
            }
        }

        // A new Bundle is used, so this request carries only the protocol-info key and not the
        // leftover action key set to 3.
        params = new Bundle();
        params.putInt(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO, 1);
        result = cursor.respond(params);
        // The ProtocolInfo class loader is needed so the parcelable can be rebuilt from the
        // Bundle.
        result.setClassLoader(ProtocolInfo.class.getClassLoader());
        protocolInfo = result.getParcelable(UpnpServiceCp.RESPOND_GET_PROTOCOL_INFO);
    }

    public boolean canStop() {
        return supportsStop;
    }

    public boolean canPlay() {
        return supportsPlay;
    }

    public boolean canPause() {
        return supportsPause;
    }

    public boolean canSeek() {
        return supportsSeek;
    }

    public boolean canNext() {
        return supportsNext;
    }

    public boolean canPrevious() {
        return supportsPrevious;
    }

    public boolean canGetMute() {
        return supportsGetMute;
    }

    public boolean canSetMute() {
        return supportsSetMute;
    }

    public boolean canGetVolume() {
        return supportsGetVolume;
    }

    public boolean canSetVolume() {
        return supportsSetVolume;
    }

    /**
     * True if either mute action is reported. For example, a renderer with only SetMute still
     * counts as mute-capable.
     */
    public boolean canMute() {
        return (supportsGetMute || supportsSetMute);
    }

    public boolean canVolume() {
        return (supportsGetVolume || supportsSetVolume);
    }

    /**
     * True when at least one of the four rendering-control flags is set. Transport actions such as
     * Play do not count.
     */
    public boolean canControl() {
        return canVolume() || canMute();
    }
}
