/*
 * Answers which registered devices can record, reserve, remind or receive transfers. Each list
 * method fetches records for one or two protocols from the application's remote client manager and
 * copies those that pass one of the public predicates into a new list. Each has-method runs the
 * same kind of scan but returns true at the first match. The predicates differ only in which
 * DeviceRecord and DeviceType flags they accept, so one device can appear in several lists, and
 * nothing is cached: every call queries the manager again.
 */
package com.draratro.tvsideview.util;

import android.content.Context;

import com.draratro.sel.espresso.util.CommonRecordingUtil;
import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.ClientType;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.MajorDeviceType;
import com.draratro.tvsideview.common.telvalin.TelvaLinUtil;

import app.recording.RecordingDao;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecordFilters {

    /**
     * Returns SCALAR devices that pass isRecordEnabled, so demo devices are kept even without
     * recording support. The result is a fresh list the caller may modify, and a null context
     * throws IllegalArgumentException, as in the other list methods.
     */
    public static List<DeviceRecord> getScalarRecordDevices(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);

        List<DeviceRecord> ret = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            if (isRecordEnabled(device)) {
                ret.add(device);
            }
        }

        return ret;
    }

    /**
     * Keeps only XSRS devices whose type is a BDR with XSRS reservation, as tested by
     * isBdrXsrsReservation.
     */
    public static List<DeviceRecord> getXsrsReservationDevices(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);

        List<DeviceRecord> ret = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            if (isBdrXsrsReservation(device)) {
                ret.add(device);
            }
        }

        return ret;

    }

    /**
     * Accepts SCALAR and XSRS devices that support recording, are demo devices, or have the client
     * type DEDICATED_XSRS.
     */
    public static List<DeviceRecord> getScalarOrXsrsRecordDevices(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);

        List<DeviceRecord> ret = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            if (isRecordWithDedicatedXsrs(device, context)) {
                ret.add(device);
            }
        }

        return ret;
    }

    /**
     * isDedicatedXsrsRecordable applies the same three-way test as isRecordWithDedicatedXsrs, so
     * for the same context this returns the same devices as getScalarOrXsrsRecordDevices.
     */
    public static List<DeviceRecord> getDedicatedXsrsDevices(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);

        List<DeviceRecord> ret = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            if (isDedicatedXsrsRecordable(device)) {
                ret.add(device);
            }
        }

        return ret;
    }

    /**
     * Filters SCALAR devices on reminder support alone; recording support plays no part.
     */
    public static List<DeviceRecord> getSupportedScalarDevices(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }

        ArrayList<DeviceRecord> list = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);

        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            if (device.isReminderSupported()) {
                result.add(device);
            }
        }

        return result;
    }

    public static List<DeviceRecord> getPlayableDevices(final Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }

        ArrayList<DeviceRecord> list = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);

        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            // A device is kept if any of the three predicates holds, and evaluation stops at the
            // first true one. isBdrXsrsReservation therefore runs only for devices that neither
            // support recording nor are demo devices. For example, a SCALAR device with only
            // reminder support fails the first two tests and passes isRecordable.
            if (isRecordEnabled(device) || isBdrXsrsReservation(device) || isRecordable(device)) {
                result.add(device);
            }
        }

        return result;
    }

    /**
     * Keeps SCALAR and XSRS devices that support recording or reminders; the demo flag is ignored
     * here.
     */
    public static List<DeviceRecord> getRecordableScalarXsrsDevices(final Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null context is not allowed");
        }

        ArrayList<DeviceRecord> list = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);

        List<DeviceRecord> result = new ArrayList<DeviceRecord>();
        for (DeviceRecord device : list) {
            if (isRecordable(device)) {
                result.add(device);
            }
        }

        return result;
    }

    /**
     * Stops at the first SCALAR device that passes isRecordEnabled, so it is true exactly when
     * getScalarRecordDevices would return a non-empty list. A null list from the manager yields
     * false.
     */
    public static boolean hasScalarRecordDevice(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isRecordEnabled(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null record is rejected before it is dereferenced. Demo devices pass even when they do not
     * report recording support.
     */
    public static boolean isRecordEnabled(DeviceRecord target) {
        return (target != null)
                && (target.isRecordingSupported() || target.isDemoDevice());
    }

    /**
     * Same test as getScalarOrXsrsRecordDevices, but it stops at the first match instead of
     * building a list.
     */
    public static boolean hasDedicatedXsrsOrScalarDevice(Context context) {
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS, ClientType.ClientProtocol.SCALAR);

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isRecordWithDedicatedXsrs(device, context)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for recording support, the DEDICATED_XSRS client type, or a demo device; a null record
     * is rejected first.
     */
    public static boolean isRecordWithDedicatedXsrs(DeviceRecord target, Context context) {
        return (target != null)
                && (target.isRecordingSupported() || target.getClientType() == ClientType.DEDICATED_XSRS || target.isDemoDevice());
    }

    /**
     * Requires a device that both passes isScalarRecordCapable and is accepted by
     * CommonRecordingUtil.isJapanOrNonBraviaDevice. No protocol is passed to the manager here, so
     * the candidates are whatever it returns for an empty protocol list rather than only SCALAR
     * records.
     */
    public static boolean hasJapanScalarDevice(final Context context) {

        ArrayList<DeviceRecord> list = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol();

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isScalarRecordCapable(device) && CommonRecordingUtil.isJapanOrNonBraviaDevice(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as isRecordEnabled.
     */
    public static boolean isScalarRecordCapable(DeviceRecord target) {
        return (target != null)
                && (target.isRecordingSupported() || target.isDemoDevice());
    }

    /**
     * Works like hasJapanScalarDevice, except that the capability test also admits DEDICATED_XSRS
     * clients.
     */
    public static boolean hasJapanDedicatedDevice(final Context context) {

        ArrayList<DeviceRecord> list = ((TvSideView) context.getApplicationContext()).getRemoteClientManager().getRecordsByProtocol();

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isDedicatedXsrsRecordable(device) && CommonRecordingUtil.isJapanOrNonBraviaDevice(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as isRecordWithDedicatedXsrs, without the context argument.
     */
    public static boolean isDedicatedXsrsRecordable(DeviceRecord target) {
        return (target != null)
                && (target.isRecordingSupported() || target.getClientType() == ClientType.DEDICATED_XSRS || target.isDemoDevice());
    }

    /**
     * True at the first device that supports reminders and passes
     * CommonRecordingUtil.isJapanOrNonBraviaDevice. Candidates come from the same protocol-less
     * query as the other Japan checks.
     */
    public static boolean hasJapanOrNonBraviaReminderDevice(Context context) {
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol();

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (device.isReminderSupported() && CommonRecordingUtil.isJapanOrNonBraviaDevice(device)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isJapanOrNonBraviaOnly(final Context context) {
        // Runs two independent scans. It is true when some device that passes the
        // Japan-or-non-Bravia test supports reminders while no SCALAR or XSRS device passes
        // isRecordWithDedicatedXsrs. For example, if the only device supports reminders and passes
        // that test, but has no recording support, no demo flag and no DEDICATED_XSRS type, the
        // result is true.
        return hasJapanOrNonBraviaReminderDevice(context) && !hasDedicatedXsrsOrScalarDevice(context);
    }

    /**
     * Counts a SCALAR device that supports either recording or reminders; the demo flag is not
     * considered.
     */
    public static boolean hasScalarDeviceInRecording(final Context context) {
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR);

        for (DeviceRecord device : list) {
            if (device.isRecordingSupported() || device.isReminderSupported()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Boolean form of getXsrsReservationDevices: true at the first XSRS record that is a BDR with
     * XSRS reservation.
     */
    public static boolean hasXsrsTransferDevice(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Null Context is not allowed");
        }
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isBdrXsrsReservation(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the other predicates, this one reads the device type rather than the record's own
     * support flags.
     */
    public static boolean isBdrXsrsReservation(DeviceRecord target) {
        return target.getDeviceType().getMajorType() == MajorDeviceType.BDR
                && target.getDeviceType().isXsrsReservation();
    }

    /**
     * True at the first SCALAR or XSRS device that passes isRecordable; a null list from the
     * manager yields false.
     */
    public static boolean hasRecordableDevice(Context context) throws IllegalArgumentException {
        ArrayList<DeviceRecord> list = ((TvSideView) context
                .getApplicationContext()).getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.SCALAR, ClientType.ClientProtocol.XSRS);

        if (list == null) {
            return false;
        }

        for (DeviceRecord device : list) {
            if (isRecordable(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike isRecordEnabled, reminder support qualifies here and the demo flag does not.
     */
    public static boolean isRecordable(DeviceRecord target) {
        return (target != null)
                && (target.isRecordingSupported() || target.isReminderSupported());
    }

    /**
     * Checks whether a wireless transfer target exists now or in the transfer history.
     */
    public static boolean hasTelvaLinTarget(Context context) {
        TvSideViewApplication tvSideView = (TvSideView) context.getApplicationContext();
        if (tvSideView == null) {
            return false;
        }
        // Live XSRS devices are checked first. A match returns before the transfer history is read
        // through RecordingDao, so the database is queried only when no current device can
        // transfer.
        ArrayList<DeviceRecord> list = tvSideView.getRemoteClientManager().getRecordsByProtocol(ClientType.ClientProtocol.XSRS);
        for (DeviceRecord device : list) {
            if (TelvaLinUtil.canTransfer(device)) {
                return true;
            }
        }

        // check the history of transfer
        List<?> records = new RecordingDao(context).listTransferred();
        // A non-empty transfer history is enough to report a target.
        return records.size() > 0;
    }
}
