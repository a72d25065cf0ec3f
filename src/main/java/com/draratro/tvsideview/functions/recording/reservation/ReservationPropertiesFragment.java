/*
 * Builds and runs the screen for adding or modifying a recording or reminder reservation, with a
 * row of option spinners for the chosen target device. onCreateView reads the scene type and
 * ReservationData from the fragment arguments and works out whether recording, reminder or both
 * are offered. It then loads the device list, builds every option row, and shows only the rows the
 * device's capabilities allow. Spinner listeners keep dependent options consistent, and the
 * selected* fields carry the user's choices across device and type switches through saveSelections
 * and restoreSelections. The OK, delete, stop and cancel buttons pass the work to task or handler
 * classes chosen by device major type, and their callbacks close the activity through
 * finishAndNotify.
 */
package com.draratro.tvsideview.functions.recording.reservation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.activitylog.ActionLogEntry;
import com.draratro.tvsideview.common.activitylog.ActionLogManager;
import com.draratro.tvsideview.common.activitylog.ExecuteType;
import com.draratro.tvsideview.common.connection.RemoteClientManager;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.recording.timer.ReservationData;
import com.draratro.tvsideview.common.util.AndroidCompatUtil;
import com.draratro.tvsideview.common.util.DateTimeHelper;
import com.draratro.tvsideview.functions.recording.reservation.ReservationActivity.ReservationSceneType;
import com.draratro.tvsideview.functions.recording.reservation.select.MarkingIdGridLayout;
import com.draratro.tvsideview.util.ChannelNameDescriptions;
import com.draratro.tvsideview.util.DeviceRecordFilters;
import com.draratro.tvsideview.util.DeviceRecordUtil;
import app.devices.DeviceRecordUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every getActivity() result is cast to ReservationActivity or AppCompatActivity, so this fragment
 * must be attached to a ReservationActivity that has a support action bar, or the casts throw
 * ClassCastException.
 */
public class ReservationPropertiesFragment extends Fragment {

    public static final String TAG = ReservationPropertiesFragment.class.getSimpleName();

    /**
     * Preferences file for the four *_KEY entries below. savePrevSelections writes them when OK is
     * pressed, and they are read back only in the Add scene: record type, device, quality and
     * marking id.
     */
    public static final String PREF_NAME = "com.draratro.tvsideview.functions.recording.reservation.ReservationAddFragment.pref";
    public static final String PREV_DEVICE_KEY = "KEY_PREV_DEVICE";
    public static final String PREV_QUALITY_KEY = "KEY_PREV_QUALITY";
    public static final String PREV_RESERVATION_TYPE_KEY = "KEY_PREV_RESERVATION_TYPE";
    public static final String PREV_MARKING_ID_KEY = "KEY_PREV_MARKING_ID";

    /**
     * Set from the EXTRA_RESERVATION_TYPE argument, read as an ordinal. The setup methods only
     * have branches for Add and Modify.
     */
    public ReservationActivity.ReservationSceneType sceneType;

    public ReservationData reservationData;
    /**
     * Backs deviceSpinner, and spinner position i is element i of this list. For that reason it is
     * only replaced together with a call to setupDeviceList, as refreshDeviceList does. In the
     * Modify scene it holds exactly one record, the reservation's own device.
     */
    public List<DeviceRecord> deviceRecords;
    /**
     * Transfer spinner position to restore when the destination returns to HDD. -1 means nothing
     * has been stored yet.
     */
    public int savedTransferPosition = -1;
    /**
     * Both flags are computed once in onCreateView. They decide whether the recording/reminder
     * radio group is shown and which action bar title is used.
     */
    public boolean isRecordingSupported;
    public boolean isReminderSupported;
    /**
     * When true and no repeat is selected yet, setupRepeatSpinner in the Add scene preselects the
     * weekly repeat entry.
     */
    public boolean fromRecordingReminder = false;

    // 選択情報を保持する変数
    // 機器、予約タイプ変更時に値を復帰するために保持している
    public DeviceRecord selectedDevice;
    /**
     * Holds option codes taken from the matching *Values list, not display text. Each stays null
     * until captured. restoreSelections treats a code not found in the rebuilt list as "use the
     * default".
     */
    public String selectedQuality;
    public String selectedRepeat;
    public String selectedDestination;
    public String selectedTransfer;
    public String selectedOverwrite;
    public String selectedAutoRemove;
    public String selectedMarkingId;
    /**
     * Taken from the application in onCreateView. Used to check that a modified reservation's
     * device is registered, to look up its DeviceRecord, and to reach the scalar client's
     * recording service.
     */
    public RemoteClientManager remoteClientManager;

    public RadioGroup recordTypeGroup;

    public ViewGroup recordingRow;
    public ViewGroup repeatRow;
    public ViewGroup destinationRow;
    public ViewGroup transferRow;
    public ViewGroup overwriteRow;
    public ViewGroup autoRemoveRow;
    public ViewGroup markingRow;

    public Spinner deviceSpinner;
    public Spinner qualitySpinner;
    public Spinner repeatSpinner;
    public Spinner destinationSpinner;
    public Spinner transferSpinner;
    public Spinner overwriteSpinner;
    public Spinner autoRemoveSpinner;

    public Button markingButton;
    public MarkingIdGridLayout markingGrid;

    /**
     * Each list is parallel to its spinner's adapter, which is built from display names derived
     * from the same list, so a spinner position indexes straight into it. Each list is rebuilt
     * whenever its spinner is set up. repeatValues can be null when RepeatValues has no items for
     * the device.
     */
    public List<String> qualityValues;
    public List<String> repeatValues;
    public List<String> destinationValues;
    public List<String> transferValues;
    public List<String> overwriteValues;
    public List<String> autoRemoveValues;

    /**
     * Built from the corrected start time. It formats the header date/time range and supplies the
     * day of week that setupRepeatSpinner uses.
     */
    public DateTimeHelper timeHelper;

    /**
     * 予約追加Callback
     */
    public final ReservationController.ResultCallback addCallback = new ReservationController.ResultCallback() {
        // Used by ReservationController for CORETV additions. The getActivity() check covers a
        // result arriving after the fragment has been detached. On failure the screen simply stays
        // open; unlike addTaskCallback, it does not reload the device list.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null) {
                return;
            }

