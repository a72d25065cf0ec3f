/*
 * Lets UI code play, pause, stop, seek and change volume or mute on a renderer picked by its UDN,
 * through a player session taken from the application. Most control methods lazily call connect
 * when the cached player or rc is null, then call the player and turn an IllegalStateException or
 * IOException into onError. onError passes the error to the registered PlaybackListener, resets
 * the session and clears the cached player and rc, so the next control call connects again. Player
 * change and completion callbacks are forwarded to the listener as onStop and onCompletion.
 */
package com.draratro.tvsideview.functions.dmcminiremote.player;

import android.content.Context;
import android.text.TextUtils;

import com.draratro.huey.dlna.DlnaDmcPlayer;
import com.draratro.huey.dlna.DlnaDmcRc;
import com.draratro.huey.dlna.PositionInfo;
import com.draratro.huey.dlna.TransportInfo;
import com.draratro.tvsideview.TvSideView;

import java.io.IOException;
import java.util.Map;

public class DmrPlaybackController implements DlnaDmcPlayer.OnChangeListener, DlnaDmcPlayer.OnCompletionListener, DlnaDmcPlayer.OnErrorListener {

    public static final String TAG = "a";
    public static final String MASTER_CHANNEL = "Master";
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;
    /**
     * Used as what in every onError call made from this class; ERROR_STATE or ERROR_IO goes in
     * extra to tell an IllegalStateException from an IOException in seekTo.
     */
    public static final int ERROR_GENERIC = -10000;
    public static final int ERROR_STATE = -10001;
    public static final int ERROR_IO = -10002;

    public interface PlaybackListener {

        void onError(TransportInfo transport, int what, int extra);

        void onCompletion();

        void onStop();
    }

    public static final String DMR_UDN_KEY = "dmr_udn";

    public final Context context;

    public PlaybackListener listener;
    public DlnaDmcPlayer player = null;
    public DlnaDmcRc rc;

    /**
     * Taken from the application in the constructor; connect, disconnect and getCurrentDeviceUdn
     * all go through it.
     */
    public final DmrPlayerController session;

    public DmrPlaybackController(Context context) {
        this.context = context;
        // The application context must be a TvSideView, or the cast throws ClassCastException.
        this.session = ((TvSideView) context.getApplicationContext()).getDmcPlayerController();
    }

    public boolean connect(String udn) {

        boolean result = false;
        if (!TextUtils.isEmpty(udn)) {
            // If the session already has this UDN selected and is ready, the existing player is
            // reused and selectDevice is skipped by short-circuit; otherwise selectDevice must
            // succeed, or connect returns false and leaves player and rc as they were.
            if ((!TextUtils.isEmpty(this.getCurrentDeviceUdn()) && this.getCurrentDeviceUdn().equals(udn) && this.session.isReady()) || this.session.selectDevice(udn)) {
                this.player = this.session.getPlayer();
                this.rc = this.session.getRemoteControl();

                // Registering this object again on each connect routes the player's change,
                // completion and error events to this class's callbacks.
                this.player.setOnChangeListener(this);
                this.player.setOnCompletionListener(this);
                this.player.setOnErrorListener(this);
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the renderer's relative time in milliseconds, or -1 if it cannot connect, has no
     * position info, gets an empty or unparsable time, or hits a state error.
     */
    public int getPosition() {
        int nPos = -1;
        if (this.player == null) {
            String uuid = this.getCurrentDeviceUdn();
            // connect also rejects an empty UDN, so both null and empty end here with -1.
            if (uuid == null || !this.connect(uuid)) {
                return nPos;
            }
        }
        try {
            PositionInfo info = this.player.getCurrentPosition();
            if (info != null) {
                String time = info.getRelTime();

                if (!TextUtils.isEmpty(time)) {
                    nPos = this.parseTimeToMillis(time);
                }
            }
            return nPos;
        } catch (IllegalStateException e) {
            // After this the player and rc are null, so a later call tries to connect again.
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return nPos;
        }
    }

    public int getDuration() {
        int nDuration = -1;
        if (this.player == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return nDuration;
            }
        }
        try {
            nDuration = this.player.getDuration();
            return nDuration;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return nDuration;
        }
    }

    /**
     * Also reconnects when only rc is missing, because rc is used below.
     */
    public int getMute() {
        int nMute = -1;
        if (this.player == null || this.rc == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return nMute;
            }
        }
        try {
            // While the player is not playing, the renderer is not asked and 0 is returned.
            if (this.player.isPlaying()) {
                nMute = this.rc.getMute(MASTER_CHANNEL);
            } else {
                // ミュートは存在しない
                nMute = 0;
            }
            return nMute;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return nMute;
        }
    }

    public String getCurrentDeviceUdn() {
        String udn = null;
        if (this.session != null) {
            udn = this.session.getSelectedUdn();
        }
        return udn;
    }

    /**
     * Unlike the other getters this never connects; it returns -1 until connect has set rc.
     */
    public int getVolume() {
        int nVol = -1;
        if (this.rc != null) {
            nVol = this.rc.getVolume(MASTER_CHANNEL);
        }
        return nVol;
    }

    /**
     * Only checks the cached player, not whether the session is still ready.
     */
    public boolean isReady() {
        return this.player == null ? false : true;
    }

    public boolean pause() {
        boolean result = false;
        if (this.player == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return result;
            }
        }
        try {
            this.player.pause();
            result = true;

            return result;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return result;
        }
    }

