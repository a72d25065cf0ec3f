package com.draratro.tvsideview.ui.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ProgressDialog2;

import com.draratro.tvsideview.R;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.connection.DeviceInitResult;
import com.draratro.tvsideview.common.device.ConnectUtil;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.functions.recording.title.detail.RecordedTitlePlayTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.scalar.TvStandIn;

/**
 * The connect sequence's branches when the registered device is not found on the Wi-Fi network
 * (it no longer answers discovery): the user is told it is off, or, for a device registered by its
 * IP address, asked for its new address.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectSequenceTest {

    private final TvStandIn tv = new TvStandIn();
    private DeviceInitResult result;

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void aDeviceNotFoundIsReportedPoweredOff() throws Exception {
        AlertDialog dialog = connectToASilentDevice(false);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.IDMR_TEXT_GUIDE_ERROR_POWERED_OFF_OLD),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceInitResult.SSDP_ERROR, result);
    }

    @Test
    public void aDeviceRegisteredByIpNotFoundAsksForItsNewAddress() throws Exception {
        AlertDialog dialog = connectToASilentDevice(true);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.MSG_60188), shadowOf(dialog).getTitle().toString());
    }

    /** Connects to a registered device that was used over Wi-Fi and has gone silent; returns the dialog shown. */
    private AlertDialog connectToASilentDevice(boolean registeredByIp) throws Exception {
        tv.start();
        TvSideView app = (TvSideView) RuntimeEnvironment.getApplication();
        DeviceRecord record = RecordedTitlePlayTest.recorderOnWifi(app, tv);
        record.setRegisteredByIp(registeredByIp);
        tv.stop();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        DeviceConnectSequence.startWithType(activity, record, ConnectUtil.FunctionType.FUNCTION_GENERAL,
                new DeviceConnectSequence.ConnectSequenceCallback() {
                    @Override
                    public void onResult(DeviceInitResult initResult) {
                        result = initResult;
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // discovery gives up after its 10 s wait
        AlertDialog dialog = null;
        for (int i = 0; i < 1200 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog instanceof ProgressDialog2) { // the connecting notice
                dialog = null;
            }
        }
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }
}
