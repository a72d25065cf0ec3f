/*
 * Drives a toolbar of buttons and a device selector inside a given root view, showing, hiding,
 * enabling and relabeling them for detail screens. Each show...Button method goes through
 * showView, which also reveals the bar, and each hide...Button through hideView, which hides the
 * whole bar once nothing in it is visible, so the bar's visibility follows its buttons. The device
 * selector gets device lists and defaults through pass-through setters and is rebuilt by refresh()
 * once open() has run. A nested WatchButtonController binds the watch button to an airing and
 * forwards clicks to the caller's listener. release() drops the controller and every view
 * reference, after which most methods throw.
 */
package com.draratro.tvsideview.functions.detail;

import app.epg2.RelatedFragmentFactory;

import app.recording.core.RecordingCallback;
import app.recording.core.RecordingFacade;
import app.recording.core.RecordingKey;

import app.sync.SyncManager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.epg.ParceAiring;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceItem;
import com.draratro.tvsideview.functions.detail.ui.SelectDeviceTextView;
import com.draratro.tvsideview.functions.dmcminiremote.player.LastDmrDeviceInfo;
import com.draratro.tvsideview.functions.sns.widget.RecordingReminderButton;
import com.draratro.tvsideview.util.DeviceRecordFilters;

import java.util.List;

public class DetailFunctionBar {

    public final static String TAG = DetailFunctionBar.class.getSimpleName();

    public enum WatchButtonState {
        TuneTV, TuneMobile, Play;

        public static WatchButtonState[] allStates() {
            return new WatchButtonState[] {TuneTV, TuneMobile, Play};
        }
    }

    /**
     * getState values: the bar starts closed, and open() shows its device selector.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_OPEN = 1;

    /**
     * Used for resources, drawables and strings.
     */
    public Context context;
    public int state = STATE_CLOSED;
    /**
     * The program that the favorite, share and search buttons act on.
     */
    public String programId;

    /**
     * Whole bar; its visibility is driven by showView, hideView, showBar and hideBar.
     */
    public View root;
    public Button secondaryButton;
    public Button remoteButton;
    public Button detailButton;
    public Button watchButton;
    public Button playButton;
    public SelectDeviceTextView deviceSelector;
    public RecordingReminderButton reminderButton;
    /**
     * Replaced on each bindWatchButton call; the old controller is released first so its click and
     * sync listeners do not linger.
     */
    public WatchButtonController watchController;
    /**
     * A CheckedTextView, not a toggle button, so a click does not flip the checked state; only
     * setProtectChecked does.
     */
    public CheckedTextView protectButton;
    public Button deleteButton;
    public Button sendToDeviceButton;
    public Button recordButton;
    public Button favoriteButton;
    public Button shareButton;
    public Button searchButton;

    /**
     * The view must contain every id looked up here, because isAnyButtonShown reads every button
     * field on each hide.
     */
    public DetailFunctionBar(View view, Context context) {
        this.context = context;

        root = view;
        playButton = (Button)root.findViewById(R.id.detail_header_play);
        watchButton = (Button) root.findViewById(R.id.watch_button);
        detailButton = (Button) root.findViewById(R.id.detail_button);
        deviceSelector = (SelectDeviceTextView) root.findViewById(R.id.detail_transfer_device_spinner);
        secondaryButton = (Button) root.findViewById(R.id.secondary_button);
        remoteButton = (Button) root.findViewById(R.id.remote_button);
        reminderButton = (RecordingReminderButton) root.findViewById(R.id.reminder_button);
        // These start hidden in the layout; only the screens that offer them show them.
        protectButton = (CheckedTextView) root.findViewById(R.id.function_protected);
        deleteButton = (Button) root.findViewById(R.id.function_delete);
        sendToDeviceButton = (Button) root.findViewById(R.id.function_send_to_device);
        recordButton = (Button) root.findViewById(R.id.function_record);
        favoriteButton = (Button) root.findViewById(R.id.function_favorite);
        shareButton = (Button) root.findViewById(R.id.function_share);
        searchButton = (Button) root.findViewById(R.id.function_search);

        // Only these five get the normal typeface; null entries are skipped.
        setButtonsTypeface(new Button[] {watchButton, detailButton, secondaryButton, remoteButton, reminderButton}, Typeface.NORMAL);

        // Each of these hides also rechecks whether the whole bar should hide.
        hideSecondaryButton();
        hideRemoteButton();
        hideReminderButton();
    }