            if (!hasResult) {
                return;
            }
            ((ReservationActivity) getActivity()).finishAndNotify();
        }
    };

    /**
     * 予約編集Callback
     */
    public final TimerReservationHandler.ResultListener modifyCallback = new TimerReservationHandler.ResultListener() {
        // Used by TimerReservationHandler when a CORETV reservation is modified. It closes the
        // screen only on success and does nothing when detached or on failure.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null || !hasResult) {
                return;
            }
            ((ReservationActivity) getActivity()).finishAndNotify();
        }
    };

    /**
     * BDR/nasne用予約追加Callback
     */
    public final AddReservationTask.ResultCallback addTaskCallback = new AddReservationTask.ResultCallback() {
        // On failure it reloads the device list for the current record type. refreshDeviceList
        // reselects the device in use and closes the screen when no device of that type remains.
        // On success the activity finishes.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null) {
                return;
            }

            if (!hasResult) {
                refreshDeviceList();
                return;
            }
            ((ReservationActivity) getActivity()).finishAndNotify();
        }

    };

    /**
     * BDR/nasne用予約更新Callback
     */
    public final ReservationUpdateTask.ReservationUpdateCallback updateTaskCallback = new ReservationUpdateTask.ReservationUpdateCallback() {
        // Same handling as addTaskCallback, but for ReservationUpdateTask in the Modify scene.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null) {
                return;
            }

            if (!hasResult) {
                refreshDeviceList();
                return;
            }
            ((ReservationActivity) getActivity()).finishAndNotify();
        }
    };

    /**
     * BDR/nasne用予約削除Callback
     */
    public final ReservationDeleteTask.ReservationDeleteCallback reminderCancelCallback = new ReservationDeleteTask.ReservationDeleteCallback() {

        // Used by showCancelDialog for NASNE and BDR devices. The screen closes only when the
        // delete succeeded; a failure leaves it open with no further action.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null) {
                return;
            }

            if (hasResult) {
                ((ReservationActivity) getActivity()).finishAndNotify();
            }
        }
    };

    /**
     * CORETV用予約削除Callback
     */
    public final ReservationDeleter.DeleteCallback recordingCancelCallback = new ReservationDeleter.DeleteCallback() {
        // Used by showCancelDialog for CORETV devices. The screen closes whatever hasResult is, as
        // long as the fragment is still attached.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null) {
                return;
            }

            ((ReservationActivity) getActivity()).finishAndNotify();
        }
    };

    /**
     * CORETV録画中に録画停止するCallback
     */
    public final StopTimerRecordingHandler.ResultListener overwriteCallback = new StopTimerRecordingHandler.ResultListener() {
        // Used by showOverwriteDialog after stopping a CORETV recording. Like the CORETV delete
        // callback, it closes the screen on both success and failure.
        @Override
        public void onResult(boolean hasResult) {
            if (getActivity() == null) {
                return;
            }

            ((ReservationActivity) getActivity()).finishAndNotify();
        }
    };

    /**
     * Checks are made in order of precedence: an OMAKASE reservation always gets its own title,
     * whatever devices exist. Otherwise the title follows the support flags: both gives the
     * combined title, reminder only gives the reminder title, and recording only or neither gives
     * the detail title.
     */
    public final void updateActionBarTitle() {
        // タイトルの切替
        if (reservationData.getReservationType() == ReservationData.ReservationType.OMAKASE.ordinal()) {
            // おまかせ予約の場合
            setActionBarTitle(R.string.IDMR_TEXT_OMAKASE_RESERVATION_TITLE);
        } else if (isRecordingSupported && isReminderSupported) {
            // 録画・リマインダ共に存在する場合
            setActionBarTitle(R.string.IDMR_TEXT_RESERVATION_AND_REMINDER_TITLE);
        } else if (!isRecordingSupported && isReminderSupported) {
            // リマインダのみの場合
            setTitleReminderMode();
        } else {
            // それ以外の場合
            setTitleDefault();
        }
    }

    public final void setActionBarTitle(int resId) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(resId);
    }

    /**
     * Hides only the option rows. The device row and the buttons stay as they are. It is used when
     * the reminder type is checked, or when a modified reservation is not a recording.
     */
    public final void hideAllRows() {
        setRowVisible(recordingRow, false);
        setRowVisible(repeatRow, false);
        setRowVisible(destinationRow, false);
        setRowVisible(overwriteRow, false);
        setRowVisible(transferRow, false);
        setRowVisible(autoRemoveRow, false);
        setRowVisible(markingRow, false);
    }

    public final void setTitleReminderMode() {
        setActionBarTitle(R.string.IDMR_TEXT_REMINDER_TITLE);
    }

    public final void setTitleDefault() {
        setActionBarTitle(R.string.IDMR_TEXT_RESERVATION_TITLE_DETAIL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceSate) {

        super.onCreateView(inflater, container, savedInstanceSate);

        // With a null parent, the inflated root's own layout parameters from XML are not applied;
        // the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.rlayout_reservation_properties, null);

        remoteClientManager = ((TvSideView) getActivity().getApplication()).getRemoteClientManager();

        // When arguments are absent, the activity is asked to finish, and the bare inflated view
        // is returned so onCreateView still yields a non-null view.
        Bundle args = getArguments();
        if (args == null) {
            ((ReservationActivity) getActivity()).finishAndNotify();
            return v;
        }

        int type = args.getInt("EXTRA_RESERVATION_TYPE");
        // The integer is used as an ordinal. An absent key reads as 0, the first constant, and a
        // value outside the enum's range throws ArrayIndexOutOfBoundsException.
        sceneType = ReservationActivity.ReservationSceneType.values()[type];
        if (sceneType != ReservationActivity.ReservationSceneType.Add && sceneType != ReservationActivity.ReservationSceneType.Modify) {
            ((ReservationActivity) getActivity()).finishAndNotify();
        }

        // Without reservation data nothing can be displayed, so the activity is finished and the
        // unconfigured view is returned.
        reservationData = (ReservationData) args.getSerializable("EXTRA_RESERVATION_DATA");
        if (reservationData == null) {
            ((ReservationActivity) getActivity()).finishAndNotify();
            return v;
        }

        isRecordingSupported = DeviceRecordFilters.hasDedicatedXsrsOrScalarDevice(getActivity());
        isReminderSupported = DeviceRecordFilters.hasJapanOrNonBraviaReminderDevice(getActivity());
        fromRecordingReminder = args.getBoolean("EXTRA_RESERVATION_FROM_RECORDING_REMINDER");
        // Reservation type as an ordinal, compared below with ReservationType.OMAKASE.ordinal().
        int reservationType = reservationData.getReservationType();

        // 録画・リマインダ選択の設定
        recordTypeGroup = (RadioGroup) v.findViewById(R.id.radiogroup);
        if (isReminderSupported && isRecordingSupported) {
            // 録画・リマインダの両方が使える場合のみ、選択ボタンを表示する
            recordTypeGroup.setVisibility(View.VISIBLE);
        }

        // OMAKASE reservations are excluded here, so they keep whichever radio button the layout
        // has checked.
        if (isReminderSupported && !isRecordingSupported && reservationType != ReservationData.ReservationType.OMAKASE.ordinal()) {
            // リマインダのみが使える場合、リマインダを選択状態にする
            recordTypeGroup.check(R.id.radio_reminder);
        }

        // 対象機器の設定
        DeviceRecord record = null;
        // Order matters here. The radio button must be checked before refreshDevices, because
        // refreshDeviceList chooses the device category from the checked button. deviceSpinner is
        // still null at this point, so only deviceRecords is loaded and the spinner is left
        // untouched. The checked-change listener is registered further down, so these programmatic
        // checks do not fire it.
        if (sceneType == ReservationActivity.ReservationSceneType.Add) {
            if (isRecordingSupported && isReminderSupported) {
                // 一つ前に使用した予約種類を復元
                restorePreviousRecordType();
            }
            // 対象機器リストを設定する
            refreshDevices();
            // 前回使用した機器を画面初期表示の対象機器に決める
            record = findPreviousDevice();
        } else if (sceneType == ReservationActivity.ReservationSceneType.Modify) {
            // 予約種類は変更不可
            ((RadioButton) (v.findViewById(R.id.radio_recording))).setEnabled(false);
            ((RadioButton) (v.findViewById(R.id.radio_reminder))).setEnabled(false);

            // 開いた予約、リマインダに合わせて選択する
            if (reservationData.getType().equals("reminder")) {
                // Only a "reminder" type moves the selection; any other type keeps the layout's
                // default button.
                recordTypeGroup.check(R.id.radio_reminder);
            }

            // 開いた予約の機器を対象機器として選択する
            if (!remoteClientManager.isRegistered(reservationData.getDeviceUuid())) {
                ((ReservationActivity) getActivity()).finishAndNotify();
                return v;
            }

            // The Modify scene can only target the reservation's own device. The list therefore
            // has a single entry, and setupDeviceList disables the spinner because it holds fewer
            // than two devices.
            record = remoteClientManager.getRecord(reservationData.getDeviceUuid());
            deviceRecords = new ArrayList<DeviceRecord>() {

                private static final long serialVersionUID = 1L;

                {
                    add(((TvSideView) getActivity().getApplication())
                            .getRemoteClientManager().getRecord(reservationData.getDeviceUuid()));
                }
            };
        }

        // リスナを登録する
        recordTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // The spinner position is read against the list that is still current, before
            // refreshDeviceList replaces it. Choices are saved while the recording rows still hold
            // them, the rows are then shown or hidden, and the device list is rebuilt for the new
            // type. Saved choices are restored only on the way back to recording, after
            // showRowsForDevice has reset every spinner to its defaults.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                selectedDevice = deviceRecords.get(deviceSpinner.getSelectedItemPosition());
                if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_reminder) {
                    // 録画→リマインダ切替前の値を保存する
                    saveSelections(selectedDevice);
                }

                // Rowの表示/非表示を切り替える
                updateRowsForType(selectedDevice);
                // 選択された予約種類に対応する機器で対象機器リストを作り直す
                refreshDeviceList();

                if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_recording) {
                    // リマインダ→録画選択後の値を復元する
                    restoreSelections();
                }
            }
        });

        // 開始日時表示
        timeHelper = new DateTimeHelper(getActivity(), reservationData.getCorrectedStartDateTime());

        // Placed after the support flags and reservationData are set, since updateActionBarTitle
        // reads both.
        updateActionBarTitle();

        // 予約情報表示エリアの設定
        View header = (ViewGroup) v.findViewById(R.id.reservation_properties_header);

        // The remaining-time texts in the shared header are always hidden on this screen.
        header.findViewById(R.id.IDMR_TEXT_TIME_REMAIN_FOR_RESERVE).setVisibility(View.GONE);
        header.findViewById(R.id.IDMR_TEXT_REMAIN_FOR_RESERVE).setVisibility(View.GONE);

        // The recording indicator is only made visible, never hidden, so a non-recording
        // reservation keeps the layout's default visibility.
        if (reservationData.isRecording()) {
            header.findViewById(R.id.recording_indicator).setVisibility(View.VISIBLE);
        }

        String title = reservationData.getCorrectedTitle();

        ((TextView) header.findViewById(R.id.title)).setText(title);

        ((TextView) header.findViewById(R.id.day_and_time)).setText(
                timeHelper.formatWithWeekday(true)
                        + " " + timeHelper.formatRange(true, reservationData.getCorrectedDurSec()));

        TextView channelNameTextView = (TextView) header.findViewById(R.id.channel_name);
        channelNameTextView.setText(reservationData.getChannelName());

        // Gives the channel name view an accessibility description built from the same channel
        // name.
        ChannelNameDescriptions.setChannelContentDescription(getContext(), channelNameTextView, reservationData.getChannelName());

        // 対象機器設定を正しいrowにセットする
        View deviceRow = (ViewGroup) v.findViewById(R.id.device_row);
        ((TextView) deviceRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_DEVICE);
        // deviceSpinner is first assigned here. setupDeviceSpinner fills it from the deviceRecords
        // loaded above and selects the device chosen earlier.
        deviceSpinner = (Spinner) deviceRow.findViewById(R.id.row_item);
        setupDeviceSpinner(record);

        // 画質設定を正しいrowにセットする
        recordingRow = (ViewGroup) v.findViewById(R.id.recording_row);
        ((TextView) recordingRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_QUALITY);
        qualitySpinner = (Spinner) recordingRow.findViewById(R.id.row_item);
        // Every option spinner is built here whatever the device supports. Visibility is decided
        // later by updateRowsFor, which rebuilds them again for the selected device.
        setupQualityRow(record);

        // 録画日種設定を正しいrowにセットする
        repeatRow = (ViewGroup) v.findViewById(R.id.repeat_row);
        ((TextView) repeatRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_REPEAT);
        repeatSpinner = (Spinner) repeatRow.findViewById(R.id.row_item);
        setupRepeatRow(record);

        // 録画先設定を正しいrowにセットする
        destinationRow = (ViewGroup) v.findViewById(R.id.destination_row);
        ((TextView) destinationRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_DESTINATION);
        destinationSpinner = (Spinner) destinationRow.findViewById(R.id.row_item);
        setupDestinationRow(record);

        // 録画後転送設定を正しいrowにセットする
        transferRow = (ViewGroup) v.findViewById(R.id.transfer_row);
        ((TextView) transferRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_TRANSFER);
        transferSpinner = (Spinner) transferRow.findViewById(R.id.row_item);
        setupTransferRow();

        // 録画中断時の動作設定を正しいrowにセットする
        overwriteRow = (ViewGroup) v.findViewById(R.id.overwrite_row);
        ((TextView) overwriteRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_OVERWRITE);
        overwriteSpinner = (Spinner) overwriteRow.findViewById(R.id.row_item);
        // At this point autoRemoveSpinner and autoRemoveValues are still null. The overwrite
        // listener's null guard therefore returns early, and in the Modify scene
        // isAutoRemoveEnabled reports false during this first build.
        setupOverwriteRow();

        // 録画完了後の自動削除設定を正しいrowにセットする
        autoRemoveRow = (ViewGroup) v.findViewById(R.id.auto_remove_row);
        ((TextView) autoRemoveRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_AUTO_REMOVE);
        autoRemoveSpinner = (Spinner) autoRemoveRow.findViewById(R.id.row_item);
        // Built after the overwrite row, so setupAutoRemoveSpinner can read the overwrite
        // selection through isOverwriteEnabled.
        setupAutoRemoveListener();

        // マーキング機能設定を正しいrowにセットする
        markingRow = (ViewGroup) v.findViewById(R.id.marking_row);
        ((TextView) markingRow.findViewById(R.id.row_title)).setText(R.string.IDMR_TEXT_RES_ITEM_MARKING);
        markingButton = (Button) markingRow.findViewById(R.id.select_marking_button);
        markingGrid = (MarkingIdGridLayout) markingRow.findViewById(R.id.grid);
        setupMarkingButton();

        // 画面表示時の選択情報の保存
        selectedDevice = record;
        // Captures the initial choices as codes. Each is guarded by the same capability check that
        // later decides whether its row is visible, so a restore after a device or type switch has
        // starting values.
        if (ReservationCapabilities.hasQualityOptions(selectedDevice)) {
            selectedQuality = qualityValues.get(qualitySpinner.getSelectedItemPosition());
        }

        if (ReservationCapabilities.isMajorTypeSupported(selectedDevice)) {
            selectedRepeat = repeatValues.get(repeatSpinner.getSelectedItemPosition());
        }

        if (ReservationCapabilities.hasMultipleDestinations(selectedDevice, reservationData.getDestination())) {
            selectedDestination = destinationValues.get(destinationSpinner.getSelectedItemPosition());
        }

        if (ReservationCapabilities.isReservationAvailable(selectedDevice)) {
            selectedTransfer = transferValues.get(transferSpinner.getSelectedItemPosition());
        }

        if (ReservationCapabilities.isXsrsCapable(selectedDevice)) {
            selectedOverwrite = overwriteValues.get(overwriteSpinner.getSelectedItemPosition());
        }

        if (ReservationCapabilities.isXsrsRecordable(selectedDevice)) {
            selectedAutoRemove = autoRemoveValues.get(autoRemoveSpinner.getSelectedItemPosition());
        }

        if (ReservationCapabilities.isXsrsReservable(selectedDevice)) {
            selectedMarkingId = markingGrid.getSelectedItem();
        }


        // 表示内容を状況に合わせて変更する
        updateRowsFor(record);

        // ボタン設定
        // OKボタン
        setupOkButton((Button) v.findViewById(R.id.ok));

        // 録画停止ボタン
        setupDeleteButton((Button) v.findViewById(R.id.delete));

        // 削除ボタン
        setupModifyButton((Button) v.findViewById(R.id.modify));

        // キャンセルボタン
        setupCancelButton((Button) v.findViewById(R.id.cancel));

        return v;
    }

    /**
     * Removing the background and disabling the view together mark a spinner or button as
     * read-only. enableView reverses both.
     */
    public final void disableView(View view) {
        AndroidCompatUtil.setViewBackground(view, null);
        view.setEnabled(false);
    }

    /**
     * Restores the spinner background and sets 8 dp horizontal padding, converted to pixels with
     * truncation. For example, density 2.0 gives 16 px and density 1.5 gives 12 px.
     */
    public final void enableView(View view) {
        AndroidCompatUtil.setViewBackground(view, getResources().getDrawable(R.drawable.rlayout_spinner));
        int dpToPxRatio = (int) (getResources().getDisplayMetrics().density * 8);
        view.setPadding(dpToPxRatio, 0, dpToPxRatio, 0);
        view.setEnabled(true);
    }

    /**
     * Returns the error message shown when a CORETV addition has no channel URI. If isBsChannel
     * holds, a 4K-capable device gets the text formatted with "BS4K" and other devices get the BS
     * text. Every other channel type gets the no-reservation-channel text.
     */
    public final String getDeviceLabel(DeviceRecord record) {
        if (isBsChannel()) {
            if (record.is4KSupported()) {
                // 4K対応
                return getActivity().getString(R.string.IDMR_TEXT_E105_REASON_FOR_BS4K_CHANNEL, "BS4K");
            }
            // BS対応のみ
            return getActivity().getString(R.string.IDMR_TEXT_E105_REASON_FOR_BS_CHANNEL);
        }
        // 予約不可
        return getActivity().getString(R.string.IDMR_TEXT_E105_REASON_FOR_NO_RESV_CH);
    }

    /**
     * True only when the reservation's channel type equals the fixed code 23.
     */
    public final boolean isBsChannel() {
        return reservationData.getChannelType() == 23;
    }

    /**
     * Only the stored value "reminder" changes the checked button. A missing, empty or "recording"
     * value leaves the layout's default. The stored value is the type string that
     * buildReservationParams placed in the params.
     */
    public final void restorePreviousRecordType() {

        final SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String prevType = pref.getString(PREV_RESERVATION_TYPE_KEY, null);

        // 直前にリマインダを使用していたら、リマインダを初期値に設定する
        if (!TextUtils.isEmpty(prevType)) {
            if (prevType.equals("reminder")) {
                recordTypeGroup.check(R.id.radio_reminder);
            }
        }

    }

    /**
     * Returns the record whose UUID matches the last saved device. If none matches, including when
     * nothing is stored and prevUuid is null, it returns the first record, so deviceRecords must
     * not be empty here.
     */
    public final DeviceRecord findPreviousDevice() {

        final SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String prevUuid = pref.getString(PREV_DEVICE_KEY, null);

        for (DeviceRecord r : deviceRecords) {
            if (r.getUuid().equals(prevUuid)) {
                return r;
            }
        }
        return deviceRecords.get(0);
    }

    /**
     * False when the auto-remove list has not been built yet. Otherwise true only when the
     * selected code is exactly "1".
     */
    public final boolean isAutoRemoveEnabled() {
        return (autoRemoveValues != null) && autoRemoveValues.get(autoRemoveSpinner.getSelectedItemPosition()).equals("1");
    }

    /**
     * False before the overwrite list exists. Otherwise any selected code other than "0" counts as
     * enabled.
     */
    public final boolean isOverwriteEnabled() {
        return (overwriteValues != null) && !overwriteValues.get(overwriteSpinner.getSelectedItemPosition()).equals("0");
    }

    /**
     * False while repeatValues is null. Otherwise every code except "1" counts as a repeating
     * reservation; for example, a selected "1" gives false.
     */
    public final boolean isRepeatActive() {
        return (repeatValues != null) && !repeatValues.get(repeatSpinner.getSelectedItemPosition()).equals("1");
    }

    /**
     * Checks the selected device's capability, not recording state. It is true only for a CORETV
     * device whose recording service reports that it supports deleting schedules. Callers combine
     * it with reservationData.isRecording().
     */
    public final boolean isRecordingOnCoreTv() {
        DeviceRecord record = deviceRecords.get(deviceSpinner.getSelectedItemPosition());
        if (record.getDeviceType().getMajorType() == MajorDeviceType.CORETV) {
            return remoteClientManager.getScalarClient(record.getUuid()).getRecordingService().supportsDeleteSchedule();
        }
        return false;
    }

    /**
     * Used by the OK button for BDR and NASNE devices. It builds params from the current spinner
     * state and starts AddReservationTask in the Add scene or ReservationUpdateTask in the Modify
     * scene. Each reports back through the matching task callback.
     */
    public final void submitReservation() {
        DeviceRecord record = deviceRecords.get(deviceSpinner.getSelectedItemPosition());
        ReservationInfo params = buildReservationParams();

        if (sceneType == ReservationSceneType.Add) {
            new AddReservationTask(getActivity(), record, reservationData, params, addTaskCallback).execute();
        } else if (sceneType == ReservationSceneType.Modify) {
            new ReservationUpdateTask(getActivity(), record, reservationData, params, updateTaskCallback).connectThenReserve();
        }
    }

    /**
     * In the Modify scene this button is hidden. In the Add scene it closes the screen without
     * saving preferences or sending anything.
     */
    public final void setupCancelButton(Button button) {
        if (sceneType == ReservationSceneType.Modify) {
            setRowVisible(button, false);
        } else {
            button.setText(R.string.IDMR_TEXT_CANCEL);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ReservationActivity) getActivity()).finishAndNotify();
                }
            });
        }
    }

    /**
     * In the Modify scene this button carries the delete label, in one of three states. For a
     * recording in progress on a CORETV device that supports schedule deletion it is hidden,
     * because setupDeleteButton shows the stop button instead. For other CORETV recordings in
     * progress it is disabled. Otherwise it opens showCancelDialog. In the Add scene it is hidden.
     */
    public final void setupModifyButton(Button button) {
        if (sceneType == ReservationSceneType.Modify) {
            button.setText(R.string.IDMR_TEXT_DELETE);

            if (isRecordingOnCoreTv() && reservationData.isRecording()) {
                // 録画停止ボタンを表示する予約ではボタンを非表示にする
                setRowVisible(button, false);

            } else if (deviceRecords.get(deviceSpinner.getSelectedItemPosition()).getDeviceType().getMajorType() == MajorDeviceType.CORETV && reservationData.isRecording()) {
                // CORETV録画中の予約の場合はボタンを使用不可にする
                button.setEnabled(false);

            } else {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCancelDialog();
                    }
                });
            }
        } else {
            setRowVisible(button, false);
        }
    }

    /**
     * Fills the marking grid first, so a click can reveal it. Once the grid reports that it is
     * visible, the scroll view moves so the marking row sits at the top.
     */
    public final void setupMarkingButton() {
        setupMarkingGrid();

        markingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markingGrid.setVisibleWithFinishListener(new MarkingIdGridLayout.OnVisibleListener() {
                    @Override
                    public void onVisible() {
                        View rootView = getView();
                        if (rootView != null) {
                            ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
                            View reservationPropertiesContent = rootView.findViewById(R.id.reservation_properties_content);
                            if (scrollView != null && reservationPropertiesContent != null) {
                                // markingRow.getTop() is relative to the content view, so the
                                // content's own top is added. For example, content top 40 px and
                                // row top 600 px scroll to 640 px.
                                int scrollPostion = reservationPropertiesContent.getTop() + markingRow.getTop();
                                scrollView.scrollTo(0, scrollPostion);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shown only in the Modify scene, for a recording in progress on a CORETV device that supports
     * schedule deletion. There it becomes the stop-recording button and asks for confirmation in
     * showOverwriteDialog. In every other case it is hidden.
     */
    public final void setupDeleteButton(Button button) {
        if (sceneType == ReservationSceneType.Modify) {
            if (isRecordingOnCoreTv() && reservationData.isRecording()) {
                button.setText(R.string.IDMR_TEXT_STOP_RECORDING);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showOverwriteDialog();
                    }
                });
            } else {
                setRowVisible(button, false);
            }
        } else {
            setRowVisible(button, false);
        }
    }

    public final void setupOkButton(Button button) {
        button.setText(R.string.IDMR_TEXT_OK);

        // A restricted reservation gets a disabled OK button with no listener, so nothing can be
        // submitted.
        if (reservationData.isModificationRestricted()) {
            button.setEnabled(false);
        } else {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Device and params are read at click time, so they reflect the user's latest
                    // spinner choices.
                    DeviceRecord record = deviceRecords.get(deviceSpinner.getSelectedItemPosition());

                    ReservationInfo params = buildReservationParams();

                    // The action log is sent only for new reservations, before any network work
                    // starts.
                    if (sceneType == ReservationActivity.ReservationSceneType.Add) {
                        // 操作ログを送信する
                        sendRequestToDevice(record);
                    }

                    // 前回の設定を保存
                    savePrevSelections(params, record);

                    // Device major types other than BDR, NASNE and CORETV do nothing on OK.
                    switch (record.getDeviceType().getMajorType()) {
                        case BDR:
                        case NASNE:
                            submitReservation();
                            break;
                        case CORETV:
                            if (sceneType == ReservationActivity.ReservationSceneType.Add) {
                                // A CORETV addition needs a channel URI. Without one, an error
                                // dialog explains the channel/device mismatch and a timer error is
                                // reported with the channel type.
                                if (!TextUtils.isEmpty(reservationData.getChannelUri())) {
                                    new ReservationController(getActivity(), record, reservationData, params, addCallback).startReserveSequence();
                                } else {
                                    String message = getDeviceLabel(record);
                                    showErrorMessage(message);
                                    ActionLogManager.getInstance().reportTimerError(record, reservationData.getChannelType());
                                }

                            } else if (sceneType == ReservationActivity.ReservationSceneType.Modify) {
                                new TimerReservationHandler(getActivity(), record, reservationData, params, modifyCallback).startAddTimer();
                            }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Plain dialog with only an OK button, which just dismisses it.
     */
    public final void showErrorMessage(String message) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.IDMS_DIALOG_BUTTON_OK, null);
        alertDialogBuilder.show();
    }

    /**
     * The OMAKASE type selects a different confirmation text. Confirming deletes through
     * ReservationDeleter for CORETV or ReservationDeleteTask for NASNE and BDR; other types and
     * the cancel button do nothing.
     */
    public final void showCancelDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        int messageRes;
        if (reservationData.getReservationType() == ReservationData.ReservationType.OMAKASE.ordinal()) {
            // おまかせ予約削除ダイアログメッセージ
            messageRes = R.string.IDMR_TEXT_DLG_B6_DELETE_QUESTION;
        } else {
            // 予約削除ダイアログメッセージ
            messageRes = R.string.IDMR_TEXT_DLG_D14_DELETE_QUESTION;
        }
        alertDialogBuilder.setMessage(messageRes);

        alertDialogBuilder.setPositiveButton(R.string.IDMS_DIALOG_BUTTON_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The device is looked up again when the user confirms, using the
                        // spinner's current position.
                        DeviceRecord record = deviceRecords.get(deviceSpinner.getSelectedItemPosition());
                        switch (record.getDeviceType().getMajorType()) {
                            case CORETV:
                                new ReservationDeleter(getActivity(), record, reservationData, recordingCancelCallback).deleteReservation();
                                break;

                            case NASNE:
                            case BDR:
                                new ReservationDeleteTask(getActivity(), record, reservationData, reminderCancelCallback).connectThenUpdate();
                                break;

                            default:
                                break;
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.IDMR_TEXT_CANCEL,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Asks whether to stop the ongoing recording. Only CORETV devices act on confirmation, through
     * StopTimerRecordingHandler and overwriteCallback.
     */
    public final void showOverwriteDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.IDMR_6_TEXT_DLG_C13_FORCE_COMP_RECORDING_QUESTION);

        alertDialogBuilder.setPositiveButton(R.string.IDMS_DIALOG_BUTTON_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DeviceRecord record = deviceRecords.get(deviceSpinner.getSelectedItemPosition());
                        switch (record.getDeviceType().getMajorType()) {

                            case CORETV:
                                new StopTimerRecordingHandler(getActivity(), record, reservationData, overwriteCallback).stopTimerRecording();
                                break;

                            default:
                                break;
                        }
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.IDMR_TEXT_CANCEL,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                });
        alertDialogBuilder.show();
    }

    /**
     * Loads the device list into the spinner and listens for device changes. On a change while
     * recording is checked, the old device's choices are saved, the rows are rebuilt for the new
     * device, and the choices are restored.
     */
    public final void setupDeviceSpinner(DeviceRecord record) {
        setupDeviceList(record);

        deviceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                // saveSelections must run with the previous selectedDevice, because its
                // capabilities decide which spinners currently hold meaningful values.
                // selectedDevice is replaced only afterwards.
                if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_recording) {
                    // 機器変更前の値を保存する
                    saveSelections(selectedDevice);
                }

                // 選択された機器を保持する
                selectedDevice = deviceRecords.get(deviceSpinner.getSelectedItemPosition());

                // 選択された機器に合わせて表示する項目を切り替える
                updateRowsFor(deviceRecords.get(position));
                if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_recording) {
                    // 保存していた値を復元する
                    restoreSelections();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * record must not be null, because its UUID is compared for every entry. If no entry matches,
     * the first device stays selected. For example, with three devices and a match on the second,
     * the selection is index 1. With fewer than two devices the spinner is disabled.
     */
    public final void setupDeviceList(DeviceRecord record) {
        List<String> deviceNames = new ArrayList<String>();

        int defaultIndex = 0;
        for (DeviceRecord r : deviceRecords) {
            deviceNames.add(r.getDisplayName());
            if (r.getUuid().equals(record.getUuid())) {
                defaultIndex = deviceRecords.indexOf(r);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.simple_spinner_item,
                deviceNames);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setSelection(defaultIndex);

        // 選択できる機器が1台以下の場合は無効にする
        if (deviceRecords.size() < 2) {
            disableView(deviceSpinner);
        } else {
            enableView(deviceSpinner);
        }
    }

    /**
     * Only forwards to refreshDeviceList.
     */
    public final void refreshDevices() {
        refreshDeviceList();
    }

    /**
     * Reloads deviceRecords for the checked record type and keeps the device that was selected
     * when it is still listed. The old selection is resolved against the old list first, because
     * positions will not line up after the list is replaced.
     */
    public final void refreshDeviceList() {
        // 選択している対象機器がある場合は取得しておく
        DeviceRecord selectRecord = null;
        if (deviceSpinner != null) {
            // getSelectedItemPosition returns -1 when nothing is selected, so the range check
            // leaves selectRecord null in that case.
            int index = deviceSpinner.getSelectedItemPosition();
            if (deviceRecords.size() > index && index >= 0) {
                selectRecord = deviceRecords.get(index);
            } else {
                deviceRecords.size();
            }
        }

        // 予約種類に応じて対象機器リストを再セットアップする。
        if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_recording) {
            // 録画
            deviceRecords = DeviceRecordUtil.getRecordsForCategory(getActivity(), DeviceRecordUtil.FuntionCategory.RECORDING_RESERVATION);
        } else {
            // リマインダ
            deviceRecords = DeviceRecordUtil.getRecordsForCategory(getActivity(), DeviceRecordUtil.FuntionCategory.REMINDER_RESERVATION);
        }

        // 対象機器がなくなったら予約ができないので、画面を閉じる
        if (deviceRecords == null || deviceRecords.size() == 0) {
            ((ReservationActivity) getActivity()).finishAndNotify();
        }

        // 再セットアップする
        if (deviceSpinner != null) {
            // Skipped during the first call from onCreateView, when the spinner does not exist
            // yet.
            setupDeviceList(selectRecord);
        }
    }

    /**
     * Keeps overwrite and auto-remove mutually exclusive from the auto-remove side. Overwrite
     * becomes selectable only when auto-remove is not "1" and a repeat is active. Otherwise
     * overwrite is forced to "0" and disabled; for example, choosing auto-remove "1" locks
     * overwrite at "0".
     */
    public final void setupAutoRemoveListener() {
        setupAutoRemoveSpinner();

        autoRemoveSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The guard covers a callback that fires before the overwrite spinner has been
                // created.
                if (overwriteSpinner == null) {
                    return;
                }

                if (reservationData.isModificationRestricted()) {
                    // 変更不可の予約では使用不可
                    disableView(overwriteSpinner);
                } else if (!autoRemoveValues.get(position).equals("1") && isRepeatActive()) {
                    // 自動削除なしの繰り返し予約では録画中断時の動作を選択可能にする
                    enableView(overwriteSpinner);
                } else {
                    // 自動削除と録画中断時の動作はともに選択できないため、選択値を「しない」にしてdisableにする。
                    overwriteSpinner.setSelection(overwriteValues.indexOf("0"));
                    disableView(overwriteSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Rebuilds the repeat options for the device and the start day of week. The third argument is
     * true when the reservation's event id is -1. If RepeatValues returns null, the spinner keeps
     * its old adapter and selection.
     */
    public final void setupRepeatSpinner(DeviceRecord record) {

        // This is the adapter's display text for the current selection, not a code. It is read
        // before the adapter is replaced and is null on the first build.
        String prevRepeat = (String) repeatSpinner.getSelectedItem();

        // 曜日情報を取得
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeHelper.getTimeMillis());
        // Calendar.DAY_OF_WEEK of the start time, where 1 is Sunday and 7 is Saturday.
        int dayOfWeek = c.get(java.util.Calendar.DAY_OF_WEEK);

        repeatValues = RepeatValues
                .getItemsForDevice(record, dayOfWeek, reservationData.getEventId() == -1);

        if (repeatValues != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.simple_spinner_item,
                    RepeatValues.getLocalizedStrings(getActivity(), repeatValues));
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            repeatSpinner.setAdapter(adapter);
            if (sceneType == ReservationSceneType.Add) {
                if (prevRepeat == null) {
                    if (fromRecordingReminder) {
                        // リマインダからの録画で、選択中の値がなければ既定の繰り返しを選択する
                        prevRepeat = getActivity().getString(R.string.IDMR_TEXT_RES_SELECT_REPEAT_WEEK);
                    }
                }
                int defaultIndex = 0;
                if (prevRepeat != null) {
                    // Matched by display text, so a previous choice carries over between devices
                    // whose lists share that entry. When a reminder-originated recording finds no
                    // match, the first weekday entry is tried, and any remaining -1 falls back to
                    // position 0.
                    int prevValueIndex = adapter.getPosition(prevRepeat);
                    if (fromRecordingReminder && prevValueIndex == -1) {
                        prevValueIndex = RepeatValues.indexOfFirstWeekday(repeatValues);
                    }
                    defaultIndex = prevValueIndex != -1 ? prevValueIndex : 0;
                }
                repeatSpinner.setSelection(defaultIndex);

                // A single option leaves nothing to choose, so the spinner is disabled.
                if (repeatValues.size() < 2) {
                    disableView(repeatSpinner);
                }
            } else if (sceneType == ReservationSceneType.Modify) {
                // In the Modify scene the reservation's own repeat code is selected. A code that
                // is not offered falls back to the first entry.
                int repeatIndex = repeatValues.indexOf(reservationData.getRepeat());
                repeatIndex = (repeatIndex != -1) ? repeatIndex : 0;

                if (reservationData.isModificationRestricted()) {
                    disableView(repeatSpinner);
                }
                repeatSpinner.setSelection(repeatIndex);
            }
        }

    }

    public final void setupQualityRow(DeviceRecord record) {
        setupQualitySpinner(record);
    }

    /**
     * Quality codes depend on the device. In the Add scene the last saved quality is used when
     * this device offers it; otherwise the device's default index is used, and contains(null) is
     * false when nothing is saved. In the Modify scene the reservation's quality is used, or index
     * 0 if it is not offered.
     */
    public final void setupQualitySpinner(DeviceRecord record) {

        qualityValues = QualityValues.getQualities(record);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                QualityValues.toDisplayNames(getActivity(), qualityValues, record.getDeviceType()));
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        qualitySpinner.setAdapter(adapter);

        if (sceneType == ReservationSceneType.Add) {
            final SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String prevQuality = pref.getString(PREV_QUALITY_KEY, null);
            if (qualityValues.contains(prevQuality)) {
                qualitySpinner.setSelection(qualityValues.indexOf(prevQuality));
            } else {
                qualitySpinner.setSelection(QualityValues.getDefaultQualityIndex(record));
            }
        } else if (sceneType == ReservationSceneType.Modify) {
            String quality = reservationData.getQuality();
            int qualityIndex = qualityValues.indexOf(quality);
            int defaultQualityIndex = (qualityIndex != -1) ? qualityIndex : 0;

            if (reservationData.isModificationRestricted()) {
                disableView(qualitySpinner);
            }
            qualitySpinner.setSelection(defaultQualityIndex);
        }
    }

    public final void setupTransferRow() {
        setupTransferSpinner();
    }

    /**
     * Transfer codes do not depend on the device. The Add scene starts at "none". The Modify scene
     * normalizes the reservation's transfer value and falls back to "none" when that value is not
     * in the list.
     */
    public final void setupTransferSpinner() {
        transferValues = TransferValues.getAllValues();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                TransferValues.getLocalizedNames(getActivity(), transferValues));
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        transferSpinner.setAdapter(adapter);
        if (sceneType == ReservationSceneType.Add) {
            int defaultIndex = transferValues.indexOf("none");
            transferSpinner.setSelection(defaultIndex);
        } else if (sceneType == ReservationSceneType.Modify) {
            String transfer = reservationData.getTransfer();
            transfer = TransferValues.normalizeValue(transfer);
            int transferIndex = transferValues.indexOf(transfer);
            transferIndex = transferIndex != -1 ? transferIndex : transferValues.indexOf("none");
            if (reservationData.isModificationRestricted()) {
                disableView(transferSpinner);
            }
            transferSpinner.setSelection(transferIndex);
        }
    }

    public final void setupDestinationRow(DeviceRecord record) {
        setupDestinationSpinner(record);
    }

    /**
     * The destination list depends on the device and on the reservation's current destination. A
     * new TransferSelectionListener is attached on every rebuild, so the transfer spinner follows
     * the chosen destination. The Add scene starts at the first destination.
     */
    public final void setupDestinationSpinner(DeviceRecord record) {
        destinationValues = DestinationValues.getDestinations(record, reservationData.getDestination());

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item, DestinationValues.toDisplayNames(getActivity(), destinationValues));
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        destinationSpinner.setAdapter(adapter);
        destinationSpinner.setOnItemSelectedListener(new TransferSelectionListener());


        if (sceneType == ReservationSceneType.Add) {
            destinationSpinner.setSelection(0);
        } else if (sceneType == ReservationSceneType.Modify) {
            int destIndex = destinationValues.indexOf(reservationData.getDestination());
            destIndex = (destIndex != -1) ? destIndex : 0;

            if (reservationData.isModificationRestricted()) {
                disableView(destinationSpinner);
            }
            destinationSpinner.setSelection(destIndex);
        }
    }

    /**
     * The grid's select callback keeps the button in step with the chosen id: label text, an
     * optional icon, and an accessibility description. The initial id comes from preferences in
     * the Add scene or from the reservation in the Modify scene, and "NONE" replaces any id not in
     * the list, including null.
     */
    public final void setupMarkingGrid() {
        List<String> markingIds = MarkingIdValues.getMarkIds();
        markingGrid.setItems(markingIds, getLayoutInflater());
        markingGrid.setOnSelectListener(new MarkingIdGridLayout.OnSelectListener() {
            @Override
            public void onSelect(String markingIdValue) {
                markingButton.setText(MarkingIdValues.getNoneMarkLabel(getActivity(), markingIdValue));
                int markingIconResId = MarkingIdValues.getMarkIconResId(markingIdValue);
                Drawable markingIcon = null;
                // A resource id of 0 means the id has no icon, so the start drawable is cleared.
                if (markingIconResId != 0) {
                    int markingIconSize = (int) getResources().getDimension(R.dimen.reservation_properties_marking_button_icon_size);
                    markingIcon = getContext().getDrawable(markingIconResId);
                    // setCompoundDrawablesRelative draws using the drawable's existing bounds, so
                    // they are set to the dimension size first.
                    markingIcon.setBounds(0, 0, markingIconSize, markingIconSize);
                }
                markingButton.setCompoundDrawablesRelative(markingIcon, null, null, null);

                //content descriptionを設定
                markingButton.setContentDescription(getContext().getString(MarkingIdValues.getMarkLabelResId(markingIdValue)));
            }
        });

        if (sceneType == ReservationSceneType.Add) {
            final SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String prevMarkingId = pref.getString(PREV_MARKING_ID_KEY, null);

            if (!markingIds.contains(prevMarkingId)) {
                prevMarkingId = "NONE";
            }

            markingGrid.selectItemByValue(prevMarkingId);
        } else if (sceneType == ReservationSceneType.Modify) {
            String markingId = reservationData.getMarkingId();
            if (!markingIds.contains(markingId)) {
                markingId = "NONE";
            }

            markingGrid.selectItemByValue(markingId);

            if (reservationData.isModificationRestricted()) {
                disableView(markingButton);
                // For restricted reservations the button is disabled and the grid hidden, so the
                // marking cannot be changed.
                markingGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The overwrite side of the mutual exclusion with auto-remove. Any overwrite code other than
     * "0" forces auto-remove to "0" and disables it, and "0" makes auto-remove selectable again.
     * Restricted reservations keep it disabled.
     */
    public final void setupOverwriteRow() {
        setupOverwriteSpinner();

        overwriteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (autoRemoveSpinner == null) {
                    return;
                }

                if (reservationData.isModificationRestricted()) {
                    // 変更不可の予約では使用不可
                    disableView(autoRemoveSpinner);
                } else if (!overwriteValues.get(position).equals("0")) {
                    // 自動削除と録画中断時の動作はともに選択できないため、選択値を「しない」にしてdisableにする。
                    autoRemoveSpinner.setSelection(autoRemoveValues.indexOf("0"));
                    disableView(autoRemoveSpinner);
                } else {
                    // 自動削除設定項目をenableにする
                    enableView(autoRemoveSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The Add scene starts at "0". In the Modify scene overwrite is only offered for a repeating
     * reservation without auto-remove. Otherwise it is locked at "0".
     */
    public final void setupOverwriteSpinner() {
        overwriteValues = OverwriteValues.getCodes();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                OverwriteValues.toDisplayNames(getActivity(), overwriteValues));
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        overwriteSpinner.setAdapter(adapter);

        if (sceneType == ReservationSceneType.Add) {
            overwriteSpinner.setSelection(overwriteValues.indexOf("0"));
        } else if (sceneType == ReservationSceneType.Modify) {
            // On the first build in onCreateView, autoRemoveValues is still null, so only the
            // repeat condition applies. The rebuild in showRowsForDevice also sees the auto-remove
            // selection.
            if (!isRepeatActive() || isAutoRemoveEnabled()) {
                // 繰り返しなし、または自動削除ありの場合は選択不可
                overwriteSpinner.setSelection(overwriteValues.indexOf("0"));
                disableView(overwriteSpinner);
            } else {
                String overwrite = reservationData.getOverwrite();
                int overwriteIndex = overwriteValues.indexOf(overwrite);
                overwriteIndex = overwriteIndex != -1 ? overwriteIndex : overwriteValues.indexOf("0");
                if (reservationData.isModificationRestricted()) {
                    disableView(overwriteSpinner);
                }
                overwriteSpinner.setSelection(overwriteIndex);
            }
        }
    }

    /**
     * Packs the current choices into a ReservationInfo. A reminder carries only the type string
     * "reminder". A recording carries the OMAKASE flag, the option codes and the type string
     * "recording". Each option is added only when the same capability that shows its row holds, so
     * hidden rows contribute nothing. savePrevSelections reads the quality back through getName,
     * the type through getEndTime and the marking id through getDeviceName.
     */
    public final ReservationInfo buildReservationParams() {
        ReservationInfo.Builder builder = new ReservationInfo.Builder();

        DeviceRecord record = deviceRecords.get(deviceSpinner.getSelectedItemPosition());

        if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_reminder) {
            // 予約種類
            builder.setEndTime("reminder");
        } else {
            // おまかせ有効設定
            boolean isOmakase = reservationData.getReservationType() == ReservationData.ReservationType.OMAKASE.ordinal();
            builder.setEnabled(isOmakase);

            // 画質設定
            if (ReservationCapabilities.hasQualityOptions(record)) {
                // The quality code goes into the builder's name field.
                builder.setName(qualityValues.get(qualitySpinner.getSelectedItemPosition()));
            }

            // 録画日種設定
            if (ReservationCapabilities.isMajorTypeSupported(record)) {
                builder.setChannelName(repeatValues.get(repeatSpinner.getSelectedItemPosition()));
            }

            // 録画先設定
            if (ReservationCapabilities.hasMultipleDestinations(record, reservationData.getDestination())) {
                builder.setDate(destinationValues.get(destinationSpinner.getSelectedItemPosition()));
            }

            // 録画後転送設定
            if (ReservationCapabilities.isReservationAvailable(record)) {
                // Transfer, overwrite and auto-remove codes go into the start-time, service-id and
                // device-uuid fields respectively.
                builder.setStartTime(transferValues.get(transferSpinner.getSelectedItemPosition()));
            }

            // 録画中断時の動作設定
            if (ReservationCapabilities.isXsrsCapable(record)) {
                builder.setServiceId(overwriteValues.get(overwriteSpinner.getSelectedItemPosition()));
            }

            // 録画完了後の自動削除設定
            if (ReservationCapabilities.isXsrsRecordable(record)) {
                builder.setDeviceUuid(autoRemoveValues.get(autoRemoveSpinner.getSelectedItemPosition()));
            }

            // マーキング機能設定
            if (ReservationCapabilities.isXsrsReservable(record)) {
                builder.setDeviceName(markingGrid.getSelectedItem());
            }

            // 予約種類
            builder.setEndTime("recording");
        }
        return builder.build();
    }

    /**
     * The repeat side of the overwrite rule. A repeat code other than "1" with auto-remove off
     * makes overwrite selectable. Any other combination forces overwrite to "0" and disables it,
     * unless the reservation is restricted, in which case overwrite is simply disabled.
     */
    public final void setupRepeatRow(DeviceRecord record) {
        setupRepeatSpinner(record);

        repeatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (overwriteSpinner == null) {
                    return;
                }

                if (reservationData.isModificationRestricted()) {
                    // 変更不可の予約では使用不可
                    disableView(overwriteSpinner);
                } else if (!repeatValues.get(position).equals("1") && !isAutoRemoveEnabled()) {
                    // 繰り返し予約で自動削除なしの場合は録画中断時の動作を選択可能にする
                    enableView(overwriteSpinner);
                } else {
                    // それ以外では選択値を「しない」にしてdisableにする
                    overwriteSpinner.setSelection(overwriteValues.indexOf("0"));
                    disableView(overwriteSpinner);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * In the Add scene the checked radio decides between recording rows and no rows. In the Modify
     * scene the reservation's own type string decides, since the radio buttons are locked there.
     * Other scene types change nothing.
     */
    public final void updateRowsForType(DeviceRecord record) {
        switch (sceneType) {
            case Add:
                // 録画をチェックしている場合のみ、各種項目を表示する
                if (recordTypeGroup.getCheckedRadioButtonId() == R.id.radio_recording) {
                    showRowsForDevice(record);
                } else {
                    hideAllRows();
                }
                break;
            case Modify:
                // 予約の種別に合わせてrowの切り替えを行う
                if (reservationData.getType().equals("recording")) {
                    showRowsForDevice(record);
                } else {
                    hideAllRows();
                }
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space in the layout.
     */
    public final void setRowVisible(View row, boolean visible) {
        if (visible) {
            row.setVisibility(View.VISIBLE);
        } else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Every option spinner is rebuilt even when its row is hidden, so no list keeps another
     * device's options. Overwrite is built before auto-remove, and each reads the other's current
     * selection to decide whether it is locked.
     */
    public final void showRowsForDevice(DeviceRecord record) {
        setRowVisible(recordingRow, ReservationCapabilities.hasQualityOptions(record));
        setupQualitySpinner(record);

        setRowVisible(repeatRow, ReservationCapabilities.isMajorTypeSupported(record));
        setupRepeatSpinner(record);

        setRowVisible(destinationRow, ReservationCapabilities.hasMultipleDestinations(record, reservationData.getDestination()));
        setupDestinationSpinner(record);

        setRowVisible(overwriteRow, ReservationCapabilities.isXsrsCapable(record));
        setupOverwriteSpinner();

        setRowVisible(autoRemoveRow, ReservationCapabilities.isXsrsRecordable(record));
        setupAutoRemoveSpinner();

        setRowVisible(transferRow, ReservationCapabilities.isReservationAvailable(record));
        setupTransferSpinner();

        setRowVisible(markingRow, ReservationCapabilities.isXsrsReservable(record));
        setupMarkingGrid();
    }


    /**
     * 「自動削除」Spinnerの初期設定を行います。
     */
    public final void setupAutoRemoveSpinner() {
        autoRemoveValues = AutoRemoveValues.getCodes();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item,
                AutoRemoveValues.toDisplayNames(getActivity(), autoRemoveValues));
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        autoRemoveSpinner.setAdapter(adapter);

        if (sceneType == ReservationSceneType.Add) {
            autoRemoveSpinner.setSelection(autoRemoveValues.indexOf("0"));
        } else if (sceneType == ReservationSceneType.Modify) {
            if (isOverwriteEnabled()) {
                // 「しない」を選択してdisableにする
                autoRemoveSpinner.setSelection(autoRemoveValues.indexOf("0"));
                disableView(autoRemoveSpinner);
            } else {
                String autoRemove = reservationData.getAutoRemove();
                int autoRemoveIndex = autoRemoveValues.indexOf(autoRemove);
                autoRemoveIndex = autoRemoveIndex != -1 ? autoRemoveIndex : autoRemoveValues.indexOf("0");

                if (reservationData.isModificationRestricted()) {
                    disableView(autoRemoveSpinner);
                }
                autoRemoveSpinner.setSelection(autoRemoveIndex);
            }
        }
    }

    /**
     * 録画先の選択に合わせて録画後転送spinnerを切り替えるリスナ
     */
    public class TransferSelectionListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            if (transferSpinner == null) {
                return;
            }

            if (reservationData.isModificationRestricted()) {
                // 変更不可の予約では使用不可
                disableView(transferSpinner);
            } else {
                // 録画後転送spinnerは録画先がHDDのとき設定可能
                String value = destinationValues.get(position);
                // For example, with transfer at position 2, choosing another destination stores 2,
                // selects "none" and disables the spinner; choosing HDD again restores position 2
                // and enables it.
                if (value.equals("HDD")) {
                    if (savedTransferPosition != -1) {
                        transferSpinner.setSelection(savedTransferPosition);
                    }
                    enableView(transferSpinner);
                } else {
                    savedTransferPosition = transferSpinner.getSelectedItemPosition();
                    transferSpinner.setSelection(transferValues.indexOf("none"));
                    disableView(transferSpinner);
                }

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Writes the saved codes back into spinners that were just rebuilt, and falls back field by
     * field when a code is absent: the device's default quality, the first repeat, the first
     * destination, and "none" for transfer. Overwrite is settled before auto-remove because the
     * auto-remove branch reads the overwrite selection.
     */
    public final void restoreSelections() {
        // 画質設定
        if (qualityValues.contains(selectedQuality)) {
            qualitySpinner.setSelection(qualityValues.indexOf(selectedQuality));
        } else {
            qualitySpinner.setSelection(QualityValues.getDefaultQualityIndex(selectedDevice));
        }

        // 録画日種設定
        int repeatIndex = RepeatValues.indexOfValue(repeatValues, selectedRepeat);
        if (repeatIndex != -1) {
            repeatSpinner.setSelection(repeatIndex);
        } else {
            repeatSpinner.setSelection(0);
        }

        // The same single-option rule as in setupRepeatSpinner: fewer than two repeat entries
        // disables the spinner.
        if (repeatValues != null && repeatValues.size() < 2) {
            disableView(repeatSpinner);
        }

        // 録画先設定
        int destinationIndex = destinationValues.indexOf(selectedDestination);
        destinationIndex = destinationIndex != -1 ? destinationIndex : 0;
        destinationSpinner.setSelection(destinationIndex);

        // 録画後転送設定
        String targetValue = TransferValues.normalizeValue(selectedTransfer);
        int transferIndex = transferValues.indexOf(targetValue);
        transferIndex = transferIndex != -1 ? transferIndex : transferValues.indexOf("none");
        transferSpinner.setSelection(transferIndex);

        // 録画中断時の動作
        if (isRepeatActive() && !isAutoRemoveEnabled() && (overwriteValues != null) && overwriteValues.contains(selectedOverwrite)) {
            overwriteSpinner.setSelection(overwriteValues.indexOf(selectedOverwrite));
        } else if (isRepeatActive() && !isAutoRemoveEnabled()) {
            overwriteSpinner.setSelection(0);
        } else {
            overwriteSpinner.setSelection(overwriteValues.indexOf("0"));
            disableView(overwriteSpinner);
        }

        // 自動削除の設定
        if (isOverwriteEnabled()) {
            autoRemoveSpinner.setSelection(autoRemoveValues.indexOf("0"));
            disableView(autoRemoveSpinner);
        } else if ((autoRemoveValues != null) && autoRemoveValues.contains(selectedAutoRemove)) {
            autoRemoveSpinner.setSelection(autoRemoveValues.indexOf(selectedAutoRemove));
        } else {
            autoRemoveSpinner.setSelection(0);
        }

        // マーキング機能設定
        if (MarkingIdValues.getMarkIds().contains(selectedMarkingId)) {
            markingGrid.selectItemByValue(selectedMarkingId);
        } else if (selectedMarkingId != null) {
            markingGrid.selectItemByValue("NONE");
        }

        // Restricted reservations lock every restorable control at the end, after the selections
        // above have been applied.
        if (reservationData.isModificationRestricted()) {
            disableView(destinationSpinner);
            disableView(transferSpinner);
            disableView(overwriteSpinner);
            disableView(autoRemoveSpinner);
            disableView(markingButton);
            markingGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the current codes for each option the given device supports, so it must run before
     * the spinners are rebuilt for another device or type. Destination is not captured for nasne
     * devices, so the earlier saved destination is kept. Transfer also records its spinner
     * position for TransferSelectionListener.
     */
    public final void saveSelections(DeviceRecord record) {
        // 録画先設定
        if (ReservationCapabilities.hasMultipleDestinations(record, reservationData.getDestination())
                && !DeviceRecordUtils.isNasne(record)) {
            selectedDestination = destinationValues.get(destinationSpinner.getSelectedItemPosition());
        }

        // 画質設定
        if (ReservationCapabilities.hasQualityOptions(record)) {
            selectedQuality = qualityValues.get(qualitySpinner.getSelectedItemPosition());
        }

        // 録画日種設定
        if (ReservationCapabilities.isMajorTypeSupported(record)) {
            selectedRepeat = repeatValues.get(repeatSpinner.getSelectedItemPosition());
        }

        // 録画後転送設定
        if (ReservationCapabilities.isReservationAvailable(record)) {
            selectedTransfer = transferValues.get(transferSpinner.getSelectedItemPosition());
            savedTransferPosition = transferSpinner.getSelectedItemPosition();
        }

        // 録画中断時の動作設定
        if (ReservationCapabilities.isXsrsCapable(record)) {
            selectedOverwrite = overwriteValues.get(overwriteSpinner.getSelectedItemPosition());
        }

        // 録画完了後の自動削除設定
        if (ReservationCapabilities.isXsrsRecordable(record)) {
            selectedAutoRemove = autoRemoveValues.get(autoRemoveSpinner.getSelectedItemPosition());
        }

        // マーキング機能設定
        if (ReservationCapabilities.isXsrsReservable(record)) {
            selectedMarkingId = markingGrid.getSelectedItem();
        }
    }

    /**
     * Only forwards to updateRowsForType.
     */
    public final void updateRowsFor(DeviceRecord record) {
        // 予約の種別に合わせてrowの切り替えを行う
        updateRowsForType(record);
    }


    /**
     * Does nothing if either argument is null. SharedPreferences treats a null string as a
     * removal, so a reminder, which has no quality, clears the saved quality. The marking id is
     * written only while the marking row is visible. commit writes synchronously.
     */
    public final void savePrevSelections(ReservationInfo params, DeviceRecord record) {
        // 前回どの機器を選択しどの録画種別を選択したのかを保存する
        if ((params != null) && (record != null)) {
            final SharedPreferences pref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(ReservationPropertiesFragment.PREV_DEVICE_KEY, record.getUuid());
            editor.putString(ReservationPropertiesFragment.PREV_QUALITY_KEY, params.getName());
            editor.putString(ReservationPropertiesFragment.PREV_RESERVATION_TYPE_KEY, params.getEndTime());
            if (markingRow.getVisibility() == View.VISIBLE) {
                editor.putString(ReservationPropertiesFragment.PREV_MARKING_ID_KEY, params.getDeviceName());
            }
            editor.commit();
        }
    }

    /**
     * Reports the reservation click to the application's activity log, with the reservation's gnId
     * and category and the main-unit execute type. A null device sends nothing.
     */
    public final void sendRequestToDevice(DeviceRecord record) {
        if (record == null) {
            return;
        }

        final ExecuteType executeType = ExecuteType.mainunit;

        ((TvSideView) getActivity().getApplication()).getActivityLog().reportRecClick(record,
                new ActionLogEntry.Builder(reservationData.getGnId(), reservationData.getCategory()).build(), executeType);

    }

}
