/*
 * Shows a favorite toggle with a counter for one program and keeps it in step with a social
 * favorites service, the local alarm store and activity logging. Callers fill in program data;
 * setProgramId starts a throttled count request, and FavoriteCountCallback feeds the result back.
 * Clicks, server callbacks and alarm steps are turned into messages on FavoriteHandler, so view
 * changes run on the thread that built the view, in the order they were sent. Favoriting and
 * unfavoriting update the counter at once, before any server reply, and static wrappers let helper
 * classes trigger private steps such as alarms, dialogs and social posts.
 */
package com.draratro.tvsideview.functions.sns.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.activitylog.ScreenID;
import com.draratro.tvsideview.common.alarm.AlarmUtils;
import com.draratro.tvsideview.common.csx.quiver.UFError;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.functions.sns.login.CommonLoginSequenceHelper;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.ui.viewparts.FavoriteButtonContainer;
import com.draratro.tvsideview.util.SocialNetworkErrorUtil;
import com.draratro.txp.data.channel.EpgChannel;
import com.draratro.txp.data.epg.db.EpgChannelCache;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.app.core.common.ActionLoggerProvider;
import base.app.core.common.broadcast.BroadcastUtil;
import base.app.core.common.log.ActionLogger;
import base.app.core.common.share.post.SocialPoster;
import base.app.core.common.social.request.web.action.favorite.FavoriteRequest;
import base.app.core.common.social.request.web.action.favorite.UnlikeRequest;
import base.app.core.common.social.status.favorite.FavoriteCountListener;
import base.app.core.common.social.status.favorite.FavoriteCountRequester;
import base.app.core.common.social.status.favorite.FavoriteStatus;
import base.app.core.feature.epg.AlarmExtras;
import base.app.core.feature.settings.ui.AccountUtil;
import base.app.core.feature.settings.ui.ConfirmDialogFragment;
import base.app.core.feature.sns.account.SettingsChecker;
import base.app.core.feature.sns.widget.DialogCallback;
import base.app.core.feature.sns.widget.FavoriteCallback;
import base.app.core.feature.sns.widget.LoginReceiver;
import base.app.core.feature.sns.widget.UnlikeCallback;
import base.app.core.util.ToastHelper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteButton extends LinearLayout implements View.OnClickListener {

    /**
     * Tells the two social actions apart; the id travels in Message.arg1 of MSG_SOCIAL_RESULT so
     * the handler can pick the matching SocialNetworkErrorUtil action.
     */
    public enum Action {
        FAVORITE(0),
        UNFAVORITE(1);

        public int mId;

        Action(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

    }

    // Minimum interval between favorite count requests.
    public static final int REFRESH_INTERVAL_MS = 5000;

    /**
     * Message codes for FavoriteHandler; each value selects one case in handleMessage, and codes
     * not listed there are ignored.
     */
    public static final int MSG_SET_NUM_FAVORITES = 0;
    public static final int MSG_FAVORITE_ADDED = 1;
    public static final int MSG_FAVORITE_REMOVED = 2;
    public static final int MSG_SOCIAL_RESULT = 3;
    public static final int MSG_LOGIN_REQUIRED = 4;
    public static final int MSG_TOGGLE_FAVORITE = 5;
    public static final int MSG_SET_FAVORITED_STATE = 6;
    public static final int MSG_RESERVE_ALARM = 7;
    public static final int MSG_DELETE_ALARM = 8;
    public static final int MSG_POST_SOCIAL = 9;
    public static final int MSG_DISABLE = 10;

    public String programId;
    public String programTitle;
    public String programSubtitle;
    public ExecuteType executeTypeForLog;
    public String programImageUrl;
    public ParceAiring airing;
    public long numFavorites;
    /**
     * Current favorite state as last set through setFavorited, either from the server or from the
     * optimistic update after a click.
     */
    public boolean favorited = false;
    public String url;
    public String genre = null;
    public String subGenre = null;
    public final FavoriteButtonContainer container;
    /**
     * Time of the last count request sent by refreshFavoriteCount, in milliseconds since the
     * epoch; starting at zero lets the first request through.
     */
    public long lastRefreshMillis = 0;
    public final SettingsChecker loginState;

    public final FavoriteCountRequester countRequester;

    /**
     * Applies the loading state on the view's own message queue. Loading true disables the button
     * and loading false enables it, which is why the flag is inverted in run.
     */
    private static class SetEnabledTask implements Runnable {
        /**
         * Held weakly so a pending task does not keep a detached view in memory.
         */
        public WeakReference<FavoriteButton> buttonRef;
        public boolean enabled;

        public SetEnabledTask(FavoriteButton button, boolean enabled) {
            buttonRef = new WeakReference<>(button);
            this.enabled = enabled;
        }

        @Override
        public void run() {
            FavoriteButton button = buttonRef.get();
            if (button != null) {
                button.setEnabled(enabled == false);
            }
        }
    }

    /**
     * Runs every UI change of the button in one place. It is built without an explicit Looper, so
     * it uses the looper of the thread that constructs the view, and it holds the button weakly so
     * queued messages are dropped once the view is gone.
     */
    public static class FavoriteHandler extends Handler {
        public final WeakReference<FavoriteButton> buttonRef;

        public FavoriteHandler(FavoriteButton button) {
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoriteButton button = buttonRef.get();
            if (button == null) {
                return;
            }
            switch (msg.what) {
            case MSG_SET_NUM_FAVORITES:
                // The sender boxes the count as a Long, so the cast matches what
                // FavoriteCountCallback sends.
                long favoriteCount = (Long) msg.obj;
                button.setNumFavorites(favoriteCount);
                break;
            case MSG_FAVORITE_ADDED:
                button.incrementNumFavorites();
                button.setFavorited(true);
                break;
            case MSG_FAVORITE_REMOVED:
                button.decrementNumFavorites();
                button.setFavorited(false);
                break;
            case MSG_SOCIAL_RESULT:
                if (button.getContext() == null) {
                    break;
                }
                // Only UFError or Map payloads lead to a message; a null payload ends handling
                // here.
                if (msg.obj == null) {
                    return; // Do nothing if error is null.
                }
                if (msg.arg1 == Action.FAVORITE.getId()) {
                    button.reportSocialError(SocialNetworkErrorUtil.SocialAction.Favorite, msg.obj);
                } else if (msg.arg1 == Action.UNFAVORITE.getId()) {
                    button.reportSocialError(SocialNetworkErrorUtil.SocialAction.UnFavarite, msg.obj);
                }
                break;
            case MSG_LOGIN_REQUIRED:
                FavoriteButton.showLoginSequence(button);
                break;
            case MSG_TOGGLE_FAVORITE:
                FavoriteButton.toggleFavorite(button);
                break;
            case MSG_SET_FAVORITED_STATE:
                // Set from FavoriteStatus.isFavorited(); enabling afterwards ends the disabled
                // loading state started by refreshFavoriteCount.
                boolean favorited = (Boolean) msg.obj;
                button.setFavorited(favorited);
                button.setEnabled(true);
                break;
            case MSG_RESERVE_ALARM:
                FavoriteButton.reserveAlarm(button);
                break;
            case MSG_DELETE_ALARM:
                FavoriteButton.deleteAlarm(button);
                break;
            case MSG_POST_SOCIAL:
                // Posts with the favorite flag true; the unlike path in toggleFavorite posts the
                // same data with false.
                SocialPoster.post(button.getContext(), FavoriteButton.getProgramId(button), FavoriteButton.getProgramTitle(button),
                        FavoriteButton.getProgramSubtitle(button), FavoriteButton.getProgramImageUrl(button), FavoriteButton.getAiring(button), true,
                        FavoriteButton.getGenre(button), FavoriteButton.getSubGenre(button));
                break;
            case MSG_DISABLE:
                button.setEnabled(false);
                break;
            default:
            }
        }
    }

    public FavoriteHandler handler;

    /**
     * Receives the result of the count request. Only the first FavoriteStatus of a non-empty list
     * is used, because exactly one program id is requested; a failure disables the button instead.
     */
    static class FavoriteCountCallback implements FavoriteCountListener {
        public WeakReference<FavoriteButton> buttonRef;

        public FavoriteCountCallback(FavoriteButton button) {
            buttonRef = new WeakReference<>(button);
        }

        @Override
        public void onSuccess(List<FavoriteStatus> ret) {
            FavoriteButton button = buttonRef.get();
            if (button == null) {
                return;
            }
            if (ret != null && ret.size() > 0) {
                setButtonLoading(button, false);
                // The favorited state is sent before the count, so the handler applies them in
                // that order.
                button.handler.sendMessage(button.handler.obtainMessage(MSG_SET_FAVORITED_STATE, ret.get(0).isFavorited()));
                long favoriteCount = ret.get(0).getCount();
                button.handler.sendMessage(button.handler.obtainMessage(MSG_SET_NUM_FAVORITES, favoriteCount));
            }
        }

        @Override
        public void onFailure(UFError error) {
            FavoriteButton button = buttonRef.get();
            if (button == null) {
                return;
            }
            button.handler.sendMessage(button.handler.obtainMessage(MSG_DISABLE));
        }
    }

    public final FavoriteRequest.Callback favoriteCallback = new FavoriteCallback(this);
    public final UnlikeRequest.Callback unfavoriteCallback = new UnlikeCallback(this);

    /**
     * Inflates the favorite layout into this view and routes the inner button's clicks to onClick.
     * The counter starts at zero, and the handler is created last, after every field it may touch.
     */
    public FavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loginState = new SettingsChecker(context);
        FavoriteButton.inflate(context, R.layout.favorite_container, this);
        container = (FavoriteButtonContainer) this.findViewById(R.id.favorite_button_container);
        container.initViews();
        container.setCounter(0);
        container.setButtonClickListener(this);
        countRequester = new FavoriteCountRequester();
        handler = new FavoriteHandler(this);
    }

    /**
     * These static accessors let the handler and helper callback classes read fields and reach
     * private steps through a button reference.
     */
    public static FavoriteHandler getHandler(FavoriteButton button) {
        return button.handler;
    }

    public static String getProgramTitle(FavoriteButton button) {
        return button.programTitle;
    }

    public static String getGenre(FavoriteButton button) {
        return button.genre;
    }

    public static String getSubGenre(FavoriteButton button) {
        return button.subGenre;
    }

    public static SettingsChecker getLoginState(FavoriteButton button) {
        return button.loginState;
    }

    public static String getProgramId(FavoriteButton button) {
        return button.programId;
    }

    public static String getProgramSubtitle(FavoriteButton button) {
        return button.programSubtitle;
    }

    public static String getProgramImageUrl(FavoriteButton button) {
        return button.programImageUrl;
    }

    public static ParceAiring getAiring(FavoriteButton button) {
        return button.airing;
    }

    public static void reportSocialError(FavoriteButton button, SocialNetworkErrorUtil.SocialAction social, Object error) {
        button.reportSocialError(social, error);
    }

    public static void setButtonLoading(FavoriteButton button, boolean isLoading) {
        button.setLoadingState(isLoading);
    }

    /**
     * Disables the button, clears the counter and drops the program data.
     */
    public void resetState() {
        this.setEnabled(false);
        setNumFavorites(0);
        programId = null;
        programTitle = null;
        programSubtitle = null;
        programImageUrl = null;
        url = null;
        genre = null;
        subGenre = null;
    }

    /**
     * Setting the id also asks the server for the count, subject to the REFRESH_INTERVAL_MS
     * throttle.
     */
    public void setProgramId(String programId) {
        this.programId = programId;
        refreshFavoriteCount();
    }

    public void setProgramTitle(String title) {
        this.programTitle = title;
    }

    public void setProgramSubtitle(String subtitle) {
        this.programSubtitle = subtitle;
    }

    public void setProgramImageUrl(String imageUrl) {
        this.programImageUrl = imageUrl;
    }

    public void setUrl(String uri) {
        this.url = uri;
    }

    public void setAiring(ParceAiring airing) {
        this.airing = airing;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setSubGenre(String subGenre) {
        this.subGenre = subGenre;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        container.setEnabled(enabled);
    }

    public void setLabel(String label) {
        container.setLabel(label);
    }

    /**
     * Ends the loading state by posting an enable task, then updates the icon.
     */
    public void setFavorited(boolean favorite) {
        this.favorited = favorite;
        setLoadingState(false);
        container.setFavorited(favorite);
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setNumFavorites(long num) {
        this.numFavorites = num;
        container.setCounter(numFavorites);
    }

    public void incrementNumFavorites() {
        this.numFavorites += 1;
        container.setCounter(numFavorites);
    }

    /**
     * The counter stops at zero, so an unlike on a zero count leaves it at 0 instead of going
     * negative.
     */
    public void decrementNumFavorites() {
        if (this.numFavorites > 0) {
            this.numFavorites -= 1;
            container.setCounter(numFavorites);
        }
    }

    @Override
    public void onClick(View v) {
        // Without social sign-in the click opens the login sequence instead of toggling; both
        // paths go through the handler, so they run on a later turn of the message loop.
        if (loginState.isSocialEnabled() == false) {
            logFavoriteLogin();
            handler.sendMessage(handler.obtainMessage(MSG_LOGIN_REQUIRED));
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_TOGGLE_FAVORITE));
    }

    /**
     * Each missing piece (context, application context, logger, execute type) makes the screen log
     * a silent no-op.
     */
    private void logFavoriteLogin() {
        if (getContext() == null) {
            return;
        }
        Context context = getContext();
        if (context.getApplicationContext() == null) {
            return;
        }
        if (!(context.getApplicationContext() instanceof ActionLoggerProvider)) {
            return;
        }
        ActionLogger logger = ((ActionLoggerProvider) context.getApplicationContext()).getActionLogger();
        if (logger == null) {
            return;
        }
        if (executeTypeForLog == null) {
            return;
        }
        logger.logScreen(ScreenID.FAVORITE_LOGIN, executeTypeForLog);
    }

    public static void toggleFavorite(FavoriteButton button) {
        button.toggleFavorite();
    }

    public static void showLoginSequence(FavoriteButton button) {
        button.showLoginSequence();
    }

    /**
     * The request is sent and the counter is changed right away without waiting for its callback;
     * any server error arrives later through unfavoriteCallback.
     */
    private void toggleFavorite() {
        if (isFavorited()) {
            UnlikeRequest.send(getContext(), programId, unfavoriteCallback);
            handler.sendMessage(handler.obtainMessage(MSG_FAVORITE_REMOVED));
            SocialPoster.post(getContext(), programId, programTitle, programSubtitle, programImageUrl, airing, false, genre, subGenre);
            logUnlikeAction();
        } else {
            addFavorite();
        }
    }

    private void addFavorite() {
        // An empty hashtag set and a null fourth argument are passed; only the url is encoded with
        // Uri.encode before sending.
        Set<String> hashtags = new HashSet<String>();
        FavoriteRequest.send(getContext(), programId, hashtags, null, Uri.encode(url), favoriteCallback);
        handler.sendMessage(handler.obtainMessage(MSG_FAVORITE_ADDED));
        logLikeAction();
    }

    /**
     * Sends at most one count request per REFRESH_INTERVAL_MS. For example, with lastRefreshMillis
     * at 10000 a call at 14000 is skipped because 15000 is not below 14000, while a call at 15001
     * goes through and stores 15001. A skipped call sends nothing, even for a new program id.
     */
    private void refreshFavoriteCount() {
        String[] ids = new String[] {
            programId
        };
        long now = System.currentTimeMillis();
        if (this.lastRefreshMillis + REFRESH_INTERVAL_MS < now) {
            this.lastRefreshMillis = now;
            // The button stays disabled until the callback reports back through setFavorited or
            // MSG_DISABLE.
            setLoadingState(true);
            countRequester.request(getContext(), loginState.isSocialEnabled(), ids, new FavoriteCountCallback(this));
        }
    }

    private void notifyTopPicksUpdate() {
        if (getContext() == null) {
            return;
        }
        // An alarm is reserved only for a logged-in account, while the top-picks intent is sent in
        // either case.
        if (AccountUtil.isLoggedIn(getContext())) {
            handler.sendMessage(handler.obtainMessage(MSG_RESERVE_ALARM));
        }
        Intent intent = new Intent("update.toppicks.intent");
        LocalBroadcastManager.a(getContext()).a(intent);
    }

    /**
     * Removes the alarm only when one is stored for the same channel, signal, start time and
     * duration, then asks top picks to refresh; airing must be set before this runs.
     */
    private void updateAlarmState() {
        if (getContext() == null) {
            return;
        }
        if (AlarmUtils.isAlarmStored(getContext(), airing.getChannelid(), airing.getSignal(), airing.getStartTime(), airing.getDuration())) {
            handler.sendMessage(handler.obtainMessage(MSG_DELETE_ALARM));
        }
        Intent intent = new Intent("update.toppicks.intent");
        LocalBroadcastManager.a(getContext()).a(intent);
    }

    /**
     * Reads the channel from EpgChannelCache and yields an empty string when the channel is not
     * cached.
     */
    private String lookupBroadcastingType(Context context, String channelId) {
        EpgChannelCache epgChCache = new EpgChannelCache(context.getApplicationContext());
        EpgChannel ch = epgChCache.getEpgChannel(channelId);
        String broadcastType = "";
        if (ch != null) {
            broadcastType = ch.getBroadcastingType();
        }
        return broadcastType;
    }

    /**
     * Like logging needs an airing, since the airing UUID and broadcast type are part of the
     * entry; without one nothing is logged.
     */
    private void logLikeAction() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (airing != null) {
            ActionLogger logger = ((TvSideView) context.getApplicationContext()).getActionLogger();
            logger.logLike(ActionLogUtil.Placement.DETAIL_CONTENT, ActionLogUtil.LikeFlag.LIKE, programId, airing.getAiringUuid(),
                    BroadcastUtil.getAiringKey(lookupBroadcastingType(context, airing.getChannelid())));
        }
    }

    private void logUnlikeAction() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        if (airing == null) {
            return;
        }
        ActionLogger logger = ((TvSideView) context.getApplicationContext()).getActionLogger();
        logger.logLike(ActionLogUtil.Placement.DETAIL_CONTENT, ActionLogUtil.LikeFlag.UNLIKE, programId, airing.getAiringUuid(),
                BroadcastUtil.getAiringKey(lookupBroadcastingType(context, airing.getChannelid())));
    }

    /**
     * Unlike the like logging, this uses getContext() and airing without checks, so it must only
     * run with both present, as in reserveAlarm.
     */
    private void logReservationAction() {
        ((ActionLoggerProvider) getContext().getApplicationContext()).getActionLogger().logReservation(ActionLogUtil.Placement.DETAIL_CONTENT,
                ActionLogUtil.ReservationFlag.RESERVATION, airing.getAiringUuid(), BroadcastUtil.getAiringKey(lookupBroadcastingType(getContext(), airing.getChannelid())));
    }

    private void logReservationCancel() {
        ((ActionLoggerProvider) getContext().getApplicationContext()).getActionLogger().logReservation(ActionLogUtil.Placement.DETAIL_CONTENT,
                ActionLogUtil.ReservationFlag.CANCELLATION, airing.getAiringUuid(), BroadcastUtil.getAiringKey(lookupBroadcastingType(getContext(), airing.getChannelid())));
    }

    /**
     * Adds an alarm for the current airing; broadcasting the reservation change and logging happen
     * only on SUCCESS, while a toast is shown for the result in every case.
     */
    private void reserveAlarm() {
        AlarmUtils.AlarmResult result =
                AlarmUtils.addAlarm(
                        getContext(),
                        programId,
                        programTitle,
                        programSubtitle,
                        airing.getStartTime(),
                        airing.getDuration(),
                        programImageUrl,
                        airing.getChannelid(),
                        airing.getSignal(),
                        AlarmExtras.buildExtras(airing, getContext()),
                        genre);

        if (result == AlarmUtils.AlarmResult.SUCCESS) {
            broadcastReservationUpdate();
            logReservationAction();
        }
        showAlarmResult(result);
    }

    /**
     * Errors of other types are ignored; a Map is read as string keys to string values.
     */
    private void reportSocialError(SocialNetworkErrorUtil.SocialAction social, Object error) {
        if (error instanceof UFError) {
            SocialNetworkErrorUtil.buildErrorMessage(getContext(), social, (UFError) error);
        } else if (error instanceof Map<?, ?>) {
            SocialNetworkErrorUtil.showErrorMessages(getContext(), social, (Map<String, String>) error);
        }
    }

    /**
     * SUCCESS and ALREADY_STORED show the same confirmation, and ALREADY_STARTED and
     * ALREADY_FINISHED share one message about the program having started.
     */
    public void showAlarmResult(AlarmUtils.AlarmResult result) {
        Integer messageResourceID = null;
        switch (result) {
        case MAX_NUM_LIMITATION:
            messageResourceID = R.string.IDMR_TEXT_ERRMSG_ALARM_FULL;
            break;
        case ALREADY_STARTED:
        case ALREADY_FINISHED:
            messageResourceID = R.string.IDMR_TEXT_ERRMSG_ALARM_PRGSTART;
            break;
        case SUCCESS:
        case ALREADY_STORED:
            messageResourceID = R.string.IDMR_TEXT_MSG_ALARM_SET;
            break;
        case PARAM_ERROR:
            messageResourceID = R.string.IDMR_TEXT_CAUTION_CLIENT_SHORT_STRING;
            break;
        default:
            break;
        }
        ToastHelper.showToast(getContext(), messageResourceID.intValue(), Toast.LENGTH_SHORT);
    }

    /**
     * Sent with Context.sendBroadcast, so it reaches receivers across the app, unlike the local
     * top-picks intent.
     */
    private void broadcastReservationUpdate() {
        if (getContext() != null) {
            Intent intent = new Intent("com.draratro.tvsideview.epg.detail.action.UPDATE_RESERVATION_STATUS");
            getContext().sendBroadcast(intent);
        }
    }

    /**
     * The toast, broadcast and cancellation log follow only when the alarm store reports a
     * removal; otherwise nothing is shown.
     */
    private void deleteAlarm() {
        boolean removed = AlarmUtils.removeAlarm(getContext(), airing.getChannelid(), airing.getSignal(), airing.getStartTime(), airing.getDuration());
        if (removed) {
            broadcastReservationUpdate();
            ToastHelper.showToast(getContext(), R.string.IDMR_TEXT_MSG_ALARM_DELETE, Toast.LENGTH_SHORT);

            logReservationCancel();
        }
    }

    public static void reserveAlarm(FavoriteButton button) {
        button.reserveAlarm();
    }

    public static void deleteAlarm(FavoriteButton button) {
        button.deleteAlarm();
    }

    public static void postOnSocial(FavoriteButton button) {
        button.postOnSocial();
    }

    public static void notifyTopPicksUpdate(FavoriteButton button) {
        button.notifyTopPicksUpdate();
    }

    public static void updateAlarmState(FavoriteButton button) {
        button.updateAlarmState();
    }

    public static void showDialog(FavoriteButton button) {
        button.showDialog();
    }

    /**
     * Goes through the handler so the post runs on the handler thread after any messages already
     * queued.
     */
    private void postOnSocial() {
        handler.sendMessage(handler.obtainMessage(MSG_POST_SOCIAL));
    }

    public void setExecuteTypeForLog(ExecuteType executeTypeForLog) {
        this.executeTypeForLog = executeTypeForLog;
    }

    private void showDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        ConfirmDialogFragment dlg = new ConfirmDialogFragment();
        // DialogCallback receives the user's choice and holds this button for follow-up steps.
        dlg.setListener(new DialogCallback(this));
        // The dialog is built every time but shown only while the view is visible. The context
        // must be a FragmentActivity.
        if (isShown()) {
            dlg.show(((FragmentActivity) context).G(), ConfirmDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Posting defers the change until after current work on the view's queue, so a later
     * setEnabled in the same turn runs first.
     */
    private void setLoadingState(boolean isLoading) {
        post(new SetEnabledTask(this, isLoading));
    }

    private void showLoginSequence() {
        // The message names the service inside the login prompt text.
        String message = getContext().getString(
                R.string.IDMR_TEXT_LOGIN_TO_SERVICE, getContext().getString(R.string.IDMR_TEXT_COMMON_SERVICE_CSX_STRING));
        CommonLoginSequenceHelper commonLoginSequenceHelper =
                new CommonLoginSequenceHelper(getContext());
        // Builds the login dialog with the bookmark message type and a visible option to continue
        // without logging in; LoginReceiver receives the outcome.
        commonLoginSequenceHelper.setLayout(R.layout.social_common_login_sequence_layout).setMessageType(CommonLoginSequenceHelper.MessageType.BOOKMARK)
                .setImage(R.drawable.illust_welcome_nice_settings).setNotLoginButtonVisible(true)
                .setNotLoginButtonText(getContext().getString(R.string.IDMR_TEXT_NOTUSE_REMOTE_BOOKMARK))
                .setReceiver(new LoginReceiver(this)).showDialog(message);
    }

}
