/*
 * Decides what the watch button does, branching on the item type shown in the function bar's
 * device selector. Renderer starts the fragment's streaming flow, Mobile logs the choice and tunes
 * on the phone through TuneSequence, and Device, on a mobile data connection, turns some recorder
 * types away with a toast. Anything not handled by then reaches the common tail: an "ir:" uuid is
 * tuned by IR, any other uuid starts DeviceConnectSequence, and DeviceSelectCallback carries the
 * flow on.
 */
package com.draratro.tvsideview.functions.epg.detail;

import android.view.View;
import android.widget.Toast;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.activitylog.ActionLogUtil;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.util.ChannelTypeMapper;
import com.draratro.tvsideview.common.util.CountryChecks;
import com.draratro.tvsideview.common.util.NetworkUtil;
import com.draratro.tvsideview.ui.sequence.DeviceConnectSequence;
import com.draratro.tvsideview.ui.sequence.TuneSequence;
import com.draratro.tvsideview.util.ToastUtil;

/**
 * Handles clicks on the watch button of the function bar.
 */
public class FunctionClickListener implements View.OnClickListener {

    final ProgramDetailFragment2 fragment;

    public FunctionClickListener(ProgramDetailFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // A destroyed view or an airing not yet known makes the click a no-op, with no toast.
        if (fragment.isViewDestroyed() || fragment.getAiring() == null) {
            return;
        }

        // The button works only if the airing is on now, canUseRemote reports a way to tune or
        // watch it, or the United States country check holds; otherwise a short toast says the
        // function is unavailable.
        if (fragment.getAiring() == null || !(fragment.isAiringOnNow() || fragment.canUseRemote() || CountryChecks.isUnitedStates())) {
            ToastUtil.showToast(fragment.getToastActivity().getApplicationContext(),
                    R.string.function_not_available,
                    Toast.LENGTH_SHORT);
            return;
        }

        String msg = null;
        String uuid = fragment.getUuidBar().getDisplayedUuid();
        TvSideViewApplication app = (TvSideView) fragment.getAppActivity().getApplication();
        if (app == null) {
            return;
        }

        // getSelectionBar and getSwitchTypeBar both return the same function bar, so this check
        // keeps a null item type out of the enum switch below, where it would throw a
        // NullPointerException.
        if (fragment.getSelectionBar().getDisplayedItemType() == null) {
            return;
        }

        switch (fragment.getSwitchTypeBar().getDisplayedItemType()) {
            case Renderer:
                fragment.startRecordingFlow();
                return;
            case Mobile:
                // ログ記録
                String airingId = fragment.getAiringId();
                if (fragment.getActionLogger() != null && airingId != null) {
                    fragment.getActionLogger().reportPlayProgramOnMobile(ActionLogUtil.Placement.DETAIL_CONTENT,
                            airingId,
                            ChannelTypeMapper.nameToUri(fragment.getBroadcastingType(fragment.getAiring().getChannelid())));
                }

                TuneSequence.startAiringTune(fragment.getSequenceActivity(),
                        fragment.getDeviceAdapter(),
                        fragment.getAiring(),
                        fragment.getChannelNumber(),
                        fragment.getChannelSignal(),
                        fragment.getProgramId(),
                        fragment.getProgramCategory());
                return;
            case Device:
                // The recorder checks apply only on a mobile data connection; on any other
                // connection the Device branch falls straight through to the common tail.
                if (NetworkUtil.isMobileConnected(fragment.getContext())) {
                    DeviceRecord record2;
                    try {
                        // An IllegalArgumentException from the lookup is treated like an unknown
                        // device, and an unknown device leaves the switch to try the common tail.
                        record2 = app.getRemoteClientManager().getRecord(uuid);
                    } catch (IllegalArgumentException e) {
                        record2 = null;
                    }
                    if (record2 == null) {
                        break;
                    }
                    // Example on mobile data: a NASNE device or a BDR that is 10G or later gets
                    // streaming_cannot_start, an older BDR gets device_init_failed with its alias
                    // name, and every other major type falls through.
                    if (record2.getDeviceType().getMajorType() == MajorDeviceType.NASNE) {
                        ToastUtil.showToast(fragment.getNasneToastActivity().getApplicationContext(),
                                R.string.streaming_cannot_start,
                                Toast.LENGTH_SHORT);
                        return;
                    } else if (record2.getDeviceType().getMajorType() == MajorDeviceType.BDR) {
                        if (DeviceType.isBDR10GorLater(record2.getDeviceType())) {
                            ToastUtil.showToast(fragment.getBdrToastActivity().getApplicationContext(),
                                    R.string.streaming_cannot_start,
                                    Toast.LENGTH_SHORT);
                            return;
                        } else {
                            msg = fragment.getBdrMessageActivity().getString(R.string.device_init_failed,
                                    record2.getClientAliasName());
                            ToastUtil.showToast(fragment.getErrorToastActivity().getApplicationContext(),
                                    msg,
                                    Toast.LENGTH_SHORT);
                            return;
                        }

                    }
                }
                break;
            default:
                break;
        }

        // A uuid with the "ir:" prefix skips the connect sequence and is tuned directly, but only
        // if the data manager holds that device.
        if (uuid.startsWith("ir:")) {
            boolean connectable = app.getDataManager().hasDevice(uuid);
            if (!connectable) {
                return;
            }
            fragment.selectIrDevice(uuid);
            return;
        }

        try {
            final DeviceRecord selectedDevice = app.getRemoteClientManager().getRecord(uuid);
            DeviceSelectCallback callback2 = new DeviceSelectCallback(this, selectedDevice, uuid);
            // The connect result arrives in DeviceSelectCallback, which keeps this listener, the
            // record and the selected uuid for the next step.
            DeviceConnectSequence.startWithType(fragment.getTuneActivity(), selectedDevice, ConnectUtil.FunctionType.FUNCTION_PELNERA, callback2);
        } catch (IllegalArgumentException e) {
            // The selected device is not registered.
        }
    }
}
