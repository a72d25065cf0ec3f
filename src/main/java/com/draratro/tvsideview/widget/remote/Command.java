/*
 * Defines each remote command as an enum constant that bundles a URI token, an IRCC key name, a
 * press mode (HIT, ON or OFF) and an Android key code, and converts commands to and from intent
 * data URIs. The overloaded constructors all lead into the four-argument String form, which
 * defaults the mode to HIT; RUN_REMOTE gets a null IRCC name and a key code of 0. toUri puts the
 * token into a cmd query parameter, and parseFromStringUri reads that parameter back and scans
 * values() for a match, so tokens must stay unique for the round trip to work.
 */
package com.draratro.tvsideview.widget.remote;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.draratro.tvsideview.common.ircc.Key;
import com.draratro.tvsideview.wearcommon.Control;

import java.util.Arrays;
import java.util.List;

/**
 * アプリ内で利用するコマンドの定義
 */
public enum Command {
    MUTE("mute", Key.MUTING, Control.HIT, KeyEvent.KEYCODE_VOLUME_MUTE),
    VOL_UP_HIT("vol_up_hit", Key.VOLPLUS, Control.HIT, KeyEvent.KEYCODE_VOLUME_UP),
    VOL_DOWN_HIT("vol_down_hit", Key.VOLMINUS, Control.HIT, KeyEvent.KEYCODE_VOLUME_DOWN),
    VOL_UP_ON("vol_up_on", Key.VOLPLUS, Control.ON, KeyEvent.KEYCODE_VOLUME_UP),
    VOL_DOWN_ON("vol_down_on", Key.VOLMINUS, Control.ON, KeyEvent.KEYCODE_VOLUME_DOWN),
    VOL_UP_OFF("vol_up_off", Key.VOLPLUS, Control.OFF, KeyEvent.KEYCODE_VOLUME_UP),
    VOL_DOWN_OFF("vol_down_off", Key.VOLMINUS, Control.OFF, KeyEvent.KEYCODE_VOLUME_DOWN),
    /**
     * Channel commands pass the IRCC name as a plain string instead of a Key constant, so they use
     * the String constructors.
     */
    PRG_UP_HIT("prg_up_hit", "ChannelUp", KeyEvent.KEYCODE_CHANNEL_UP),
    PRG_DOWN_HIT("prg_down_hit", "ChannelDown", KeyEvent.KEYCODE_CHANNEL_DOWN),
    PRG_UP_ON("prg_up_on", "ChannelUp", Control.ON, KeyEvent.KEYCODE_CHANNEL_UP),
    PRG_DOWN_ON("prg_down_on", "ChannelDown", Control.ON, KeyEvent.KEYCODE_CHANNEL_DOWN),
    PRG_UP_OFF("prg_up_off", "ChannelUp", Control.OFF, KeyEvent.KEYCODE_CHANNEL_UP),
    PRG_DOWN_OFF("prg_down_off", "ChannelDown", Control.OFF, KeyEvent.KEYCODE_CHANNEL_DOWN),
    PLAY("play", Key.PLAY, KeyEvent.KEYCODE_MEDIA_PLAY),
    STOP("stop", Key.STOP, KeyEvent.KEYCODE_MEDIA_STOP),
    PAUSE("pause", Key.PAUSE, KeyEvent.KEYCODE_MEDIA_PAUSE),
    INPUT("input", "Input", KeyEvent.KEYCODE_TV_INPUT),

    /**
     * Both power entries send KEYCODE_POWER but carry different IRCC names, and the caller decides
     * which one to use.
     */
    POWER("power", "PowerOff", KeyEvent.KEYCODE_POWER),
    POWER_BRAVIA2015_OR_LATER("powerBravia2015OrLater", "TvPower", KeyEvent.KEYCODE_POWER),

    /**
     * RUN_REMOTE has no IRCC name and a key code of 0, and it is the only entry in
     * specialCommands.
     */
    RUN_REMOTE("run_remote"),;

    public final String cmd;
    public final String irccCommand;
    public final int rdisCommand;
    public final Control control;

    private Command(final String cmd) {
        // The cast picks the String overload, because a bare null would match both the Key and the
        // String four-argument constructors.
        this(cmd, (String) null, Control.HIT, 0);
    }

    private Command(final String cmd, final String data, final int rdis) {
        this(cmd, data, Control.HIT, rdis);
    }

    private Command(final String cmd, final Key key, final int rdis) {
        this(cmd, key, Control.HIT, rdis);
    }

    private Command(final String cmd, final Key key, final Control control, final int rdis) {
        // A null key gives a null IRCC name, and a null control falls back to HIT.
        this(cmd, key != null ? key.getName() : null, control == null ? Control.HIT : control, rdis);
    }

    private Command(final String cmd, final String irccCommand, final Control control, final int rdisCommand) {
        this.cmd = cmd;
        this.irccCommand = irccCommand;
        this.rdisCommand = rdisCommand;
        this.control = control;
    }

    public String getCommand() {
        return cmd;
    }

    public Control getControl() {
        return control;
    }

    public String getIrccCommand() {
        return irccCommand;
    }

    public int getRdisCommand() {
        return rdisCommand;
    }

    public static final String SCHEME = "tvsremote";
    public static final String AUTHORITY = "remote";
    public static final String COMMAND_PARAM = "cmd";

    /**
     * このコマンドが特殊なコマンドか。
     *
     * @see #specialCommands
     */
    public boolean isSpecial() {
        return specialCommands.contains(this);
    }

    public Command set(final Intent intent) {
        // Replaces any data URI already on the intent and returns this so the call can be chained.
        intent.setData(toUri());
        return this;
    }

    /**
     * Enum constants are set up before other static fields, so RUN_REMOTE is already non-null when
     * this list is built.
     */
    public static final List<Command> specialCommands = Arrays.asList(RUN_REMOTE);

    public String toStringUri() {
        return toUri().toString();
    }

    public Uri toUri() {
        return new Uri.Builder().scheme(SCHEME).authority(AUTHORITY).appendQueryParameter(COMMAND_PARAM, getCommand()).build();
    }

    public static Command parseFromIntent(final Intent intent) {
        return parseFromStringUri(intent.getDataString());
    }

    public static Command parseFromStringUri(final String uriString) {
        // A URI with no cmd parameter gives a null token, and equals is called on the constant's
        // token, so a null token just fails to match.
        final String command = Uri.parse(uriString).getQueryParameter(COMMAND_PARAM);
        for (final Command c : Command.values()) {
            if (c.getCommand().equals(command)) {
                return c;
            }
        }
        // An unknown or missing token ends here, so callers must check for null.
        return null;
    }
}
