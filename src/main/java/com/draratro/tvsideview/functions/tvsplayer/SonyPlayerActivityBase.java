package com.draratro.tvsideview.functions.tvsplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManager.DisplayListener;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.text.util.Linkify.TransformFilter;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.draratro.avbase.player.AvCorePlayerView;
import com.draratro.avbase.player.PlayerInfo;
import com.draratro.csx.meta.StringUtil;
import com.draratro.tvsideview.BaseActivity;
import com.draratro.tvsideview.R;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.Operation.Type;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.remoteaccess.ConnectionType;
import com.draratro.tvsideview.common.util.DeviceCapabilities;
import com.draratro.tvsideview.dtcpplayer.PlayerStatus;
import com.draratro.tvsideview.dtcpplayer.ResolutionType;
import com.draratro.tvsideview.dtcpplayer.TvsPlayerConstants.PlayerOperationType;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorConstants.PlayerPluginErrorType;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorInfo;
import com.draratro.tvsideview.dtcpplayer.error.PlayerPluginErrorMessages;
import com.draratro.tvsideview.dtcpplayer.util.BrowseMetadataInfo;
import com.draratro.tvsideview.functions.help.HelpLinkAddress;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager;
import com.draratro.tvsideview.tvsplayer.DeweyInitializeManager.DeweyInitializeStatus;
import com.draratro.util.ThreadPoolExecutorWrapper;

import app.activitylog.ActionLogScheduler;
import app.activitylog.ActionLogTask;
import app.adb.AdbUtil;
import app.drawing.TextPaints;
import app.content2.StorageDirectories;
import app.media2.ProtectedVideoDb;
import app.player.AudioChannelPreference;
import app.player.PlayerUtils;
import app.player.ScreenOrientationController;
import app.player.SubtitleModePrefs;
import broadcast.BroadcastInfoBuilder;
import browse.RecordItem;
import upnp.didl.DlnaAdditionalInfo;
import upnp.didl.ItemResource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses supply the session flag, the record and device lookups, the operation types for
 * action logs, the connection type and the prepare, pause and resume hooks. The class implements
 * the four player listener interfaces itself, and onCreate registers this instance with the player
 * for all of them.
 */