    public void setButtonIcon(Button button, int iconResourceId) {
        // setCompoundDrawables uses the drawable's bounds as given, so they are set to the
        // intrinsic size first; the icon goes on top of the text.
        Drawable icon = context.getResources().getDrawable(iconResourceId, null);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        button.setCompoundDrawables(null, icon, null, null);
    }

    /**
     * acosLayout picks dimen1 for the start margin and dimen2 for the end margin, otherwise dimen3
     * and dimen4; getDimension's float is truncated, e.g. 12.7px becomes 12.
     */
    public void updateLayoutMargins(boolean acosLayout) {
        LinearLayout spinnerLayout = (LinearLayout) root.findViewById(R.id.toolBarLeft);
        int leftSideMargin = acosLayout ? R.dimen.detail_function_bar_dimen1 : R.dimen.detail_function_bar_dimen3;
        ViewGroup.MarginLayoutParams spinnerParams = (ViewGroup.MarginLayoutParams) spinnerLayout.getLayoutParams();
        spinnerParams.setMarginStart((int) context.getResources().getDimension(leftSideMargin));
        spinnerLayout.setLayoutParams(spinnerParams);

        RelativeLayout buttonLayout = (RelativeLayout) root.findViewById(R.id.toolBarRight);
        int rightSideMargin = acosLayout ? R.dimen.detail_function_bar_dimen2 : R.dimen.detail_function_bar_dimen4;
        ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) buttonLayout.getLayoutParams();
        buttonParams.setMarginEnd((int) context.getResources().getDimension(rightSideMargin));
        buttonLayout.setLayoutParams(buttonParams);
    }

    public void setDetailIcon(boolean isRecorded) {
        // Recorded programs get the play-detail icon, others the plain play icon, matching
        // setDetailDescription's wording.
        setButtonIcon(detailButton, isRecorded ? R.drawable.svg_button_play_program_detail : R.drawable.svg_button_play_program);
    }

    public void setDetailClickListener(View.OnClickListener listener) {
        detailButton.setOnClickListener(listener);
    }

    public void setDetailDescription(boolean isRecorded) {
        setButtonDescription(detailButton,
                isRecorded ? R.string.SMKTM_06_detail_play_CR_button_TXT_MSTR : R.string.SMKTM_06_detail_tune_CR_button_TXT_MSTR);
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public void setSeasonId(String seasonId) {
        // A null season id leaves the reminder button's previous season in place.
        if (seasonId == null) { return; }

        reminderButton.setSeasonId(seasonId);
    }

    public void setDeviceText(String text) {
        deviceSelector.setText(text);
    }

    public void setDefaultDmrUuid(String defaultUuid){
        deviceSelector.setDefaultdDmrUuid(defaultUuid);
    }

    public void setDefaultUuid(String defaultUuid) {
        deviceSelector.setDefaultdUuid(defaultUuid);
    }

    public void setDmrDeviceInfo(boolean isDlnaConnecting, LastDmrDeviceInfo.DmrDeviceInfoType deviceType) {
        deviceSelector.setDmrInfo(isDlnaConnecting, deviceType);
    }

    public void setIrDevices(List<DeviceRecord> devices) {
        deviceSelector.setIrDeviceList(devices);
    }

    public void setMobileDevice(boolean mobile) {
        deviceSelector.setMobileDevice(mobile);
    }

    public void setDeviceUpdateListener(SelectDeviceTextView.DeviceSelectionListener listener) {
        deviceSelector.setUpdateSelectedDeviceListener(listener);
    }

    public void setRegisterDevices(List<DeviceRecord> devices) {
        deviceSelector.setRegisterDeviceList(devices);
    }

    public void setSecondaryClickListener(View.OnClickListener listener) {
        secondaryButton.setOnClickListener(listener);
    }

    public void setProtectClickListener(View.OnClickListener listener) {
        protectButton.setOnClickListener(listener);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setSendToDeviceClickListener(View.OnClickListener listener) {
        sendToDeviceButton.setOnClickListener(listener);
    }

    public void setProtectSelected(boolean selected) {
        protectButton.setSelected(selected);
    }

    public void setProtectChecked(boolean checked) {
        protectButton.setChecked(checked);
    }

    public void setWatchButtonState(WatchButtonState state) {
        playButton.setBackgroundResource(R.drawable.detail_top_transfer_bg);
    }

    public void setWatchClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    /**
     * Any earlier controller is released first; seasonId becomes the controller's deviceId, which
     * bind() passes to the watchability check.
     */
    public void bindWatchButton(ParceAiring airing, String seasonId, OnWatchClickListener callback) {
        if (watchController != null) { watchController.release(); }
        watchController = new WatchButtonController(airing, seasonId, callback);
        watchController.bind();
    }

    public void showBar() {
        root.setVisibility(View.VISIBLE);
    }

    public void showRemoteButton() {
        showView(remoteButton);
    }

    public void showDetailButton() {
        showView(detailButton);
    }

    public void showReminderButton() { showView(reminderButton); }

    public void showDeviceSelector() {
        showView(deviceSelector);
    }

    public void showSecondaryButton() {
        showView(secondaryButton);
    }

    public void showProtectButton() {
        showView(protectButton);
    }

    public void showDeleteButton() {
        showView(deleteButton);
    }

    public void showSendToDeviceButton() {
        showView(sendToDeviceButton);
    }

    public int getState() {
        return state;
    }

    /**
     * Opens the bar: it shows the device selector, which refresh() rebuilds from then on.
     */
    public void open() {
        state = STATE_OPEN;
        showDeviceSelector();
    }

    /**
     * Rebuilds the device selector's list, picking up devices found since. A closed bar keeps its
     * selector as it is.
     */
    public void refresh() {
        if (state == STATE_OPEN) {
            deviceSelector.refreshDeviceList();
        }
    }

    /**
     * root.isShown is false when root or any ancestor is hidden, and in that case the bar is shown
     * first; the view is then made visible and enabled.
     */
    public void showView(View view){
        if(!root.isShown()){
            showBar();
        }
        view.setVisibility(View.VISIBLE);
        view.setEnabled(true);
    }

    public void showPrimaryButton() {
        showView(playButton);
    }

    public int getDeviceNum(){

        return deviceSelector.getDeviceNum();
    }

    /**
     * Clears listeners and the controller, then nulls every view; later calls that touch a view
     * throw NullPointerException, while hasDevices checks its selector and returns false.
     */
    public void release() {
        playButton.setOnClickListener(null);
        deviceSelector.setUpdateSelectedDeviceListener(null);

        // Released before the fields are nulled, because its release reads watchButton.
        if (watchController != null) { watchController.release(); }
        watchController = null;

        root = null;
        secondaryButton = null;
        remoteButton = null;
        detailButton = null;
        watchButton = null;
        playButton = null;
        deviceSelector = null;
        reminderButton = null;
        protectButton = null;
        deleteButton = null;
        sendToDeviceButton = null;
        recordButton = null;
        favoriteButton = null;
        shareButton = null;
        searchButton = null;
    }

    /**
     * The icon is set whatever the flag is; callers choose the enabled or the disabled drawable.
     */
    public void setButtonEnabled(Button button, boolean enabled, int iconResourceId) {
        setButtonIcon(button, iconResourceId);
        button.setEnabled(enabled);
    }

    public void setRemoteEnabled(boolean enabled) {
        setButtonEnabled(remoteButton, enabled, enabled ? R.drawable.svg_button_remote : R.drawable.svg_button_remote_disable);
    }

    public void setDetailEnabled(boolean enabled) {
        setButtonEnabled(detailButton, enabled, enabled ? R.drawable.svg_button_play_program : R.drawable.svg_button_play_program_disable);
    }

    public void setSecondaryEnabled(boolean enabled) {
        setButtonEnabled(secondaryButton, enabled, enabled ? R.drawable.svg_button_special_recommend : R.drawable.svg_button_special_recommend_disable);
    }

    public SelectDeviceItem.ItemType getDisplayedItemType() {
        return deviceSelector.getDisplayedItemType();
    }

    public String getDisplayedUuid() {
        return deviceSelector.getDisplayedUuid();
    }

    public String getDeviceText() {
        return deviceSelector.getText().toString();
    }

    public View getRoot() {
        return root;
    }

    public int getPrimaryVisibility() {
        return playButton.getVisibility();
    }

    public void hideBar() {
        root.setVisibility(View.GONE);
    }

    public void hideRemoteButton() {
        hideView(remoteButton);
    }

    public void hideDetailButton() {
        hideView(detailButton);
    }

    public void hideWatchButton() {
        hideView(watchButton);
    }

    public void hideReminderButton() {
        hideView(reminderButton);
    }

    public void hideDeviceSelector() {
        hideView(deviceSelector);
    }

    public void hideSecondaryButton() {
        hideView(secondaryButton);
    }

    public void hideRecordButton() {
        hideView(recordButton);
    }

    public void hideFavoriteButton() {
        hideView(favoriteButton);
    }

    public void hideShareButton() {
        hideView(shareButton);
    }

    public void hideSearchButton() {
        hideView(searchButton);
    }

    /**
     * Puts the side margins back to the standard layout's.
     */
    public void resetLayout() {
        updateLayoutMargins(false);
    }


    /**
     * Hidden views are also disabled. Since isShown needs root visible too, a call made while the
     * bar is hidden finds nothing shown and hides the bar again, which has no further effect.
     */
    public void hideView(View view) {
        view.setVisibility(View.GONE);
        view.setEnabled(false);
        if(!isAnyButtonShown()){
            hideBar();
        }
    }

    public void hidePrimaryButton() {
        hideView(playButton);
    }

    public boolean isAnyButtonShown() {
        // Uses isShown, not getVisibility, so a button counts only if it and every ancestor up to
        // the window are visible.
        return secondaryButton.isShown() || remoteButton.isShown() || detailButton.isShown() || watchButton.isShown() || playButton.isShown() || deviceSelector.isShown() || reminderButton.isShown()
                || protectButton.isShown() || deleteButton.isShown() || sendToDeviceButton.isShown() || recordButton.isShown()
                || favoriteButton.isShown() || shareButton.isShown() || searchButton.isShown();
    }

    /**
     * Null-safe, so it can be asked after release and returns false then.
     */
    public boolean hasDevices() {
        return (deviceSelector != null) && (deviceSelector.getDeviceNum() > 0);
    }

    /**
     * Checks root's own visibility only, so a visible bar inside a hidden parent still counts.
     */
    public boolean isBarVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    public void setButtonsTypeface(Button[] buttons, int typeface) {
        for (Button button : buttons) {
            if (button != null) {
                button.setTypeface(null, typeface);
            }
        }
    }

    public interface OnWatchClickListener {
        void onWatchClick(View view, boolean hasDedicatedWatchDevice);
    }

    public void setRemoteClickListener(View.OnClickListener listener) {
        remoteButton.setOnClickListener(listener);
    }

    public void setButtonDescription(Button button, int res) {
        button.setContentDescription(context.getString(res));
    }

    /**
     * Inner class: it reads the enclosing bar's watchButton and uses its showView and hideView.
     */
    public class WatchButtonController implements RecordingCallback, View.OnClickListener {

        public ParceAiring airing;
        public String deviceId;
        public OnWatchClickListener callback;
        public boolean mobileDevice;
        public RecordingFacade deviceManager;

        public WatchButtonController(ParceAiring airing, String deviceId, OnWatchClickListener callback) {
            this.airing = airing;
            this.deviceId = deviceId;
            this.callback = callback;
            mobileDevice = false;

            // The application object must be a TvSideView, or this cast throws.
            TvSideView app = (TvSideView)watchButton.getContext().getApplicationContext();
            deviceManager = app.getRecordingFacade();
        }

        public void release() {
            watchButton.setOnClickListener(null);
            SyncManager.getInstance(watchButton.getContext()).removeSyncStateListener(this);
        }

        /**
         * A missing airing, device id or callback hides the button and returns before any listener
         * is attached.
         */
        public void bind() {
            if (airing == null || deviceId == null || callback == null) {
                hideView(watchButton);
                return;
            }

            Context context = watchButton.getContext();
            if (RelatedFragmentFactory.isWatchable(context, airing, deviceId)) {
                showView(watchButton);
                // Computed only on bind, so a dedicated device found later reaches clicks only
                // after the next bind.
                mobileDevice = DeviceRecordFilters.hasDedicatedXsrsOrScalarDevice(context);
            } else {
                hideView(watchButton);
            }

            // Listeners are attached even when the button was hidden as not watchable.
            watchButton.setOnClickListener(this);
            // Registers for sync-state changes; release() removes the same listener.
            SyncManager.getInstance(watchButton.getContext()).addSyncStateListener(this);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onRecordingChanged(RecordingKey key, DeviceRecord device) {
        }

        @Override
        public void onClick(View v) {
            // Reports whether a dedicated device was found at bind time.
            callback.onWatchClick(v, mobileDevice);
        }
    }
}
