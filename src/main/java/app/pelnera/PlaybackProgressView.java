/*
 * Drives a seek bar with current-time, total-time and segment labels for one playing content item.
 * The constructor restores the last position from PelneRaManager's pendingRequest, sets the bar
 * range from the duration in seconds, and shows the segment labels only when segmentCount is
 * non-zero, using the shared TimeIndex to map a time to a segment. start registers a
 * PlaybackListener and a one-second timer whose PollTask asks the manager for status on the
 * handler's thread; each reply moves the bar unless the user is dragging it, and releasing the bar
 * sends a time search. register and unregister attach a local broadcast receiver, and a null
 * broadcastManager also makes status replies and commands be ignored, so the expected order is
 * register, start, stop, unregister. Stopped playback, a different content id, a PLAY_STOP command
 * or a device error each end in the stop broadcast.
 */
package app.pelnera;

import app.recording.core.RecordingKey;

import app.recording.query.CallbackContracts;

import app.recording5.ItemInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.api.defs.RemoteKey;
import com.draratro.tvsideview.util.ToastUtil;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackProgressView {
    public static final int SECONDS_PER_HOUR = 3600;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int STEP = 1;
    public static final String TIME_FORMAT = "%02d:%02d:%02d";
    public static final String tag = "c";
    public final String contentId;
    public final String deviceId;
    /**
     * Latest seek bar value in seconds, updated on every progress change, whether from the user or
     * from a status reply.
     */
    public int lastProgress;
    /**
     * Bound to the looper of the thread that builds this view; PollTask posts to it so
     * forwardPlaybackStatus runs there rather than on the Timer thread.
     */
    public final Handler handler = new Handler();
    public LocalBroadcastManager broadcastManager = null;
    /**
     * Answer to the time search sent on release: both outcomes clear seeking, so polling resumes
     * and status replies move the bar again.
     */
    public final CallbackContracts.CompletionCallback commandCallback = new CallbackContracts.CompletionCallback(){

        @Override
        public void onCompleted() {
            seeking = false;
        }

        @Override
        public void onItem(RecordingKey error) {
            // The manager builds the RecordingKey from the status value, so the status is read
            // back through getChannelId.
            int status = error.getChannelId();
            if (context == null) {
                return;
            }
            seeking = false;
            // ERR_XSRS_CANNOT_PROCESS_REQUEST shows recorder_request_failed, and any other status
            // shows recorder_cannot_process_request.
            switch (SoapStatus.getSoapStatus(status)) {
                case ERR_XSRS_CANNOT_PROCESS_REQUEST: {
                    ToastUtil.showToast(context, R.string.recorder_request_failed, Toast.LENGTH_LONG);
                    return;
                }
                default: {
                    ToastUtil.showToast(context, R.string.recorder_cannot_process_request, Toast.LENGTH_LONG);
                    return;
                }
            }
        }
    };
    /**
     * Listener handed to the manager in start; errors and status items from each poll arrive here.
     */
    public final PelneRaManager.PlaybackListener playbackListener = new PelneRaManager.PlaybackListener(){

        @Override
        public void onError(RecordingKey error) {
            Objects.toString(error);
            if (context == null) {
                sendStopBroadcast();
                return;
            }
            // No error is shown while the device connection is still in progress.
            if (deviceId != null && ((TvSideView) context.getApplicationContext()).getConnectionManager().containsDevice(deviceId)) {
                return;
            }
            if (deviceId != null) {
                String message = context.getString(R.string.streaming_cannot_play_title,
                        ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecord(deviceId).getDisplayName());
                ToastUtil.showToast(context, message, Toast.LENGTH_SHORT);
            }
            sendStopBroadcast();
        }

        @Override
        public void onItem(ItemInfo itemInfo) {
            // After unregister broadcastManager is null, so status replies are ignored; a
            // different content id sends the stop broadcast but the bar is still updated below.
            if (broadcastManager != null) {
                if (itemInfo.getContentId() != null && !itemInfo.getContentId().equals(contentId)) {
                    sendStopBroadcast();
                }
                itemInfo.getPosition();
                // While the user drags, the polled position must not move the thumb under their
                // finger.
                if (!seeking) {
                    seekBar.setProgress(itemInfo.getPosition());
                }
                if (itemInfo.getState().equals("Stopped") || itemInfo.getState().equals("NoMediaPresented")) {
                    itemInfo.getState();
                    sendStopBroadcast();
                    return;
                }
            }
        }
    };
    public final Context context;
    /**
     * Handles commands broadcast by PelneRaManager.broadcastCommand and the kill-service action;
     * the kill-service action stops whether or not broadcastManager is set.
     */
    public final BroadcastReceiver commandReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.draratro.tvsideview.functions.pelnera.recorder.PelneRaManager.REMOTE_COMMAND_ACTION".equals(action)) {
                if (broadcastManager != null) {
                    String command = intent.getStringExtra("command");
                    // Sends the stop broadcast for a command equal to PLAY_STOP's value and to
                    // none of the EXEC, REPLAY, SKIP, NEXT or PREV values; any other command is
                    // ignored here.
                    if (!RemoteKey.RemoteKeyType.EXEC.getValue().equals(command)
                            && !RemoteKey.RemoteKeyType.REPLAY.getValue().equals(command)
                            && !RemoteKey.RemoteKeyType.SKIP.getValue().equals(command)
                            && !RemoteKey.RemoteKeyType.NEXT.getValue().equals(command)
                            && !RemoteKey.RemoteKeyType.PREV.getValue().equals(command)
                            && RemoteKey.RemoteKeyType.PLAY_STOP.getValue().equals(command)) {
                        sendStopBroadcast();
                        return;
                    }
                }
            } else if ("com.draratro.tvsideview.killservice".equals(action)) {
                sendStopBroadcast();
            }
        }
    };
    public final int segmentCount;
    public final TextView currentText;
    public Timer pollTimer;
    public final PelneRaManager manager;
    public final SeekBar seekBar;
    public boolean seeking;
    public final TextView segmentText;
    public int currentSegment;
    public final TimeIndex timeIndex;

    /**
     * duration is in seconds, and the bar runs from 0 to duration - 1: for duration 3600 the max
     * is 3599 and the total label reads "00:59:59".
     */
    public PlaybackProgressView(Context context, View view, String deviceId, String contentId, int duration, int segmentCount, PelneRaManager manager) {
        int initialPosition = PelneRaManager.getPendingRequest();
        int maxPosition = duration - 1;
        this.deviceId = deviceId;
        this.context = context;
        this.contentId = contentId;
        this.seeking = false;
        this.manager = manager;
        this.timeIndex = TimeIndex.getInstance();
        this.timeIndex.logAll();
        this.seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Also fires for setProgress calls from the constructor and from status replies,
                // so both labels follow any change of the bar.
                lastProgress = progress;
                currentText.setText(formatTime(lastProgress));
                if (PlaybackProgressView.this.segmentCount != 0) {
                    currentSegment = timeIndex.findSegment(lastProgress);
                    segmentText.setText("" + currentSegment);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seconds times 45000 gives the 1/45000 s units TimeIndex converts from: 90 s
                // becomes 4050000; above about 47721 s the double-to-int cast clamps to
                // Integer.MAX_VALUE.
                int position = (int)((double)bar.getProgress() * 45000.0);
                PlaybackProgressView.this.manager.timeSearch(PlaybackProgressView.this.contentId, position, commandCallback);
            }
        });
        this.currentText = (TextView) view.findViewById(R.id.current_text);
        // Shows the restored position before the first status reply arrives.
        this.currentText.setText(this.formatTime(initialPosition));
        this.lastProgress = initialPosition;
        ((TextView) view.findViewById(R.id.playback_progress_view_id1)).setText(this.formatTime(maxPosition));
        this.segmentText = (TextView) view.findViewById(R.id.segment_text);
        View separatorView = (TextView) view.findViewById(R.id.separator_view);
        TextView segmentCountText = (TextView) view.findViewById(R.id.segment_count_text);
        this.segmentCount = segmentCount;
        // INVISIBLE, not GONE, so the hidden labels still keep their layout space.
        if (segmentCount != 0) {
            this.segmentText.setVisibility(View.VISIBLE);
            separatorView.setVisibility(View.VISIBLE);
            segmentCountText.setVisibility(View.VISIBLE);
            // Segment of the restored position, from whatever table TimeIndex holds at this
            // moment.
            this.currentSegment = this.timeIndex.findSegment(initialPosition);
            this.segmentText.setText("" + this.currentSegment);
            segmentCountText.setText("" + segmentCount);
        } else {
            this.segmentText.setVisibility(View.INVISIBLE);
            separatorView.setVisibility(View.INVISIBLE);
            segmentCountText.setVisibility(View.INVISIBLE);
        }
        // The max is set before the progress so a restored position above the default max of 100
        // is not clamped; the listener is already attached, so setProgress also refreshes the
        // labels.
        this.seekBar.setMax(maxPosition);
        this.seekBar.setProgress(initialPosition);
    }

    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives 1 h, remainder 125, so 2 min 5 s
     * and "01:02:05"; hours above 99 print with more digits.
     */
    public final String formatTime(int totalSeconds) {
        Object[] parts = new Object[3];
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;
        parts[0] = hours;
        parts[1] = minutes;
        parts[2] = seconds;
        return String.format("%02d:%02d:%02d", parts);
    }

    /**
     * Sent through LocalBroadcastManager, so it reaches only receivers in this process that
     * registered for this action.
     */
    public final void sendStopBroadcast() {
        Intent intent = new Intent("com.draratro.local.broadcast.action.PELNERA_STOP_BUTTON_PRESSED");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    public void register() {
        // A non-null broadcastManager is what lets playbackListener and commandReceiver act, so
        // register must come before start for status replies to be used.
        this.broadcastManager = LocalBroadcastManager.getInstance(this.context.getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.draratro.tvsideview.functions.pelnera.recorder.PelneRaManager.REMOTE_COMMAND_ACTION");
        intentFilter.addAction("com.draratro.tvsideview.killservice");
        this.broadcastManager.registerReceiver(this.commandReceiver, intentFilter);
    }

    public void start() {
        // Adding the same listener again is ignored by the manager, and the null check keeps a
        // repeated start from creating a second timer.
        this.manager.addListener(this.playbackListener);
        if (this.pollTimer == null) {
            this.pollTimer = new Timer();
            // First run after 1 ms, then every 1000 ms, on the Timer's own thread.
            this.pollTimer.schedule(new PollTask(), 1L, 1000L);
        }
    }

    public void stop() {
        this.manager.removeListener(this.playbackListener);
        // Saves the bar position in the static pendingRequest, so the next view built for playback
        // starts from it.
        PelneRaManager.setPendingRequest(this.seekBar.getProgress());
        Timer timer = this.pollTimer;
        if (timer != null) {
            timer.cancel();
            this.pollTimer = null;
        }
    }

    /**
     * Must follow register, since it uses broadcastManager; setting it to null makes later status
     * replies and commands be ignored.
     */
    public void unregister() {
        this.broadcastManager.unregisterReceiver(this.commandReceiver);
        this.broadcastManager = null;
    }

    // Requests the playback status once a second while the user is not dragging the seek bar.
    public class PollTask
    extends TimerTask {

        @Override
        public void run() {
            if (!seeking) {
                handler.post(new Runnable(){

                    @Override
                    public void run() {
                        manager.forwardPlaybackStatus();
                    }
                });
            }
        }

    }

}