public abstract class SonyPlayerActivityBase extends BaseActivity
        implements AvCorePlayerView.OnPreparedListener, AvCorePlayerView.OnErrorListener,
        AvCorePlayerView.OnCompletionListener, AvCorePlayerView.OnInfoListener {
    public static final String LOG_TAG = "SonyPlayerActivityBase";
    /**
     * What code of uiHandler messages. Handling it hides the controls through toggleSystemUi
     * unless controlsHidden is already true. Every place that sends it checks hasMessages first,
     * so at most one is queued.
     */
    public static final int MSG_HIDE_CONTROLS = 100;
    public static final int HIDE_DELAY_MS = 5000;
    /**
     * Positions in the audio pulldown. Position 0 asks the player for dual-mono mode 1 and
     * position 1 asks for mode 2.
     */
    public static final int DUAL_MONO_MAIN = 0;
    public static final int DUAL_MONO_SUB = 1;
    /**
     * Subtitle modes passed to the player and kept in subtitleMode. The caption listener maps
     * spinner position 1 to ON, position 2 to EXTRA and any other position to OFF.
     */
    public static final int SUBTITLE_OFF = 0;
    public static final int SUBTITLE_ON = 1;
    public static final int SUBTITLE_EXTRA = 2;

    /**
     * Recording data read by createLocalSource. While it is null, that method returns null.
     */
    public BroadcastInfoBuilder recordingInfo;
    /**
     * Supplies the object type that getSourceCode maps and the chapter info for both stream
     * builders. Both builders post the 3000/4000 error dialog while it is null.
     */
    public RecordItem serviceInfo;
    /**
     * Its info holds the resource list that selectedIndex indexes into, and both builders and
     * setSelectedIndex read that list.
     */
    public BrowseMetadataInfo browseInfo;
    /**
     * setSelectedIndex stores -1 for any index that does not fit the resource list. The builders
     * treat null, a negative value or an out-of-range value as the 3000/4000 error.
     */
    public Integer selectedIndex;
    /**
     * Passed to playbackLogger.start together with the current player position.
     */
    public ResolutionType resolutionType;
    /**
     * Converted with Type.getType when an error is logged. When that gives null, showErrorDialog
     * derives a type from the host activity class and isRemote.
     */
    public int playbackType;
    /**
     * Format argument for the streaming_cannot_play_title message in showErrorDialog.
     */
    public String contentTitle;

    /**
     * Passed to the playbackUtil lookups that pick error message ids. onCreate sets it to false.
     */
    public boolean isLocalMode;
    /**
     * Set once in onCreate from isRemoteSession. It selects the remote flags in the stream
     * builders, the help URL and log type for errors, and the stop-and-restart error in onStart.
     */
    public boolean isRemote;
    /**
     * Combined with isRemote in the builders. Dual output on a remote session gives audio kind 3,
     * dual output alone gives kind or source kind 2, and only a remote session without dual output
     * reads the bitrate from the RA port string.
     */
    public boolean isDualOutput;
    /**
     * Set in onCreate from the intent's "service_id" extra through PlayerUtils.isDtcpProfile.
     */
    public boolean hasServiceId;
    public ConnectionType connectionType;

    /**
     * onCreate sets it to this activity. showErrorDialog tests its runtime class to pick the log
     * type and the help URL.
     */
    public FragmentActivity hostActivity;
    /**
     * The insets listener skips it while it is null. The fade calls in toggleSystemUi and
     * systemUiVisibilityListener expect it to be set.
     */
    public BasePlayerFragment controlsListener;
    /**
     * Only one error dialog is shown at a time, because showErrorDialog returns early while this
     * one is still showing.
     */
    public AlertDialog errorDialog;
    public AvCorePlayerView player;
    /**
     * onPrepared sets it to Prepared and stopPlayerThen sets it back to Idle. Audio mode changes
     * and channel queries only reach the player when PlayerStatus.canOperation accepts it for
     * AUDIO.
     */
    public PlayerStatus playerStatus;
    /**
     * Holds the status the player had just before stopPlayerThen reset it. onCreate sets it to
     * null.
     */
    public PlayerStatus previousPlayerStatus;
    /**
     * Created in onCreate, which restores the saved orientation only when rotation is allowed. The
     * options item uses it to open either the orientation dialog or the settings dialog.
     */
    public ScreenOrientationController dtcpHelper;
    public PlayerUtils playbackUtil;

    public AudioManager audioManager;
    /**
     * start is called from startPlaybackLog and stop from onPlaybackPaused, each with an operation
     * type id and the player position.
     */
    public ActionLogScheduler playbackLogger;
    /**
     * onCreate assigns the activity itself, not the application context.
     */
    public Context appContext;

    /**
     * Receives the system UI visibility flags and the listener that mirrors them into
     * controlsHidden and the action bar.
     */
    public RelativeLayout rootLayout;
    /**
     * Hosts the player view. updatePlayerPadding pads it to fit insets and to pillarbox wide
     * screens.
     */
    public RelativeLayout contentLayout;
    /**
     * Progress overlay that showProgress shows and hideProgress hides. isControlsShown reports its
     * visibility, not the toolbar's.
     */
    public View controlBar;
    public TextView titleText;
    public Toolbar toolbar;
    public ActionBar actionBar;

    public Spinner audioSpinner;
    public View audioToggleView;
    /**
     * Last audio spinner position that was accepted. The listener moves the spinner back to it
     * when a change is refused while the overlay is visible.
     */
    public int audioSelection;
    /**
     * Dual-mono mode last applied or loaded from AudioChannelPreference in onCreate. The spinner
     * uses 1 for main and 2 for sub, and 0 also passes isValidAudioMode.
     */
    public int audioMode = 1;
    public AudioChannelPreference audioSettings;

    public Spinner captionSpinner;
    public View captionToggleView;
    /**
     * Last caption spinner position that was accepted. It is restored the same way as
     * audioSelection.
     */
    public int captionSelection;
    /**
     * Mode last applied successfully through changeSubtitle, or loaded from SubtitleModePrefs in
     * onCreate. It is re-applied once playback starts.
     */
    public int subtitleMode = 0;
    public SubtitleModePrefs subtitleSettings;

    /**
     * onStop sets it and onStart clears it after the remote-session check has read it.
     */
    public boolean stoppedFlag;
    /**
     * onCompletion sets it when playback ends while the activity is in multi-window mode and in
     * the background. The next onResume then finishes the activity.
     */
    public boolean finishPending;
    /**
     * True only from onPause until the next onResume, onStart, onStop or onDestroy.
     */
    public boolean inBackground;
    /**
     * Whether the toolbar and controls are faded out. In full-screen mode
     * systemUiVisibilityListener sets it, not toggleSystemUi.
     */
    public boolean controlsHidden;
    /**
     * Makes onWindowFocusChanged apply the fixed system UI flags only on the first focus change.
     */
    public boolean systemUiSet = false;
    /**
     * False until changeSubtitle succeeds once after a (re)start, so that first success is logged
     * as a subtitle start and later ones as changes. stopPlayerThen resets it.
     */
    public boolean isSubtitleLogged = false;
    /**
     * Once true, onStart and checkAndStartPlay stop before any start, and finish reports the
     * cancelled result.
     */
    public boolean errorShown;
    /**
     * When true, no auto-hide message is queued when the controls become visible.
     */
    public boolean autoHideDisabled;
    /**
     * The initializer is overridden in onCreate with false, and onStop sets it back to true. While
     * it is false, onStart requests audio focus. While it is true, checkAndStartPlay re-checks
     * secondary displays.
     */
    public boolean hasStopped = true;
    /**
     * When true, prepare errors with code 12 get no dialog. Every other code is still reported.
     */
    public boolean suppressPrepareError = false;
    /**
     * Set when back or home is pressed while the progress overlay is visible. The activity then
     * exits as soon as buffering ends instead of at once.
     */
    public boolean backPressed = false;
    /**
     * Set when the player already holds its auth and content: the next prepare only seeks to the
     * resume position and stays paused instead of playing and asking for audio focus.
     */
    public boolean needsAudioFocus = false;

    /**
     * Fallback values for the hidden Display type constants. loadDisplayTypes replaces them when
     * reflection can read the platform fields, and getDisplayType returns typeUnknown when it
     * cannot read a display's type.
     */
    public int typeUnknown = 0;
    public int typeHdmi = 2;
    public int typeWifi = 3;
    public int typeVirtual = 5;

    public DisplayManager displayManager;
    /**
     * Non-null only while registered, from onStart until unregisterDisplayListener runs in onStop.
     */
    public DisplayChangeListener displayListener;

    /**
     * Read once in onCreate into isRemote.
     */
    public abstract boolean isRemoteSession();

    /**
     * Always hides the overlay on the UI thread and unlocks both spinners, so the pulldowns work
     * again after any progress phase.
     */
    public void hideProgress() {
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        SonyPlayerActivityBase.this.controlBar.setVisibility(View.GONE);
                        SonyPlayerActivityBase.this.setControlsLocked(false);
                    }
                }
        );
    }

    /**
     * Needs the toolbar views from the content layout and an existing player, because the final
     * updateAudioMenu call can query the player. onCreate calls it after both are in place.
     */
    public final void setupToolbar() {
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayHomeAsUpEnabled(true);

        // Setup pulldown menu for audio settings
        ArrayAdapter<String> adapter = new AudioSpinnerAdapter(this, R.layout.sony_player_activity_base_layout3, R.id.sony_player_activity_base_id3);
        // The spinner and its toggle view live inside the toolbar, so they are looked up from it
        // rather than from the activity.
        this.audioSpinner = (Spinner) this.toolbar.findViewById(R.id.audio_spinner_86);
        audioSpinner.setAdapter(adapter);
        audioSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
                // Focusable doubles as a one-shot guard. While the spinner is not focusable, the
                // callback is treated as a selection made by code: its position is recorded and
                // the guard is released. setupToolbar and the revert branch below both clear
                // focusable before a selection that must not switch modes.
                if (!SonyPlayerActivityBase.this.audioSpinner.isFocusable()) {
                    SonyPlayerActivityBase.this.audioSpinner.setFocusable(true);
                    SonyPlayerActivityBase.this.audioSelection = pos;
                    return;
                }

                // Modes change only while the progress overlay is hidden. During start-up,
                // buffering or communicating, the else branch puts the previous position back.
                if (!SonyPlayerActivityBase.this.isControlsShown()) {
                    SonyPlayerActivityBase.this.audioSelection = pos;
                    Context context = SonyPlayerActivityBase.this.appContext;
                    final int currentAudioMode;
                    // With no player, the new position is still recorded but nothing is applied.
                    if (SonyPlayerActivityBase.this.player == null) {
                        return;
                    } else {
                        currentAudioMode = SonyPlayerActivityBase.this.player.getAudioDualMonoSelect();
                    }

                    int appliedMode;
                    // Uses the stored audioMode when the player reports a value outside 0 to 2.
                    // For example, if the player reports -1 and audioMode is 1, choosing MAIN
                    // starts no switch.
                    if (SonyPlayerActivityBase.this.isValidAudioMode(currentAudioMode)) {
                        appliedMode = currentAudioMode;
                    } else {
                        appliedMode = SonyPlayerActivityBase.this.audioMode;
                    }

                    if (pos == DUAL_MONO_MAIN) {
                        // switch to MAIN unless it is already selected.
                        if (appliedMode != 1) {
                            // The switch runs off the UI thread. On failure the spinner is moved
                            // back to the other entry on the UI thread. On success audioMode takes
                            // the new mode, and changeAudioDualMono has already saved it to
                            // preferences.
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!SonyPlayerActivityBase.this.changeAudioDualMono(1)) {
                                        SonyPlayerActivityBase.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                SonyPlayerActivityBase.this.audioSpinner.setSelection(DUAL_MONO_SUB);
                                            }
                                        });
                                    } else {
                                        SonyPlayerActivityBase.this.audioMode = 1;
                                    }
                                }
                            });
                            thread.start();
                        }
                    } else if (pos == DUAL_MONO_SUB && appliedMode != 2) {
                        // switch to SUB unless it is already selected.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!SonyPlayerActivityBase.this.changeAudioDualMono(2)) {
                                    SonyPlayerActivityBase.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SonyPlayerActivityBase.this.audioSpinner.setSelection(DUAL_MONO_MAIN);
                                        }
                                    });
                                } else {
                                    SonyPlayerActivityBase.this.audioMode = 2;
                                }
                            }
                        });
                        thread.start();
                    }
                } else {
                    // Clearing focusable first makes the callback fired by this setSelection stop
                    // at the guard above instead of switching modes again.
                    SonyPlayerActivityBase.this.audioSpinner.setFocusable(false);
                    SonyPlayerActivityBase.this.audioSpinner.setSelection(SonyPlayerActivityBase.this.audioSelection);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Starts unfocusable so that the spinner's first selection callback is only recorded and
        // does not send a mode change to the player.
        audioSpinner.setFocusable(false);

        audioToggleView = this.toolbar.findViewById(R.id.audio_toggle_view);
        // Lets the whole toggle area open the dropdown, not just the spinner itself.
        audioToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SonyPlayerActivityBase.this.audioSpinner.performClick();
            }
        });

        // Setup pulldown menu for caption settings
        adapter = new CaptionSpinnerAdapter(this, R.layout.sony_player_activity_base_layout3, R.id.sony_player_activity_base_id3);
        this.captionSpinner = (Spinner) this.toolbar.findViewById(R.id.caption_spinner);
        captionSpinner.setAdapter(adapter);
        captionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int pos, long id) {
                // Same one-shot focusable guard as the audio spinner.
                if (!SonyPlayerActivityBase.this.captionSpinner.isFocusable()) {
                    SonyPlayerActivityBase.this.captionSpinner.setFocusable(true);
                    SonyPlayerActivityBase.this.captionSelection = pos;
                    return;
                }

                if (!SonyPlayerActivityBase.this.isControlsShown()) {
                    SonyPlayerActivityBase.this.captionSelection = pos;
                    final int newSubtitleMode;
                    if (SonyPlayerActivityBase.this.player == null) {
                        return;
                    } else {
                        switch (pos) {
                            case SUBTITLE_ON:
                                newSubtitleMode = SUBTITLE_ON;
                                break;
                            case SUBTITLE_EXTRA:
                                newSubtitleMode = SUBTITLE_EXTRA;
                                break;
                            default:
                                newSubtitleMode = SUBTITLE_OFF;
                                break;
                        }
                        // Runs changeSubtitle on the UI thread, unlike the audio switch. When it
                        // fails, updateCaptionMenu selects the entry again from the unchanged
                        // subtitleMode. Choosing the mode already in effect does nothing.
                        if (newSubtitleMode != SonyPlayerActivityBase.this.subtitleMode) {
                            if (!SonyPlayerActivityBase.this.changeSubtitle(newSubtitleMode)) {
                                SonyPlayerActivityBase.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SonyPlayerActivityBase.this.updateCaptionMenu();
                                    }
                                });
                                return;
                            }
                            return;
                        }
                        return;
                    }
                }
                SonyPlayerActivityBase.this.captionSpinner.setFocusable(false);
                SonyPlayerActivityBase.this.captionSpinner.setSelection(SonyPlayerActivityBase.this.captionSelection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        captionSpinner.setFocusable(false);

        this.captionToggleView = this.toolbar.findViewById(R.id.caption_toggle_view);
        captionToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SonyPlayerActivityBase.this.captionSpinner.performClick();
            }
        });
        // getAudioChannels returns 0 unless the player status allows audio operations, and in that
        // case the audio toggle stays hidden until an info callback refreshes the menu.
        updateAudioMenu(SonyPlayerActivityBase.this.getAudioChannels());
    }

    /**
     * onStart calls it only while hasStopped is false, so focus is requested on the first start.
     * audioManager has to be assigned before muteSystemSound reads it.
     */
    public final void initAudioFocus() {
        this.audioManager = (AudioManager) getApplicationContext().getSystemService("audio");
        muteSystemSound();
        // Focus changes are delivered to audioFocusListener, which mutes, pauses or resumes
        // playback.
        this.audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public final void initDisplayManager() {
        this.displayManager = (DisplayManager) getSystemService("display");
    }

    /**
     * Each constant is read through reflection as a static int. If a field is missing or cannot be
     * read, the field keeps its default from the declaration.
     */
    public final void loadDisplayTypes() {
        // Read the hidden Display type constants by reflection.
        Field field = null;
        try {
            field = Display.class.getDeclaredField("TYPE_UNKNOWN");
        } catch (NoSuchFieldException e) {
            // ignored
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                this.typeUnknown = field.getInt(null);
            } catch (IllegalAccessException e2) {
                // ignored
            }
        }

        try {
            field = Display.class.getDeclaredField("TYPE_HDMI");
        } catch (NoSuchFieldException e3) {
            // ignored
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                this.typeHdmi = field.getInt(null);
            } catch (IllegalAccessException e4) {
                // ignored
            }
        }

        try {
            field = Display.class.getDeclaredField("TYPE_WIFI");
        } catch (NoSuchFieldException e5) {
            // ignored
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                this.typeWifi = field.getInt(null);
            } catch (IllegalAccessException e6) {
                // ignored
            }
        }

        try {
            field = Display.class.getDeclaredField("TYPE_VIRTUAL");
        } catch (NoSuchFieldException e7) {
            // ignored
        }
        if (field != null) {
            field.setAccessible(true);
            try {
                this.typeVirtual = field.getInt(null);
            } catch (IllegalAccessException e8) {
                // ignored
            }
        }
    }

    @Override
    public boolean isKeepScreenAllowed() {
        return true;
    }

    /**
     * Accepts exactly 0, 1 and 2. For example, 3 and -1 are rejected.
     */
    public final boolean isValidAudioMode(int audioMode) {
        return audioMode == 0 || audioMode == 1 || audioMode == 2;
    }

    /**
     * True only for an AV_CORE_PLAYER error in category 2000 whose detail code is in the list.
     * onError posts that category with the player's error code as the detail. For example,
     * (AV_CORE_PLAYER, 2000, 13) returns true and (AV_CORE_PLAYER, 2000, 14) returns false.
     */
    public final boolean needsSpecificHelpLink(PlayerPluginErrorType type, int errCode, int detailCode) {
        if (type != PlayerPluginErrorType.AV_CORE_PLAYER) {
            return false;
        }
        if (errCode != 2000) {
            return false;
        }
        List<Integer> largeFont = Arrays.asList(8, 12, 13, 18, 21, 35, 41, 42, 11, 43);
        if (!largeFont.contains(detailCode)) {
            return false;
        }
        return true;
    }

    /**
     * View.isShown also requires every ancestor to be visible. The result gates the spinner
     * listeners, the back key and the home button.
     */
    public boolean isControlsShown() {
        return this.controlBar.isShown();
    }

    /**
     * Called from audioFocusListener after focus is regained and the audio has been unmuted.
     */
    public abstract void resumeAfterFocus();

    /**
     * Called from audioFocusListener on both permanent and transient focus loss.
     */
    public abstract void pauseForFocusLoss();

    /**
     * onInfo calls it when buffering ends after back was pressed while the overlay was visible.
     */
    public void exitPlayer() {
        finish();
    }

    /**
     * The start is logged first. prepareContentAsync then runs on a new thread, off the UI thread.
     */
    public final void startPlayback() {
        startPlaybackLog();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                SonyPlayerActivityBase.this.prepareContentAsync();
            }
        });
        thread.start();
    }

    /**
     * true makes both spinners unclickable and disabled, and false turns both back on.
     * showProgress passes true and hideProgress passes false, so the pulldowns work only while the
     * overlay is hidden.
     */
    public void setControlsLocked(boolean isPrep) {
        boolean z = true;
        Spinner spinner = this.audioSpinner;
        boolean z2 = !isPrep;
        spinner.setClickable(z2);
        spinner = this.audioSpinner;
        if (isPrep) {
            z = false;
        }
        spinner.setEnabled(z);
        this.captionSpinner.setClickable(z2);
        spinner = this.captionSpinner;
        if (isPrep) {
            z = false;
        }
        spinner.setEnabled(z);
    }

    /**
     * Runs on the worker thread that startPlayback starts, not on the UI thread.
     */
    public abstract void prepareContentAsync();

    /**
     * The no-argument Handler binds to the calling thread's looper. onStart runs on the UI thread,
     * so display callbacks arrive there. A new listener is created on every start, and onStop
     * removes it.
     */
    public final void registerDisplayListener() {
        this.displayListener = new DisplayChangeListener();
        this.displayManager.registerDisplayListener(this.displayListener, new Handler());
    }

    /**
     * Restarts at once. See startPlaybackAfter.
     */
    public void onStartPlayback() {
        startPlaybackAfter(0);
    }

    /**
     * Shows the communicating overlay, stops and resets the player, and then after the delay hides
     * the overlay and runs checkAndStartPlay. For example, startPlaybackAfter(1000) restarts about
     * one second after the stop finishes.
     */
    public void startPlaybackAfter(final int milliseconds) {
        showProgress(PROGRESS_STATE.COMMUNICATING);
        stopPlayerThen(new CompletionCallback() {
            @Override
            public void onComplete() {
                // stopPlayerThen calls this callback on the UI thread, so this Handler binds to
                // the main looper and the delayed start runs there as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SonyPlayerActivityBase.this.hideProgress();
                        SonyPlayerActivityBase.this.checkAndStartPlay();
                    }
                }, milliseconds);
            }
        });
    }

    /**
     * Returns false for a mode outside 0 to 2, when the player status does not allow AUDIO, or
     * when the player returns a non-zero code. Only on success is the mode saved to
     * AudioChannelPreference. audioMode itself is updated by the callers. It is called from worker
     * threads.
     */
    public final boolean changeAudioDualMono(int audioMode) {
        if (!isValidAudioMode(audioMode)) {
            return false;
        }

        if (PlayerStatus.canOperation(this.playerStatus, PlayerOperationType.AUDIO)) {
            if (this.player.audioDualMonoChange(audioMode) != 0) {
                return false;
            }
            this.audioSettings.setChannel(audioMode);
            return true;
        }
        return false;
    }

    /**
     * Runs the mute call on a new thread and does nothing when there is no player.
     */
    public void setAudioMute(final boolean mute) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AvCorePlayerView player = SonyPlayerActivityBase.this.player;
                if (player != null) {
                    player.audioMute(mute);
                }
            }
        });
        thread.start();
    }

    /**
     * checkAndStartPlay calls it last, after the USB debugging check and any secondary display
     * check.
     */
    public abstract void onPlaybackReady();

    /**
     * Makes the toolbar taller by the top system inset and keeps it clear of the side insets. For
     * example, an action bar size of 168 px with a 72 px top inset gives a height of 240 px and a
     * top padding of 72 px.
     */
    private void applyToolbarInsets(WindowInsets insets) {
        if (insets == null) {
            return;
        }
        Rect rect = DeviceCapabilities.getSystemInsetsRect(insets);
        int top = rect.top;
        int left = rect.left;
        int right = rect.right;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.toolbar.getLayoutParams();
        // Extend the toolbar height by the top inset
        TypedArray array = obtainStyledAttributes(new TypedValue().data, new int[]{com.draratro.tvsideview.R.attr.actionBarSize});
        layoutParams.height = array.getDimensionPixelSize(0, 0) + top;
        array.recycle();
        // The left and right insets become margins, and the top inset goes into padding below, so
        // the toolbar background still reaches the top edge.
        layoutParams.setMargins(left, 0, right, layoutParams.bottomMargin);
        this.toolbar.setLayoutParams(layoutParams);
        this.toolbar.setPadding(this.toolbar.getPaddingLeft(), top, this.toolbar.getPaddingRight(),
                this.toolbar.getPaddingBottom());
    }

    /**
     * Result code 0 (Activity.RESULT_CANCELED) when an error dialog was shown, otherwise -1
     * (Activity.RESULT_OK). finish calls it before closing.
     */
    public void setPlayerResult() {
        setResult(this.errorShown ? 0 : -1);
    }

    /**
     * Does nothing else when the player returns a non-zero code. On success it stores the mode in
     * the field and in preferences and logs it: the first success after a (re)start is logged as a
     * subtitle start and later ones as changes.
     */
    public final boolean changeSubtitle(int subtitleMode) {
        if (this.player.subtitleChange(subtitleMode) != 0) {
            return false;
        }

        this.subtitleMode = subtitleMode;
        this.subtitleSettings.setSubtitleMode(subtitleMode);
        String subtitleValue = ActionLogUtil.getSubtitleTypeValue(subtitleMode);
        if (this.isSubtitleLogged) {
            ActionLogManager.getInstance().reportSubtitleChange(subtitleValue, getDeviceRecord());
        } else {
            ActionLogManager.getInstance().reportSubtitleStart(subtitleValue, getDeviceRecord());
            this.isSubtitleLogged = true;
        }

        return true;
    }

    /**
     * Mutes the system stream only when the ringer is in normal mode. In silent or vibrate mode
     * the stream is left alone. onStop unmutes it again under the same condition.
     */
    public final void muteSystemSound() {
        AudioManager audioManager = this.audioManager;
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
            case AudioManager.RINGER_MODE_NORMAL:
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Accepts an index only when the browse info, its resource list and the index are all present
     * and the index is below the list size. For example, with 3 resources, index 2 is kept, while
     * index 3 or null becomes -1.
     */
    public void setSelectedIndex(Integer index) {
        boolean isValid = false;
        List<ItemResource> serviceResources = null;
        if (!(this.browseInfo == null || this.browseInfo.getInfo() == null)) {
            serviceResources = this.browseInfo.getInfo().getResources();
        }
        if (!(serviceResources == null || index == null || serviceResources.size() <= index)) {
            isValid = true;
        }
        if (isValid) {
            this.selectedIndex = index;
        } else {
            this.selectedIndex = -1;
        }
    }

    /**
     * System insets are applied only in multi-window mode. In full screen they count as zero, but
     * a wide screen is still pillarboxed.
     */
    public final void updatePlayerPadding(WindowInsets insets) {
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;
        if (!(!DeviceCapabilities.isInMultiWindow(this) || insets == null)) {
            Rect rect = DeviceCapabilities.getSystemInsetsRect(insets);
            top = rect.top;
            left = rect.left;
            right = rect.right;
            bottom = rect.bottom;
        }
        Point pt = new Point();
        TextPaints.getScreenSize(this, pt);
        // The ratio test uses the height left below the top inset.
        pt.y -= top;

        // if the playing area can satisfy ratio of 2:1 or higher, then give a margin.
        if (((float) pt.x) / ((float) pt.y) >= 2.0f) {
            final int ratioWidth = 16;
            final int ratioHeight = 9;
            int limitedX = (pt.y * ratioWidth) / ratioHeight;
            int leftright = pt.x - limitedX;
            int newMargin = leftright / 2;
            left += newMargin;
            right += leftright - newMargin;
        }

        this.contentLayout.setPadding(left, top, right, bottom);
        // The player has to re-layout itself after the padding change.
        this.player.forceUpdateLayout();
    }

    /**
     * Shows one modal error dialog whose OK button stops playback and finishes the activity. The
     * logged codes are the current category and code, taken before normalization. For a
     * TV_SIDEVIEW_PLAYER error, the category and detail shown come from the normalized info when
     * there is one.
     */
    public final void showErrorDialog(PlayerPluginErrorInfo errInfo, int errMsg, boolean enableHelpLink) {
        PlayerPluginErrorType type = errInfo.getErrorType();
        int code = errInfo.getCategory();
        int detailCode = errInfo.getCode();
        int[] errorCodes = new int[]{errInfo.getCurrentCategory(), errInfo.getCurrentCode()};

        // Set before the early return, so an error raised while a dialog is already up, or while
        // finishing, still blocks later starts and the OK result.
        this.errorShown = true;

        if (isFinishing() || (this.errorDialog != null && this.errorDialog.isShowing())) {
            return;
        }

        Type playType = Type.getType(this.playbackType);
        // Without a known playback type, a type is derived from the host class and isRemote: a
        // download file type, a live remote or live start type, or a remote or local play type.
        if (playType == null) {
            if (this.hostActivity instanceof MoveSonyPlayerActivity) {
                playType = Type.PLAY_DL_FILE;
            } else if (this.hostActivity instanceof TuneSonyPlayerActivity) {
                if (this.isRemote) {
                    playType = Type.PLAY_LIVE_REMOTE;
                } else {
                    playType = Type.START_LIVE;
                }
            } else if (this.isRemote) {
                playType = Type.PLAY_REMOTE;
            } else {
                playType = Type.PLAY;
            }
        }

        ActionLogManager.getInstance().reportRemotePlayError(getRecordId(), playType, errorCodes[0], errorCodes[1]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (type == PlayerPluginErrorType.TV_SIDEVIEW_PLAYER) {
            PlayerPluginErrorInfo umInfo = PlayerPluginErrorConstants.normalizeErrorInfo(errInfo);
            if (umInfo != null) {
                code = umInfo.getCategory();
                detailCode = umInfo.getCode();
            }
        }

        boolean isSimpleErrorMessage = false;
        // The inflated layout is used for AV core errors, TV_SIDEVIEW_PLAYER errors and the
        // initialize manager's own message. Every other message becomes a plain dialog text.
        if (type == PlayerPluginErrorType.AV_CORE_PLAYER || type == PlayerPluginErrorType.TV_SIDEVIEW_PLAYER ||
                (type == PlayerPluginErrorType.DEWEY_INITIALIZE_MANAGER && errMsg == R.string.player_dewey_error)) {
            View layoutView = LayoutInflater.from(this).inflate(R.layout.sony_player_activity_base_layout1, null);
            ((TextView) layoutView.findViewById(R.id.sony_player_activity_base_id1)).setText(errMsg);
            TextView bodyTextView = (TextView) layoutView.findViewById(R.id.body_text_view);
            if (enableHelpLink) {
                // The whole no-content string is the link text. The pattern compiled from it
                // matches that text, and the transform filter swaps the matched text for the
                // chosen URL.
                String msg = getString(R.string.player_no_content);
                bodyTextView.setText(msg);
                Pattern pattern = Pattern.compile(msg);
                String URL = null;
                // A general cannot-play message, or a TV_SIDEVIEW_PLAYER detail code of 5000, gets
                // a help page picked by host class and remote mode, and the technical error line
                // is then hidden.
                if (errMsg == R.string.player_cannot_play ||
                        (type == PlayerPluginErrorType.TV_SIDEVIEW_PLAYER && detailCode == 5000)) {
                    if (this.hostActivity instanceof MoveSonyPlayerActivity) {
                        URL = HelpLinkAddress.getMovePlayerHelpUrl();
                    } else if (this.isRemote) {
                        URL = HelpLinkAddress.getRemotePlayHelpUrl();
                    } else {
                        URL = HelpLinkAddress.getHomePlayHelpUrl();
                    }
                    isSimpleErrorMessage = true;
                } else if (errMsg == R.string.player_dewey_error) {
                    URL = HelpLinkAddress.getDeweyErrorHelpUrl();
                } else {
                    URL = HelpLinkAddress.getPlayerErrorHelpUrl();
                }
                // An AV core error that matches the list in needsSpecificHelpLink overrides every
                // URL chosen above.
                if (needsSpecificHelpLink(type, code, detailCode)) {
                    URL = HelpLinkAddress.getAvCoreErrorHelpUrl();
                }
                final String URL_FIN = URL;
                Linkify.addLinks(bodyTextView, pattern, URL_FIN, null, new TransformFilter() {
                    @Override
                    public String transformUrl(Matcher match, String url) {
                        return URL_FIN;
                    }
                });

                // When no activity can open the URL, the link text is hidden so that it is never a
                // dead link.
                PackageManager pm = getPackageManager();
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(new Intent("android.intent.action.VIEW", Uri.parse(URL)), 0);
                if (resolveInfos == null || resolveInfos.size() == 0) {
                    bodyTextView.setVisibility(View.GONE);
                }
            } else {
                bodyTextView.setVisibility(View.GONE);
                isSimpleErrorMessage = true;
            }

            TextView errorTextView = (TextView) layoutView.findViewById(R.id.error_text_view);
            // Simple messages show only the title message. The others also show the text that
            // PlayerPluginErrorMessages builds from the type, category and detail code.
            if (isSimpleErrorMessage) {
                errorTextView.setVisibility(View.GONE);
            } else {
                errorTextView.setText(PlayerPluginErrorMessages.buildErrorMessage(getApplicationContext(), type, code, detailCode));
                errorTextView.setVisibility(View.VISIBLE);
            }
            builder.setView(layoutView).setInverseBackgroundForced(true);
        } else if (errMsg == R.string.streaming_cannot_play_title) {
            // The only message formatted with an argument, the content title.
            builder.setMessage(getResources().getString(errMsg, this.contentTitle));
        } else {
            builder.setMessage(getResources().getString(errMsg));
        }
        // Not cancelable, so the only way out is OK, which stops playback and finishes.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialog_ok_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SonyPlayerActivityBase.this.stopPlayback();
                SonyPlayerActivityBase.this.finish();
            }
        });
        this.errorDialog = builder.create();
        this.errorDialog.show();
    }

    /**
     * Posts the TV_SIDEVIEW_PLAYER error 3000/7000 without a help link. The player is stopped only
     * when isNormalStop is true, which checkSecondaryDisplay passes for displays added after
     * start.
     */
    public final void showSecondaryDisplayError(int errMsg, boolean isNormalStop) {
        postPlayerError(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 7000, errMsg);
        if (this.player != null && isNormalStop) {
            this.player.stop();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isControlsShown()) {
            this.backPressed = true;
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.backPressed = false;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Can be called from any thread. The dialog is built on the UI thread without a help link.
     */
    public void postPlayerError(final PlayerPluginErrorType type, final int category, final int code, final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SonyPlayerActivityBase.this.showErrorDialog(new PlayerPluginErrorInfo(type, category, code), msgId, false);
            }
        });
    }

    /**
     * Same as postPlayerError, but the dialog includes the help link when one can be opened.
     */
    public void postPlayerErrorWithDialog(final PlayerPluginErrorType type, final int category, final int code, final int msgId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SonyPlayerActivityBase.this.showErrorDialog(new PlayerPluginErrorInfo(type, category, code), msgId, true);
            }
        });
    }

    @Override
    public void finish() {
        setPlayerResult();
        super.finish();
    }

    /**
     * Maps each state to its message. GONE has no message and hides the title line. Every state
     * shows the overlay and locks the spinners on the UI thread.
     */
    public void showProgress(final PROGRESS_STATE progressState) {
        final int messageId;
        switch (progressState) {
            case STARTING:
                messageId = R.string.player_starting;
                break;
            case AUTHENTICATING:
                messageId = R.string.player_authenticating;
                break;
            case COMMUNICATING:
                messageId = R.string.player_communicating;
                break;
            case BUFFERING:
                messageId = R.string.player_buffering;
                break;
            default:
                messageId = -1;
                break;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SonyPlayerActivityBase.this.controlBar.setVisibility(View.VISIBLE);
                if (messageId != -1) {
                    SonyPlayerActivityBase.this.titleText.setVisibility(View.VISIBLE);
                    SonyPlayerActivityBase.this.titleText.setText(messageId);
                } else {
                    SonyPlayerActivityBase.this.titleText.setVisibility(View.GONE);
                }
                SonyPlayerActivityBase.this.setControlsLocked(true);
            }
        });
    }

    /**
     * The operation id comes from the subclass, and the start is recorded at the player's current
     * position.
     */
    public void startPlaybackLog() {
        this.playbackLogger.start(getStartOperationType().getId(), this.resolutionType, this.player.getCurrentPosition());
    }

    @Override
    public void onInfo(int infoType) {
        switch (infoType) {
            case 32:
                this.player.getPlaySpeed();
                return;
            case 64:
                this.player.getAudioStreamNum();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SonyPlayerActivityBase.this.updateAudioMenu(SonyPlayerActivityBase.this.getAudioChannels());
                    }
                });
                return;
            case 128:
                this.player.getCaptionNum();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SonyPlayerActivityBase.this.updateCaptionMenu();
                    }
                });
                return;
            case 256:
                this.player.getAudioDualMonoSelect();
                return;
            case 512:
                this.player.getAudioChannels();
                return;
            case 1024:
                this.player.getAudioCodec();
                return;
            case 2048:
                this.player.getVideoCodec();
                return;
            case 4096:
                // State 1 shows the buffering overlay and pauses ActionLogTask. State 2 turns
                // logging back on and hides the overlay. Any other state changes nothing.
                int buffering_info = this.player.getBufferState();

                if (buffering_info == 1) {
                    showProgress(PROGRESS_STATE.BUFFERING);
                    ActionLogTask.setEnabled(false);
                } else if (buffering_info == 2) {
                    // A back press during buffering is honoured here, and the activity exits
                    // instead of resuming the display.
                    if (this.backPressed) {
                        exitPlayer();
                        return;
                    }
                    hideProgress();
                    ActionLogTask.setEnabled(true);
                }
                return;
            case 65536:
                this.player.getFlashSumTime();
                return;
            case 131072:
                this.player.getChapterStartTime();
                return;
            case 262144:
                this.player.getChapterDuration();
                return;
            case 524288:
                this.player.getDuration();
                return;
            case 4194304:
                this.player.getStreamInPts();
                return;
            case 268435456:
                this.player.getFastSpeed();
                return;
            case 536870912:
                int play_status = this.player.getPlayStatus();

                // On the first play status that reports playing with a status other than 3, the
                // stored subtitle mode is applied on the UI thread. That logs the subtitle start,
                // because isSubtitleLogged is still false.
                if (this.player.isPlaying() && play_status != 3) {
                    hideProgress();
                    if (!this.isSubtitleLogged) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SonyPlayerActivityBase.this.changeSubtitle(SonyPlayerActivityBase.this.subtitleMode);
                            }
                        });
                    }
                }

                // These statuses are not forwarded to onPlayingChanged. Every other status
                // reports the current isPlaying value.
                switch (play_status) {
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        return;
                    default:
                        onPlayingChanged(this.player.isPlaying());
                        return;
                }
            default:
                return;
        }
    }

    /**
     * An error that was already shown stops any start. With USB debugging enabled, the initialize
     * manager error (category 6000) is posted instead of playing.
     */
    public void checkAndStartPlay() {
        if (this.errorShown) {
            return;
        }

        if (AdbUtil.isAdbEnabled(this.appContext)) {
            postPlayerError(PlayerPluginErrorType.DEWEY_INITIALIZE_MANAGER,
                    6000,
                    DeweyInitializeStatus.ENABLED_USB_DEBUG.ordinal(),
                    DeweyInitializeManager.toDetailMessageId(DeweyInitializeStatus.ENABLED_USB_DEBUG));
            return;
        }

        // After the activity has been stopped once, the secondary display check runs again. When
        // no presentation display is found, that check also starts playback, before onPlaybackReady
        // runs.
        if (this.hasStopped) {
            checkSecondaryDisplay(false);
        }

        onPlaybackReady();
    }

    /**
     * Always runs its work and the callback on the UI thread. A player that is already Idle is
     * left untouched, but the callback still runs.
     */
    public void stopPlayerThen(final CompletionCallback onStopCallback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SonyPlayerActivityBase.this.playerStatus != PlayerStatus.Idle) {
                    // Stops playback, drops the content and clears the device auth info, so the
                    // next prepare starts from scratch.
                    SonyPlayerActivityBase.this.player.stop();
                    SonyPlayerActivityBase.this.player.unsetContent();
                    SonyPlayerActivityBase.this.player.resetDeviceAuthInfo();
                    SonyPlayerActivityBase.this.previousPlayerStatus = SonyPlayerActivityBase.this.playerStatus;
                    SonyPlayerActivityBase.this.playerStatus = PlayerStatus.Idle;
                    // Resetting this makes the next successful changeSubtitle log a subtitle start
                    // again.
                    SonyPlayerActivityBase.this.isSubtitleLogged = false;
                }
                onStopCallback.onComplete();
            }
        });
    }

    /**
     * In multi-window mode the controls and action bar fade directly, and showing them queues an
     * auto-hide after 5000 ms unless one is pending or auto-hide is off. In full screen only the
     * system UI flags change, and systemUiVisibilityListener reacts to the result.
     */
    public void toggleSystemUi() {
        if (DeviceCapabilities.isInMultiWindow(this)) {
            if (this.controlsHidden) {
                this.controlsListener.fadeIn();
                this.actionBar.show();
                this.controlsHidden = false;
                if (!this.uiHandler.hasMessages(MSG_HIDE_CONTROLS) && !this.autoHideDisabled) {
                    Message msg = new Message();
                    msg.what = MSG_HIDE_CONTROLS;
                    this.uiHandler.sendMessageDelayed(msg, 5000);
                }
            } else {
                this.controlsListener.fadeOut();
                this.actionBar.hide();
                this.controlsHidden = true;
                if (this.uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    this.uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
            }
            return;
        }
        int visibility;
        // Controls hidden now: keep only the layout flags so the bars reappear. Controls shown
        // now: add the hide and immersive flags so the bars go away.
        if (this.controlsHidden) {
            // The layout flags alone keep the bars visible; HIDE_NAVIGATION and IMMERSIVE hide them.
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        } else {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        this.rootLayout.setSystemUiVisibility(visibility);
    }

    /**
     * Saves state through the subclass first, then stops the playback log at the current position.
     */
    public void onPlaybackPaused() {
        onSaveState();
        this.playbackLogger.stop(getRemoteOperationType().getId(), this.player.getCurrentPosition());
    }

    /**
     * A display with the presentation flag set posts the secondary display error. With isTimeout
     * false and no such display, playback starts. With isTimeout true, nothing starts.
     */
    public final void checkSecondaryDisplay(boolean isTimeout) {
        Display[] displays = this.displayManager.getDisplays();
        int length = this.displayManager.getDisplays().length;
        for (Display display : displays) {
            // 8: Display.FLAG_PRESENTATION
            if ((display.getFlags() & 8) == 8) {
                showSecondaryDisplayError(R.string.secondary_display_error, isTimeout);
                return;
            }
        }
        if (!isTimeout) {
            startPlayback();
        }
    }

    /**
     * Only a channel count of 3 shows the dual-mono pulldown. Every other count hides it.
     */
    public final void updateAudioMenu(int nChannels) {
        if (nChannels == 3) {
            this.audioToggleView.setVisibility(View.VISIBLE);
            // Re-applies the stored mode on a worker thread when the player reports a different
            // one.
            if (isValidAudioMode(this.audioMode) && this.audioMode != this.player.getAudioDualMonoSelect()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SonyPlayerActivityBase.this.changeAudioDualMono(SonyPlayerActivityBase.this.audioMode);
                    }
                });
                thread.start();
            }
            // Moves the spinner to match audioMode. Mode 0 leaves the spinner where it is.
            switch (this.audioMode) {
                case 1:
                    this.audioSpinner.setSelection(DUAL_MONO_MAIN);
                    return;
                case 2:
                    this.audioSpinner.setSelection(DUAL_MONO_SUB);
                    return;
                default:
                    return;
            }
        }
        this.audioToggleView.setVisibility(View.GONE);
    }

    /**
     * When called on the UI thread, the stop runs at once through runOnUiThread, before audio
     * focus is abandoned.
     */
    public void stopPlayback() {
        stopPlayerThen(new CompletionCallback() {
            @Override
            public void onComplete() {
            }
        });
        this.audioManager.abandonAudioFocus(this.audioFocusListener);
    }

    /**
     * Shows the caption pulldown only when the player reports at least one caption, and selects
     * the entry for subtitleMode. Any mode other than ON or EXTRA selects OFF.
     */
    public final void updateCaptionMenu() {
        if (this.player.getCaptionNum() > 0) {
            this.captionToggleView.setVisibility(View.VISIBLE);
            switch (this.subtitleMode) {
                case SUBTITLE_ON:
                    this.captionSpinner.setSelection(SUBTITLE_ON);
                    return;
                case SUBTITLE_EXTRA:
                    this.captionSpinner.setSelection(SUBTITLE_EXTRA);
                    return;
                default:
                    this.captionSpinner.setSelection(SUBTITLE_OFF);
                    return;
            }
        }
        this.captionToggleView.setVisibility(View.GONE);
    }

    /**
     * Returns 0 when the status does not allow AUDIO or the player throws IllegalStateException,
     * which hides the audio pulldown in updateAudioMenu.
     */
    public final int getAudioChannels() {
        if (PlayerStatus.canOperation(this.playerStatus, PlayerOperationType.AUDIO)) {
            try {
                return this.player.getAudioChannels();
            } catch (IllegalStateException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Safe to call twice. The second call sees null and does nothing.
     */
    public final void unregisterDisplayListener() {
        if (this.displayListener != null) {
            this.displayManager.unregisterDisplayListener(this.displayListener);
            this.displayListener = null;
        }
    }

    /**
     * Maps the service object type to a source code. For example, "ARIB_BS" gives 2 and "ARIB_CS"
     * gives 3, while null, an empty string or any unknown type gives 8.
     */
    public final int getSourceCode(String stationID) {
        if (TextUtils.isEmpty(stationID)) {
            return 8;
        }
        switch (stationID) {
            case "ARIB_TB":
                return 0;
            case "ARIB_CS":
                return 3;
            case "ARIB_BS":
                return 2;
            case "SPTV_CS":
                return 4;
            default:
                return 8;
        }
    }

    public abstract void onSaveState();

    @Override
    public void onCompletion() {
        int progressTime = this.player.getDuration() - this.player.getCurrentPosition();
        if (progressTime < 5000) {
            hideProgress();
            stopPlayback();
            // Finishing is deferred to onResume when the activity is in multi-window mode and in
            // the background.
            if (DeviceCapabilities.isInMultiWindow(this) && this.inBackground) {
                this.finishPending = true;
                return;
            } else {
                finish();
                return;
            }
        }
        postPlayerErrorWithDialog(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 3000, R.string.streaming_other);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screen size and multi-window state can change, so the padding is worked out again from
        // the current root insets. Null insets count as none.
        super.onConfigurationChanged(newConfig);
        WindowInsets insets = null;
        if (!(getWindow() == null || getWindow().getDecorView() == null)) {
            insets = getWindow().getDecorView().getRootWindowInsets();
        }
        updatePlayerPadding(insets);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.inBackground = false;
        // The toolbar overlays the video. The feature must be requested before super.onCreate and
        // before any content view is set.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        // FLAG_KEEP_SCREEN_ON stops the screen from sleeping during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Keeps the video out of the display cutout area.
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        getWindow().setAttributes(layoutParams);

        // Every inset change resizes the toolbar, pads the player, and forwards the insets to the
        // controls fragment when it is set.
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                SonyPlayerActivityBase.this.applyToolbarInsets(insets);
                SonyPlayerActivityBase.this.updatePlayerPadding(insets);
                if (SonyPlayerActivityBase.this.controlsListener != null) {
                    SonyPlayerActivityBase.this.controlsListener.applyInsets(insets);
                }
                return v.onApplyWindowInsets(insets);
            }
        });

        setContentViewSuper(R.layout.sony_player_activity_base_layout2);
        // Both fields point at the activity itself. Later code uses appContext wherever it needs a
        // Context.
        this.appContext = this;
        this.hostActivity = this;

        this.playbackUtil = PlayerUtils.getInstance();
        this.playbackLogger = ActionLogScheduler.getInstance();

        this.dtcpHelper = new ScreenOrientationController(this);
        if (this.dtcpHelper.isRotationAllowed()) {
            this.dtcpHelper.restoreOrientation();
        }

        this.audioSettings = new AudioChannelPreference(this);
        // Restores the last dual-mono mode and subtitle mode before the menus are built.
        this.audioMode = this.audioSettings.getChannel();

        this.subtitleSettings = new SubtitleModePrefs(this);
        this.subtitleMode = this.subtitleSettings.getSubtitleMode();

        this.rootLayout = (RelativeLayout) findViewById(R.id.root_layout_2d2);
        this.rootLayout.setOnSystemUiVisibilityChangeListener(this.systemUiVisibilityListener);

        this.contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        this.controlBar = findViewById(R.id.control_bar);
        this.titleText = (TextView) this.controlBar.findViewById(R.id.title_text_2f2);

        // The player starts as Idle, so the first stopPlayerThen leaves it alone.
        this.playerStatus = PlayerStatus.Idle;
        this.stoppedFlag = false;
        this.isRemote = isRemoteSession();
        this.autoHideDisabled = false;

        // The player has to exist before setupToolbar, whose updateAudioMenu may query it. It is
        // added to the content layout only after the toolbar is set up.
        this.player = new AvCorePlayerView(getApplicationContext(), 0);
        PlayerInfo.InitParam playerInitParams = new PlayerInfo.InitParam();
        playerInitParams.setSurfaceType(0);
        playerInitParams.setDecodeMode(0);
        playerInitParams.setBufferMode(0);
        this.player.setInitParam(playerInitParams);
        // This activity is the listener for completion, errors, info and prepared callbacks.
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnInfoListener(this);
        this.player.setOnPreparedListener(this);

        setupToolbar();
        this.contentLayout.addView(this.player);

        this.controlsHidden = false;
        Intent intent = getIntent();
        this.hasServiceId = PlayerUtils.isDtcpProfile(intent.getStringExtra("service_id"));
        this.isLocalMode = false;
        this.previousPlayerStatus = null;
        this.errorShown = false;
        // False here so that the first onStart requests audio focus and checkAndStartPlay skips
        // the display re-check.
        this.hasStopped = false;

        // The display manager must exist before onStart registers the listener.
        initDisplayManager();
        loadDisplayTypes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only outside multi-window mode.
        if (!DeviceCapabilities.isInMultiWindow(this)) {
            getMenuInflater().inflate(R.menu.sony_player_activity_base_menu1, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        this.inBackground = false;
        super.onDestroy();
        stopPlayback();

        this.player.finalizeAvCore();
    }

    @Override
    public void onError(final int what) {
        hideProgress();

        if (this.player != null && this.player.isPlaying()) {
            this.player.stop();
        }

        if (what == 52) {
            DeweyInitializeStatus status = DeweyInitializeStatus.DEVICE_ROOTED;
            postPlayerErrorWithDialog(PlayerPluginErrorType.DEWEY_INITIALIZE_MANAGER,
                    6000,
                    status.ordinal(),
                    DeweyInitializeManager.toDetailMessageId(status));
            return;
        }

        postPlayerErrorWithDialog(PlayerPluginErrorType.AV_CORE_PLAYER,
                2000,
                what,
                this.playbackUtil.getErrorMessageId(what, this.isLocalMode));
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering or leaving multi-window resets the root view to the same fixed flag set that
        // onStart and onWindowFocusChanged apply.
        this.rootLayout.setSystemUiVisibility(1536);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled.
        switch (item.getItemId()) {
            case R.id.sony_player_activity_base_id2:
                if (this.dtcpHelper.isRotationAllowed()) {
                    this.dtcpHelper.showOrientationDialog();
                } else {
                    this.dtcpHelper.showSettingsDialog();
                }
                return true;
            case android.R.id.home:
                // Home while the overlay is visible only marks the back request for the end of
                // buffering. Otherwise playback stops and the activity finishes.
                if (isControlsShown()) {
                    this.backPressed = true;
                } else {
                    this.backPressed = false;
                    stopPlayback();
                    finish();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onPause() {
        // Marks the activity as in the background for onCompletion's deferred finish.
        this.inBackground = true;
        super.onPause();
    }

    @Override
    public void onPrepared() {
        this.playerStatus = PlayerStatus.Prepared;
        hideProgress();
        showProgress(PROGRESS_STATE.BUFFERING);
        if (!this.uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
            Message msg = new Message();
            msg.what = MSG_HIDE_CONTROLS;
            this.uiHandler.sendMessageDelayed(msg, 5000);
        }
        checkSecondaryDisplay(false);
    }

    @Override
    public void onResume() {
        this.inBackground = false;
        super.onResume();
        // Other apps may have changed the system stream while the activity was away, so it is
        // muted again on resume.
        muteSystemSound();
        // Completes a finish that onCompletion deferred.
        if (this.finishPending) {
            finish();
        }
    }

    @Override
    public void onStart() {
        this.inBackground = false;
        super.onStart();

        if (this.errorShown) {
            return;
        }

        if (this.isRemote && this.stoppedFlag) {
            postPlayerErrorWithDialog(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 8000, R.string.player_error_3000_8000);
        } else {
            showProgress(PROGRESS_STATE.STARTING);
            postStartCallback(this.playStartCallback);
        }

        this.stoppedFlag = false;

        // Audio focus is requested only on the first start.
        if (!this.hasStopped) {
            initAudioFocus();
        }

        registerDisplayListener();

        this.rootLayout.setSystemUiVisibility(1536);
    }

    @Override
    public void onStop() {
        this.inBackground = false;
        this.hasStopped = true;

        setAudioMute(true);
        try {
            // Unmuting is attempted only in normal ringer mode, and a SecurityException from the
            // audio manager is swallowed.
            if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_UNMUTE, 0);
            }
        } catch (SecurityException e) {
            // ignored
        }
        unregisterDisplayListener();

        hideProgress();

        this.stoppedFlag = true;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (this.systemUiSet) {
            return;
        }

        this.rootLayout.setSystemUiVisibility(1536);
        this.systemUiSet = true;
    }

    @Override
    public void onPrepareError2(int what) {
        if (!this.suppressPrepareError || what != 12) {
            postPlayerErrorWithDialog(PlayerPluginErrorType.AV_CORE_PLAYER,
                    1000,
                    what,
                    this.playbackUtil.getPrepareErrorMessageId(what, this.isLocalMode));
        }
    }

    /**
     * Maps a quality string to a number after StringUtil.toLowerCaseEngCheck. For example,
     * "mobile_low" gives 4, "mobile" 3, "x3" 2 and "dr" 1, while a null item, a null quality or an
     * unknown value gives 0.
     */
    public final int getStreamQuality(ItemResource item) {
        String strQuality;
        if (item != null) {
            strQuality = item.getQuality();
        } else {
            strQuality = null;
        }

        if (strQuality == null) {
            return 0;
        }
        strQuality = StringUtil.toLowerCaseEngCheck(strQuality);

        switch (strQuality) {
            case "mobile_low":
                return 4;
            case "mobile":
                return 3;
            case "dr":
                return 1;
            case "x3":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Receives the player's isPlaying value for play statuses not in the filtered list in onInfo.
     */
    public abstract void onPlayingChanged(boolean isPlaying);

    public abstract PlayerInfo.DeviceAuthInfo createPlayerConfig();

    public abstract DeviceRecord getDeviceRecord();

    /**
     * Reads the type through the public getType method by reflection, and returns typeUnknown if
     * the lookup or the call fails.
     */
    public final int getDisplayType(Display aDisplay) {
        int type = this.typeUnknown;
        try {
            return ((Integer) aDisplay.getClass().getMethod("getType", new Class[0]).invoke(aDisplay, new Object[0])).intValue();
        } catch (IllegalArgumentException e) {
            return type;
        } catch (IllegalAccessException e2) {
            return type;
        } catch (InvocationTargetException e3) {
            return type;
        } catch (NoSuchMethodException e4) {
            return type;
        }
    }

    public abstract int getRecordId();

    public abstract Type getStartOperationType();

    public abstract Type getRemoteOperationType();

    /**
     * Builds local file content from recordingInfo. Null is returned when recordingInfo is null,
     * when isHd is false, when there is no storage directory, or when the empty-subtitle lookup
     * finds no existing file. The path is the storage directory, then the file name, with a
     * trailing slash.
     */
    public PlayerInfo.ContentInfo2 createLocalSource() {
        if (this.recordingInfo == null) {
            return null;
        }
        String fileName = this.recordingInfo.getSubtitle();
        // With no subtitle, a file name is looked up in ProtectedVideoDb, which gets the context
        // first if it has none.
        if (TextUtils.isEmpty(fileName)) {
            this.recordingInfo.isHd();
            this.recordingInfo.getPriority();
            if (this.recordingInfo.isHd() || this.recordingInfo.getPriority() != 1) {
                return null;
            }
            if (!ProtectedVideoDb.isContextSet()) {
                ProtectedVideoDb.setContext(this.appContext);
            }
            String filePath = ProtectedVideoDb.getFilePath(this.recordingInfo.getPriority(), this.recordingInfo.getSourceType());
            File path = null;
            if (!TextUtils.isEmpty(filePath)) {
                path = new File(filePath);
            }
            if (path == null || !path.exists()) {
                return null;
            }
            fileName = path.getName();
        }

        PlayerInfo.ContentInfo2 contentInfo = new PlayerInfo.ContentInfo2();

        boolean isStored = this.recordingInfo.isHd();

        if (!isStored) {
            return null;
        }

        File storageDir = StorageDirectories.getInstance().getStorageDir(this.appContext, this.recordingInfo.getPriority());
        if (storageDir == null) {
            return null;
        }
        String fullPath = storageDir.getAbsolutePath();
        String filePathFull = fullPath + "/" + fileName + "/";
        contentInfo.setStorageKind(4);
        contentInfo.setFilePath(filePathFull);

        // Format 0 for MPEG transport stream and 1 for MP4, judged from the rating text. Anything
        // else leaves the format kind unset.
        if (this.recordingInfo.getRatingText().contains("video/vnd.dlna.mpeg-tts")) {
            contentInfo.setFormatKind(0);
        } else if (this.recordingInfo.getRatingText().contains("video/mp4")) {
            contentInfo.setFormatKind(1);
        }

        return contentInfo;
    }

    /**
     * Builds the player's DLNA content description from the selected resource. An invalid
     * selection posts the 3000/4000 error and returns null. A bitrate string that does not parse
     * returns null with no dialog.
     */
    public PlayerInfo.DlnaContentInfo buildStreamParams() {
        List<ItemResource> serviceResources = null;
        if (!(this.browseInfo == null || this.browseInfo.getInfo() == null)) {
            serviceResources = this.browseInfo.getInfo().getResources();
        }

        if (this.selectedIndex == null || this.selectedIndex < 0 ||
                this.serviceInfo == null || serviceResources == null ||
                serviceResources.size() <= this.selectedIndex) {
            postPlayerErrorWithDialog(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 4000, R.string.player_error_3000_4000);
            return null;
        }

        ItemResource itemRes = serviceResources.get(this.selectedIndex);
        String uri = itemRes.getUri().toString();

        // Audio kind 3 for dual output on a remote session. Otherwise 1 when both the host and
        // port strings are non-empty, else 0.
        int nAudioKind = 0;
        if (this.isDualOutput && this.isRemote) {
            nAudioKind = 3;
        } else if (!(TextUtils.isEmpty(itemRes.getProtocolInfo().getContentFeatures().getDtcp1Host()) ||
                TextUtils.isEmpty(itemRes.getProtocolInfo().getContentFeatures().getDtcp1Port()))) {
            nAudioKind = 1;
        }

        int duration = (int) itemRes.getDurationMillis();

        // A remote session without dual output reads the RA port string, and every other case
        // reads the port string. A null string also throws NumberFormatException and returns null.
        String bitRateString = null;
        if (!this.isDualOutput && this.isRemote) {
            bitRateString = itemRes.getProtocolInfo().getContentFeatures().getDtcp1RaPort();
        } else {
            bitRateString = itemRes.getProtocolInfo().getContentFeatures().getDtcp1Port();
        }
        int bitRate = -1;
        try {
            bitRate = Integer.parseInt(bitRateString);
        } catch (NumberFormatException nfe) {
            return null;
        }

        int sourceCode = getSourceCode(this.serviceInfo.getObjectType());

        PlayerInfo.DlnaContentInfo info = new PlayerInfo.DlnaContentInfo();

        PlayerInfo.ProgramInfo pinfo = new PlayerInfo.ProgramInfo();
        if (this.isDualOutput) {
            info.setSourceKind(2);
        } else {
            info.setSourceKind(1);
        }
        info.setProgramInfo(pinfo);

        // Only remote sessions map the connection type. Local sessions and an unknown or null
        // connection use network type 4.
        if (this.isRemote) {
            info.setRemoteSession(1);
            ConnectionType connType = getConnectionType();
            if (connType != null) {
                switch (connType) {
                    case UPNP_IGD_AND_DIRECT_TCP:
                        info.setNetworkType(0);
                        break;
                    case DIRECT_TCP:
                        info.setNetworkType(1);
                        break;
                    case STUN:
                        info.setNetworkType(2);
                        break;
                    case RELAY_TCP:
                        info.setNetworkType(3);
                        break;
                    default:
                        info.setNetworkType(4);
                        break;
                }
            } else {
                info.setNetworkType(4);
            }
        } else {
            info.setRemoteSession(0);
            info.setNetworkType(4);
        }

        // MPEG transport stream gives stream type 0. MP4 gives type 1 plus the file size and moov
        // offset. Any other format sets neither.
        String strFormat = itemRes.getProtocolInfo().getContentFeatures().getContentFormat();
        if (strFormat.contains("video/vnd.dlna.mpeg-tts")) {
            info.setStreamType(0);
        } else if (strFormat.contains("video/mp4")) {
            info.setStreamType(1);
            info.setFileSize(itemRes.getSize());

            try {
                // leave the moov offset unset if it cannot be parsed
                info.setMoovOffset(Long.valueOf(itemRes.getMoovStartOffset()));
            } catch (NumberFormatException e) {
                // ignored
            }
        }
        info.setAudioKind(nAudioKind);
        info.setBitrate(bitRate);
        info.setDurationMillis(duration);
        info.setUri(uri);
        info.setChapterInfo(this.serviceInfo.getChapterInfo());
        info.setSourceCode(sourceCode);

        DlnaAdditionalInfo addInfo = itemRes.getProtocolInfo().getAdditionalInfo();
        boolean connectionStalling = addInfo.isSeekSupported();
        boolean timeBasedSeek = addInfo.isRangeSupported();

        // Play mode from the two support flags: both give 2; seek only gives 2 with flag 15,
        // otherwise 0; range only gives 1; neither gives 3.
        if (connectionStalling && timeBasedSeek) {
            info.setPlayMode(2);
        } else if (connectionStalling) {
            addInfo.hasFlag(16);
            boolean flagSection = addInfo.hasFlag(15);
            if (flagSection) {
                info.setPlayMode(2);
            } else {
                info.setPlayMode(0);
            }
        } else if (timeBasedSeek) {
            info.setPlayMode(1);
        } else {
            info.setPlayMode(3);
        }

        return info;
    }

    /**
     * Same selection checks, audio kind and bitrate parsing as buildStreamParams. It adds stream
     * quality but leaves out duration, network type, format and moov data, and the play mode is
     * always 0.
     */
    public PlayerInfo.DlnaChannelInfo buildSimpleParams() {
        List<ItemResource> serviceResources = null;
        if (!(this.browseInfo == null || this.browseInfo.getInfo() == null)) {
            serviceResources = this.browseInfo.getInfo().getResources();
        }

        if (this.selectedIndex == null || this.selectedIndex < 0 ||
                this.serviceInfo == null || serviceResources == null ||
                serviceResources.size() <= this.selectedIndex) {
            postPlayerErrorWithDialog(PlayerPluginErrorType.TV_SIDEVIEW_PLAYER, 3000, 4000, R.string.player_error_3000_4000);
            return null;
        }

        ItemResource itemRes = serviceResources.get(this.selectedIndex);
        String uri = itemRes.getUri().toString();

        int nAudioKind = 0;
        if (this.isDualOutput && this.isRemote) {
            nAudioKind = 3;
        } else if (!(TextUtils.isEmpty(itemRes.getProtocolInfo().getContentFeatures().getDtcp1Host()) ||
                TextUtils.isEmpty(itemRes.getProtocolInfo().getContentFeatures().getDtcp1Port()))) {
            nAudioKind = 1;
        }

        String bitRateString = null;
        if (!this.isDualOutput && this.isRemote) {
            bitRateString = itemRes.getProtocolInfo().getContentFeatures().getDtcp1RaPort();
        } else {
            bitRateString = itemRes.getProtocolInfo().getContentFeatures().getDtcp1Port();
        }
        int bitRate = -1;
        try {
            bitRate = Integer.parseInt(bitRateString);
        } catch (NumberFormatException nfe) {
            return null;
        }

        int sourceCode = getSourceCode(this.serviceInfo.getObjectType());

        PlayerInfo.DlnaChannelInfo info = new PlayerInfo.DlnaChannelInfo();

        if (this.isDualOutput) {
            info.setKind(2);
        } else {
            info.setKind(1);
        }

        if (this.isRemote) {
            info.setRemoteSession(1);
        } else {
            info.setRemoteSession(0);
        }
        info.setAudioKind(nAudioKind);
        info.setBitrate(bitRate);
        info.setUri(uri);
        info.setChapterInfo(this.serviceInfo.getChapterInfo());
        info.setSourceCode(sourceCode);
        info.setQuality(getStreamQuality(itemRes));
        info.setPlayMode(0);

        return info;
    }

    public abstract ConnectionType getConnectionType();

    /**
     * Keeps the controls in step with the system bars. When the hide-navigation bit appears, it
     * hides the controls, goes full screen and cancels auto-hide. Otherwise it shows the controls,
     * leaves full screen and queues auto-hide unless one is pending or auto-hide is off.
     */
    public View.OnSystemUiVisibilityChangeListener systemUiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // 2: navigation bar hidden
            if ((visibility & 2) == 2) {
                SonyPlayerActivityBase.this.controlsListener.fadeOut();
                SonyPlayerActivityBase.this.actionBar.hide();
                SonyPlayerActivityBase.this.controlsHidden = true;
                SonyPlayerActivityBase.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (SonyPlayerActivityBase.this.uiHandler.hasMessages(MSG_HIDE_CONTROLS)) {
                    SonyPlayerActivityBase.this.uiHandler.removeMessages(MSG_HIDE_CONTROLS);
                }
            } else {
                SonyPlayerActivityBase.this.controlsListener.fadeIn();
                SonyPlayerActivityBase.this.actionBar.show();
                SonyPlayerActivityBase.this.controlsHidden = false;
                SonyPlayerActivityBase.this.getWindow().clearFlags(1024);
                if (!SonyPlayerActivityBase.this.uiHandler.hasMessages(MSG_HIDE_CONTROLS)
                        && !SonyPlayerActivityBase.this.autoHideDisabled) {
                    Message msg = new Message();
                    msg.what = MSG_HIDE_CONTROLS;
                    SonyPlayerActivityBase.this.uiHandler.sendMessageDelayed(msg, 5000);
                }
            }
        }
    };
    /**
     * Runs on the UI thread after the trip through postStartCallback. It ignores the result value
     * and starts the checks in checkAndStartPlay.
     */
    public final InitCallback playStartCallback = new InitCallback() {
        @Override
        public void onResult(int result) {
            SonyPlayerActivityBase.this.hideProgress();
            SonyPlayerActivityBase.this.checkAndStartPlay();
        }
    };
    /**
     * Gain unmutes and resumes. Permanent loss also gives up focus before pausing. Transient loss
     * pauses. A duckable loss only mutes.
     */
    public OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    SonyPlayerActivityBase.this.setAudioMute(false);
                    SonyPlayerActivityBase.this.resumeAfterFocus();
                    return;
                case AudioManager.AUDIOFOCUS_LOSS:
                    SonyPlayerActivityBase.this.audioManager.abandonAudioFocus(SonyPlayerActivityBase.this.audioFocusListener);
                    // fall through: treat as in case of AUDIOFOCUS_LOSS_TRANSIENT
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    SonyPlayerActivityBase.this.pauseForFocusLoss();
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    SonyPlayerActivityBase.this.setAudioMute(true);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Created while the activity is constructed, so it handles messages on the main looper.
     * MSG_HIDE_CONTROLS hides the controls only while they are shown.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (msg.what) {
                case MSG_HIDE_CONTROLS:
                    if (!SonyPlayerActivityBase.this.controlsHidden) {
                        SonyPlayerActivityBase.this.toggleSystemUi();
                    }
                default:
            }
        }
    };

    /**
     * Receives the background result. playStartCallback is the only implementation here.
     */
    public interface InitCallback {
        void onResult(int result);
    }

    /**
     * Each state except GONE shows a message in the overlay. GONE shows the overlay without a
     * title.
     */
    public enum PROGRESS_STATE {
        STARTING, AUTHENTICATING, COMMUNICATING, BUFFERING, GONE
    }

    /**
     * Only added displays trigger a check, and they pass isTimeout true. A new presentation
     * display therefore stops the player and shows the error, but starts nothing.
     */
    public class DisplayChangeListener implements DisplayListener {
        public DisplayChangeListener() {
        }

        @Override
        public void onDisplayAdded(int displayId) {
            SonyPlayerActivityBase.this.checkSecondaryDisplay(true);
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    }

    /**
     * Called by stopPlayerThen on the UI thread, whether or not a stop was needed.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Two entries, main at position 0 and sub at position 1, to match the dual-mono constants.
     * getView reuses convertView and only sets its text.
     */
    public class AudioSpinnerAdapter extends ArrayAdapter<String> {
        public final LayoutInflater inflater;

        public AudioSpinnerAdapter(Context context, int resId, int textResId) {
            super(context, resId, textResId, new String[]{
                    context.getString(R.string.audio_main),
                    context.getString(R.string.audio_sub)
            });
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.sony_player_activity_base_layout3, null);
            }
            ((TextView) convertView.findViewById(R.id.sony_player_activity_base_id3)).setText((CharSequence) getItem(position));
            return convertView;
        }
    }

    /**
     * Three entries whose positions the caption listener maps to OFF, ON and EXTRA by index.
     */
    public class CaptionSpinnerAdapter extends ArrayAdapter<String> {
        public final LayoutInflater inflater;

        public CaptionSpinnerAdapter(Context context, int resId, int textResId) {
            super(context, resId, textResId, new String[]{
                    context.getString(R.string.caption_auto),
                    context.getString(R.string.caption_on),
                    context.getString(R.string.caption_off)
            });
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.sony_player_activity_base_layout3, null);
            }
            ((TextView) convertView.findViewById(R.id.sony_player_activity_base_id3)).setText((CharSequence) getItem(position));
            return convertView;
        }
    }

    /**
     * Completes a round trip through the shared executor and then calls the callback on the UI
     * thread with a result of 0. This puts the start after the rest of onStart has run.
     */
    public static void postStartCallback(final InitCallback callback) {
        AsyncTask<Void, Void, Integer> aTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return Integer.valueOf(0);
            }

            @Override
            protected void onPostExecute(Integer result) {
                callback.onResult(result.intValue());
            }
        };
        aTask.executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR, new Void[0]);
    }
}