    public boolean play() {
        boolean result = false;
        if (this.player == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return result;
            }
        }
        try {
            this.player.start();
            result = true;

            return result;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return result;
        }
    }

    public void disconnect() {
        this.session.resetSession();
    }

    public boolean seek(int seekTimeMillis) {
        boolean result = false;
        if (this.player == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return result;
            }
        }
        try {
            this.player.seekTo(seekTimeMillis);
            result = true;
            return result;
        } catch (IOException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_IO);
            return result;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return result;
        }
    }

    /**
     * Needs player set by connect or an earlier lazy connect, since this method does not connect
     * itself; returns true only when the player returns 0.
     */
    public boolean setDataSource(Map<String, String> headers, String uri) {

        int iRet = this.player.setDataSource(this.context, headers, uri);
        if (iRet == 0) {
            return true;
        } else {
            DlnaDmcPlayer.getLastError();
            DlnaDmcPlayer.getLastErrorMsg();
            return false;
        }
    }

    public boolean setMute(boolean mute) {
        boolean result = false;
        if (this.player == null || this.rc == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return result;
            }
        }
        try {
            // Returns false without calling rc while the player is not playing; when playing, true
            // only if the renderer returns 0.
            if (this.player.isPlaying() && this.rc.setMute(MASTER_CHANNEL, mute) == 0) {
                // player状態もしくはR/R処理結果を確認
                result = true;
            }
            return result;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return result;
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean setVolume(int percentage) {
        boolean result = false;
        if (this.player == null || this.rc == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return result;
            }
        }
        try {
            if (this.player.isPlaying() && this.rc.setVolume(MASTER_CHANNEL, percentage) == 0) {
                // player状態もしくはR/R処理結果を確認
                result = true;
            }
            return result;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return result;
        }
    }

    //
    // DlnaDmcPlayer.OnChangeListener
    //
    @Override
    public void onChange(DlnaDmcPlayer dlnaDmcPlayer) {
        // Reading the field once makes the null check and the call use the same listener.
        PlaybackListener listener = this.listener;
        if (listener != null) {
            // Any change event from the player is reported to the listener as a stop.
            listener.onStop();
        }

    }

    //
    // DlnaDmcPlayer.OnCompletionListener
    //
    @Override
    public void onCompletion(DlnaDmcPlayer dlnaDmcPlayer) {
        PlaybackListener listener = this.listener;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    //
    // DlnaDmcPlayer.OnErrorListener
    //
    @Override
    public void onError(DlnaDmcPlayer dlnaDmcPlayer, int what, int extra) {

        if (dlnaDmcPlayer != null) {
            DlnaDmcPlayer.getLastError();
            DlnaDmcPlayer.getLastErrorMsg();
        }
        PlaybackListener listener = this.listener;
        if (listener != null) {
            // Transport info is read from the player when there is one, so the listener can see
            // the renderer's state at the time of the error.
            if (dlnaDmcPlayer != null) {
                listener.onError(dlnaDmcPlayer.getTransportInfo(), what, extra);
            } else {
                listener.onError(null, what, extra);
            }
        }
        // Resetting the session and dropping player and rc makes the next control call go through
        // connect again.
        if (this.session != null) {
            this.disconnect();
            this.player = null;
            this.rc = null;
        }
    }

    public boolean stop() {
        boolean result = false;
        if (this.player == null) {
            String uuid = this.getCurrentDeviceUdn();
            if (uuid == null || !this.connect(uuid)) {
                return result;
            }
        }
        try {
            // stop is sent only while playing, and the method returns true when the player was
            // already idle too.
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            result = true;
            return result;
        } catch (IllegalStateException e) {
            this.onError(this.player, ERROR_GENERIC, ERROR_STATE);
            return result;
        }
    }

    // Parses "H:MM:SS[.mmm]" into milliseconds; -1 if malformed
    public final int parseTimeToMillis(String relTimeString) {
        // For example, "1:02:03.5" gives 1*3600 + 2*60 + 3 = 3723 seconds plus 500 ms, so 3723500;
        // tokens after the third colon-separated field are ignored.
        int result = -1;
        try {
            String[] tokens = relTimeString.split(":");
            if (tokens.length >= 3) {
                int hours = Integer.parseInt(tokens[0]);
                int minutes = Integer.parseInt(tokens[1]);
                tokens = tokens[2].split("\\.");
                int seconds = Integer.parseInt(tokens[0]);
                long millis = hours * 3600 + minutes * 60 + seconds;
                int milli = 0;
                if (tokens.length > 1) {
                    // Right-padding with zeros and keeping three digits turns the fraction into
                    // milliseconds: "5" becomes 500, "05" becomes 50, and "12345" becomes 123.
                    milli = Integer.parseInt((tokens[1] + "00").substring(0, 3));
                }
                millis = millis * 1000 + milli;
                result = (int) millis;
            }
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
