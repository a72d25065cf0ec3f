package com.draratro.wearableapp;

import android.content.Context;
import android.os.Handler;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewAnimator;

import com.draratro.remote.model.KeyAction;
import com.draratro.tvsideview.phone.R;
import com.draratro.wearableapp.log.Logger2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteView extends ViewAnimator {
    static final String TAG = RemoteView.class.getSimpleName();
    private ViewAnimator remoteAnimator;
    private WearableListView tvsList;
    /**
     * One thread runs every key command in the order sent, so a button's ON, OFF and HIT reach the
     * manager in the order of its touch events, and none of them run on the view's thread.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    Handler handler;
    WearConnection gApiClient;

    View progressView;
    /**
     * This is the intended state, not the visible one. The delayed show and dismiss tasks read it
     * when they run, so the last call within the 200 ms wins.
     */
    boolean progressShowing;

    private Runnable timeoutRunnable;

    private ViewAnimator volumeChannelsAnimator;

    /**
     * Sends ON, OFF or HIT commands for the channel and volume buttons.
     */
    OnTouchListener touchListener = new RemoteTouchListener(this);

    OnClickListener clickListener = new RemoteClickListener(this);

    public RemoteView(Context context) {
        this(context, null);
    }

    public RemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.remote_layout, this, true);

        progressView = findViewById(R.id.progress);
        remoteAnimator = (ViewAnimator) findViewById(R.id.remote_animator);
        findViewById(R.id.channel_up).setOnTouchListener(touchListener);
        findViewById(R.id.channel_down).setOnTouchListener(touchListener);
        findViewById(R.id.volume_up).setOnTouchListener(touchListener);
        findViewById(R.id.volume_down).setOnTouchListener(touchListener);
        findViewById(R.id.power).setOnClickListener(clickListener);

        handler = new Handler();
        timeoutRunnable = new ProgressTimeoutTask(this);

        volumeChannelsAnimator = (ViewAnimator) findViewById(R.id.volume_channels_animator);
        volumeChannelsAnimator.setOutAnimation(context, android.R.anim.fade_out);
        volumeChannelsAnimator.setInAnimation(context, android.R.anim.fade_in);

        // Starts on a child other than on (0) or off (1), and stays there until the first status
        // update.
        setDisplayedConnectedChild(2);
        tvsList = (WearableListView) findViewById(R.id.tvlist);
        tvsList.setGreedyTouchMode(true);
    }

    /**
     * Sends the command for the pressed button on the executor thread.
     *
     * @param code id of the pressed button
     */
    void sendCommand(final int code, final KeyAction command) {
        // The task runs on the executor thread. Any error it reports is posted back through the
        // handler.
        executor.execute(new SendKeyTask(this, code, command));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (((ExecutorService) executor).isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ((ExecutorService) executor).shutdown();
        super.onDetachedFromWindow();
    }

    /**
     * Cancels the pending timeout first, so a late timeout cannot turn a reported state into
     * "off". The progress view is not hidden here.
     */
    final void updateConnectionState(boolean isOn) {
        cancelTimeout();
        setDisplayedConnectedChild(isOn ? 0 : 1);
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Switches the child shown by the volume/channel animator.
     * <p/>
     * 0 is shown when the TV is on, 1 when it is off.
     *
     * @param which index for the child of the view
     */
    final void setDisplayedConnectedChild(final int which) {
        Logger2.debug(TAG, "setDisplayedConnectedChild " + which);
        // Skips setting a child that is already shown, so its fade-in animation is not replayed.
        if (volumeChannelsAnimator != null && volumeChannelsAnimator.getDisplayedChild() != which) {
            volumeChannelsAnimator.setDisplayedChild(which);
        }
    }

    /**
     * Shows the progress view after a short delay, to give visual feedback
     * that the status is being checked with the TV.
     * The timeout task dismisses it after two minutes.
     */
    public void showProgressDialog() {
        progressShowing = true;
        // Only one timeout is kept pending, so each call restarts the full two-minute window.
        cancelTimeout();
        Logger2.debug(TAG, "showProgressDialog");
        // 200 ms delay; if a dismiss comes first, the show task finds the flag cleared and does
        // nothing.
        handler.postDelayed(new ShowProgressTask(this), 200);
        // 120000 ms is two minutes.
        handler.postDelayed(timeoutRunnable, 120000L);
    }

    /**
     * Updates the connection state when the status belongs to the current TV.
     *
     * @param isOn  power status of TV
     * @param wifiMacAddr uuid of the TV
     */
    public void notifyTvStatus(final boolean isOn, final String wifiMacAddr) {
        Logger2.debug(TAG, "notifyTvStatus " + isOn + " uuid " + wifiMacAddr);
        // Statuses with a null id, or for any TV other than the one the manager holds, are
        // ignored. The manager must already be set.
        if (wifiMacAddr != null && wifiMacAddr.equals(gApiClient.getNodeId())) {
            updateConnectionState(isOn);
        }
    }

    /**
     * Hides the progress view after a short delay.
     * <p/>
     * This is also invoked by {@link com.draratro.wearableapp.ProgressTimeoutTask}.
     */
    public void dismissProgressDialog() {
        Logger2.debug(TAG, "dismissProgressDialog");
        cancelTimeout();
        // Clearing the flag before posting makes the delayed task hide the view, unless a new show
        // sets it again in between.
        progressShowing = false;
        handler.postDelayed(new DismissProgressTask(this), 200);
    }

    public void checkTvStatus() {
        Logger2.debug(TAG, "checkTvStatus");
        if (!gApiClient.checkTvStatus()) {
            // Posted through the handler, so the error task runs on the thread that built this
            // view.
            handler.post(new TvConnectErrorTask(this));
        }
    }

    // Switches the child of the inner remote animator instead of this view's own.
    @Override
    public void setDisplayedChild(int whichChild) {
        remoteAnimator.setDisplayedChild(whichChild);
    }

    /**
     * Must be called before any status check, status notification or key press, because those
     * paths use the manager without a null check.
     */
    public void setGApiClient(WearConnection gApiClient) {
        this.gApiClient = gApiClient;
    }

    public void setOnTvsClickListener(WearableListView.ClickListener onTvsClickListener) {
        tvsList.setClickListener(onTvsClickListener);
    }

    public void setTvsListAdapter(WearableListView.Adapter adapter) {
        tvsList.setAdapter(adapter);
    }
}
