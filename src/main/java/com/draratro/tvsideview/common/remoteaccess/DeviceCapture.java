/*
 * Wraps the device capture service of the remote-access RPC layer in a lazily created singleton
 * that captures a target device, releases it and lists captured devices. Each public async method
 * checks that the manager is started and then runs on the remote-access executor. There it takes
 * the reference count and calls the matching synchronous method, which builds a TpBundle request,
 * invokes the named RPC and parses the reply. It then reports to the callback through
 * runOnRaThread or the notify helpers and releases the count. setActive shares the context and
 * registered flag with the event listener, which turns a revoke event into a local broadcast.
 * Events reach the listener only after setActive(true) has added it and supplied a context.
 */
package com.draratro.tvsideview.common.remoteaccess;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.telepathy.anytime.service.TpAnyTimeListener;
import com.draratro.telepathy.anytime.service.TpBundle;

import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * HomeNW Remote-Access: Capture Service.
 */
public final class DeviceCapture extends ReferenceCountedAccess implements Terminable {

    public static final String TAG = DeviceCapture.class.getSimpleName();

    /**
     * Action of the local broadcast sent when the service reports a revoke event; the revoked
     * device ID travels in EXTRA_DEVICE_ID.
     */
    public static final String ACTION_REVOKED = "com.draratro.tvsideview.remoteaccess.DeviceCapture.OnRevoked";
    public static final String EXTRA_DEVICE_ID = "com.draratro.tvsideview.remoteaccess.DeviceCapture.DeviceID";

    /**
     * Set lazily by getInstance under the class lock.
     */
    public static DeviceCapture instance = null;

    /**
     * Non-null only while active; the listener reads it and drops events while it is null.
     */
    public Context context = null;
    /**
     * Prevents adding the event listener twice; set only after addEventListener succeeds and
     * cleared when the listener is removed.
     */
    public boolean registered = false;

    /**
     * Parsed result of one CaptureDevice call: the general result, whether any returned subsystem
     * reported a nonzero result, and one entry per recognised subsystem type in the reply.
     */
    public static class CaptureOutcome {
        /**
         * Per-subsystem result; registration is filled only for a DTCP_RA entry whose result is 0
         * and stays null otherwise.
         */
        public static class SubsystemOutcome {
            public long resultCode;
            public DtcpRegistration registration;
        }
        public long resultCode;
        public boolean hasFailedSubsystem;
        public final Map<CaptureSubSystem, SubsystemOutcome> subsystemOutcomes = new HashMap<CaptureSubSystem, SubsystemOutcome>();

        public CaptureOutcome() {}
    }

    /**
     * Registration data returned for a successful DTCP_RA subsystem.
     */
    public static class DtcpRegistration {
        public final String dtcpDeviceId;
        public final String dtcpIdU;
        public final Set<RemoteHost> registrationHosts;

        public DtcpRegistration(final String dtcpDeviceId, final String dtcpIdU,
                final Set<RemoteHost> registrationHosts) {
            this.dtcpDeviceId = dtcpDeviceId;
            this.dtcpIdU = dtcpIdU;
            // Stores a read-only view rather than a copy, so later changes to the passed set would
            // still show through.
            this.registrationHosts = Collections.unmodifiableSet(registrationHosts);
        }
    }

    /**
     * One host and port from an RSRegiHost/RSRegiPort pair; without equals or hashCode overrides,
     * a HashSet of these keeps equal pairs as separate entries.
     */
    public static class RemoteHost {
        public final String host;
        public final int port;

        public RemoteHost(final String host, final int port) {
            this.host = host;
            this.port = port;
        }
     }

    /**
     * Value handed to CaptureCallback.onSuccess per subsystem; for NEXTV_RA its registration is
     * null because doCapture fills none.
     */
    public static class SubsystemRegistration {
        public DtcpRegistration registration;
    }

    /**
     * Thrown when the general capture result is not 0.
     */
    public static class CaptureResultException extends Exception {
        private static final long serialVersionUID = 6685475440836367589L;
        /**
         * The nonzero general Result; captureDeviceAsync maps 2 or 3 to TP_REG_NUM_EXCEEDED, 5 to
         * OUT_OF_HOME_NETWORK and anything else to UNDEFINED.
         */
        final long result;

        public CaptureResultException(long result) {
            this.result = result;
        }
    }

    public interface CaptureCallback extends ErrorCallback {
        /**
         * Receives a read-only map from subsystem to registration, built only when every returned
         * subsystem reported 0.
         */
        void onSuccess(final Map<CaptureSubSystem, SubsystemRegistration> subsystemInfos);
    }

    public interface ReleaseCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface CapturedDevicesCallback extends ErrorCallback {
        /**
         * Receives a set, so a device ID the service lists twice appears once and list order is
         * not kept.
         */
        void onCapturedDevices(final Set<String> devices);
    }

    /**
     * Added to the manager under this service's name by setActive; every callback returns 0, and
     * only the OnRevoked event has any effect.
     */
    public final TpAnyTimeListener.Stub listener = new TpAnyTimeListener.Stub() {
        private static final String EVENT_REVOKED = "OnRevoked";

        @Override
        public int onEvent(final String eventName, final String serviceName, final TpBundle params) throws RemoteException {
            // Copies the field once so the null check and the later use see the same value even if
            // setActive(false) clears it in between.
            final Context context = DeviceCapture.this.context;
            // A null context means the capture service is inactive, so the event is dropped.
            if (null == context) {
                return 0;
            }

            if (null == eventName || null == params) {
                return 0;
            }

            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            // Only revoke events are forwarded; other event names are acknowledged and ignored.
            if (EVENT_REVOKED.equals(eventName)) {
                sendRevokedBroadcast(params, broadcastManager);
            }

            return 0;
        }

        @Override
        public int onMsg(final String serviceName, final String msgName, final TpBundle params) throws RemoteException {
            return 0;
        }

        @Override
        public int onRPC(final String msgName, final String serviceName, final long msgId,
                final TpBundle appInfo) throws RemoteException {
            return 0;
        }

        @Override
        public int onSysEvent(final int event, final TpBundle params) throws RemoteException {
            return 0;
        }
    };

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized DeviceCapture getInstance() {
        if (null == instance) {
            instance = new DeviceCapture();
        }
        return instance;
    }

    @Override
    public String getServiceName() {
        // Name under which the event listener is added and removed.
        return "telepathy.device.devcapture2";
    }

    /**
     * Turns event delivery on or off and returns NOT_INITIALIZED if the manager cannot be started,
     * UNDEFINED if adding the listener fails, otherwise SUCCESS. Calling it twice with true adds
     * the listener once, because registered is checked first.
     */
    public synchronized RAError setActive(final boolean active) {
        final RAManager raMgr = RAManager.getInstance();
        // The context is taken from the manager only when activating without one; an existing
        // context is kept.
        if (active && null == context) {
            if (!raMgr.ensureStarted()) {
                return RAError.NOT_INITIALIZED;
            }
            context = raMgr.getContext();
        }
        if (active) {
            // Registers as terminable on every activation; terminate in turn calls
            // setActive(false).
            raMgr.registerTerminable(this);
            if (!registered) {
                try{
                    RAManager.getInstance().addEventListener(getServiceName(), listener);
                } catch (RpcCallException e) {
                    // On failure registered stays false, so a later setActive(true) retries, while
                    // the context set above is kept.
                    return RAError.UNDEFINED;
                }
                registered = true;
            }
        } else {
            if (registered) {
                RAManager.getInstance().removeEventListener(getServiceName());
                registered = false;
            }
            // Clearing the context makes the listener drop any event that still arrives.
            context = null;
        }
        return RAError.SUCCESS;
    }

    @Override
    public void terminate() {
        setActive(false);
    }

    /**
     * Captures deviceId for the given subsystems off the caller thread. If the general result is
     * nonzero, or a subsystem fails and keepRegistered is false, the device is force-released
     * before the error is reported.
     */
    public void captureDeviceAsync(final String deviceId, final CaptureCallback callback,
            final boolean keepRegistered, final CaptureParam captureParam,
            final CaptureSubSystemHolder... subsystems) {

        // If the manager is not started, checkStarted is handed the callback and nothing is
        // queued.
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }

        RemoteAccessUtils.checkNotNullArgs(deviceId);

        RpcServiceBase.runOnRaExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    // Paired with release in finally, so early returns and caught errors all give
                    // the count back.
                    acquire();

                    // Pre-flight pass: the named stack of each DTCP_RA holder must load before the
                    // request is sent; on failure ensureStackLoaded receives the callback and the
                    // task returns without capturing.
                    if (null != subsystems && subsystems.length > 0) {
                        for (final CaptureSubSystemHolder holder : subsystems) {
                            if (null == holder) {
                                continue;
                            }
                            switch (holder.getCaptureSubSystem()) {
                            case DTCP_RA:
                                // A DTCP_RA holder must be a RequestConfig; its access key is the
                                // stack name that doCapture also sends as DTCPStackName.
                                final String dtcpStackName = ((RequestConfig) holder).getAccessKey();
                                if (!DtcpManager.getInstance().ensureStackLoaded(dtcpStackName, callback)) {
                                    return;
                                }
                                break;
                            case NEXTV_RA:
                                break;
                            default:
                                // Any other subsystem type aborts the task; this exception is not
                                // among those caught below, so no callback is invoked for it.
                                throw new UnsupportedOperationException("Not implemented yet for "
                                        + holder.getCaptureSubSystem());
                            }
                        }
                    }

                    final CaptureOutcome outcome = doCapture(deviceId, captureParam, subsystems);
                    // doCapture throws on a nonzero general result, so this branch is reached
                    // through a failed subsystem.
                    if (0L != outcome.resultCode || outcome.hasFailedSubsystem) {
                        // With keepRegistered true, the partial capture is left in place for the
                        // caller.
                        if (outcome.hasFailedSubsystem && !keepRegistered) {
                            forceRelease(deviceId);
                        }

                        // A DTCP_RA entry alone decides the error: NEXTV_RA codes are consulted
                        // only when no DTCP_RA entry exists, and any unlisted code falls through
                        // to UNDEFINED. For example, DTCP_RA 0x77 gives RA_REG_REJECTED, but
                        // DTCP_RA 0 with NEXTV_RA 0x77 ends in UNDEFINED.
                        if (outcome.subsystemOutcomes.containsKey(CaptureSubSystem.DTCP_RA)) {
                            final int dtcpErrorCode = (int) outcome.subsystemOutcomes.get(CaptureSubSystem.DTCP_RA).resultCode;
                            if (dtcpErrorCode == 0x68 || dtcpErrorCode == 0x76) {
                                RpcServiceBase.notifyError(callback, RAError.OUT_OF_HOME_NETWORK);
                                return;
                            } else if (dtcpErrorCode == 0x77) {
                                RpcServiceBase.notifyError(callback, RAError.RA_REG_REJECTED);
                                return;
                            } else if (dtcpErrorCode == 0xD9) {
                                RpcServiceBase.notifyError(callback, RAError.RA_REG_REJECTED);
                                return;
                            } else if (dtcpErrorCode == 0xDA) {
                                RpcServiceBase.notifyError(callback, RAError.SERVER_TIME_NOT_ADJUSTED);
                                return;
                            }
                        } else if (outcome.subsystemOutcomes.containsKey(CaptureSubSystem.NEXTV_RA)) {
                            final int nexTVErrorCode = (int) outcome.subsystemOutcomes.get(CaptureSubSystem.NEXTV_RA).resultCode;
                            if (nexTVErrorCode == 0x76) {
                                RpcServiceBase.notifyError(callback, RAError.OUT_OF_HOME_NETWORK);
                                return;
                            } else if (nexTVErrorCode == 0x77) {
                                RpcServiceBase.notifyError(callback, RAError.RA_REG_REJECTED);
                                return;
                            } else if (nexTVErrorCode == 0xD8) {
                                RpcServiceBase.notifyError(callback, RAError.OUT_OF_HOME_NETWORK);
                                return;
                            } else if (nexTVErrorCode == 0xD9) {
                                RpcServiceBase.notifyError(callback, RAError.RA_REG_REJECTED);
                                return;
                            } else if (nexTVErrorCode == 0xDA) {
                                RpcServiceBase.notifyError(callback, RAError.SERVER_TIME_NOT_ADJUSTED);
                                return;
                            }
                        }

                        RpcServiceBase.notifyError(callback, RAError.UNDEFINED);
                        return;
                    } else {
                        // Success path: every returned subsystem reported 0; only DTCP_RA and
                        // NEXTV_RA entries are copied into the map given to the callback.
                        final Map<CaptureSubSystem, SubsystemRegistration> subsystemInfos
                                = new HashMap<CaptureSubSystem, SubsystemRegistration>();
                        for (final Map.Entry<CaptureSubSystem, CaptureOutcome.SubsystemOutcome> entry : outcome.subsystemOutcomes.entrySet()) {
                            SubsystemRegistration subsystemInfo;
                            final CaptureSubSystem subsystem = entry.getKey();

                            switch (subsystem) {
                            case DTCP_RA:
                            case NEXTV_RA:
                                subsystemInfo = new SubsystemRegistration();
                                subsystemInfo.registration = entry.getValue().registration;
                                subsystemInfos.put(subsystem, subsystemInfo);
                                break;
                            default:
                                break;
                            }
                        }
                        // Wrapped read-only before it is handed to the callback thread.
                        final Map<CaptureSubSystem, SubsystemRegistration> unmodifiable = Collections.unmodifiableMap(subsystemInfos);
                        RpcServiceBase.runOnRaThread(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSuccess(unmodifiable);
                            }
                        });
                    }
                } catch (RpcExecutionException e) {
                    // Error codes 7 and 201 are reported as TIMEOUT; any other code, including the
                    // 1 that doCapture throws on a subsystem-count mismatch, goes through
                    // notifyErrorCode unchanged.
                    switch (e.getErrorCode()) {
                    case 7:
                    case 201:
                        RpcServiceBase.notifyError(callback, RAError.TIMEOUT);
                        break;
                    default:
                        RpcServiceBase.notifyErrorCode(callback, e.getErrorCode());
                    }
                } catch (CaptureResultException e) {
                    // The general result was nonzero, so any partial registration is
                    // force-released unless the caller asked to keep it.
                    if (!keepRegistered) {
                        forceRelease(deviceId);
                    }
                    switch ((int) e.result) {
                    case 2:
                    case 3:
                        RpcServiceBase.notifyError(callback, RAError.TP_REG_NUM_EXCEEDED);
                        break;
                    case 5:
                        RpcServiceBase.notifyError(callback, RAError.OUT_OF_HOME_NETWORK);
                        break;
                    default:
                        RpcServiceBase.notifyError(callback, RAError.UNDEFINED);
                    }
                } catch (RpcCallException e) {
                    RpcServiceBase.notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    RpcServiceBase.notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } catch (PermissionException e) {
                    RpcServiceBase.notifyError(callback, RAError.PERMISSION_ERROR);
                } finally {
                    release();
                }
            }
        });
    }

    /**
     * Releases deviceId on the executor and calls onSuccess once the reply parses; a nonzero
     * per-subsystem result does not become an error here, because releaseDevice only checks that
     * each result is present.
     */
    public void releaseDeviceAsync(final String deviceId, final boolean forceRelease,
            final ReleaseCallback callback, final CaptureSubSystemHolder... subsystems) {

        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }

        RemoteAccessUtils.checkNotNullArgs(deviceId);

        RpcServiceBase.runOnRaExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    acquire();
                    releaseDevice(deviceId, forceRelease, subsystems);
                    RpcServiceBase.runOnRaThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onSuccess();
                        }

                    });
                } catch (RpcExecutionException e) {
                    // Same mapping as for capture: 7 and 201 become TIMEOUT, and other codes pass
                    // through.
                    switch (e.getErrorCode()) {
                    case 7:
                    case 201:
                        RpcServiceBase.notifyError(callback, RAError.TIMEOUT);
                        break;
                    default:
                        RpcServiceBase.notifyErrorCode(callback, e.getErrorCode());
                    }
                } catch (RpcCallException e) {
                    RpcServiceBase.notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    RpcServiceBase.notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } catch (PermissionException e) {
                    RpcServiceBase.notifyError(callback, RAError.PERMISSION_ERROR);
                } finally {
                    release();
                }
            }

        });
    }

    /**
     * Lists captured device IDs; the list is copied into a HashSet for the callback.
     */
    public void getCapturedDevicesAsync(final CapturedDevicesCallback callback) {
        if (!RAManager.getInstance().checkStarted(callback)) {
            return;
        }

        RpcServiceBase.runOnRaExecutor(new Runnable() {

            @Override
            public void run() {
                try {
                    acquire();
                    final List<String> deviceList = getCapturedDeviceList();
                    RpcServiceBase.runOnRaThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onCapturedDevices(new HashSet<String>(deviceList));
                        }

                    });
                } catch (RpcException e) {
                    // Catches both RPC failure types that getCapturedDeviceList declares and
                    // reports the raw error code.
                    RpcServiceBase.notifyErrorCode(callback, e.getErrorCode());
                } catch (UnexpectedResponseException e) {
                    RpcServiceBase.notifyError(callback, RAError.UNEXPECTED_RESPONSE);
                } catch (PermissionException e) {
                    RpcServiceBase.notifyError(callback, RAError.PERMISSION_ERROR);
                } finally {
                    release();
                }
            }

        });
    }

    /**
     * Sends one CaptureDevice RPC and parses the reply into a CaptureOutcome. captureParam may be
     * null, in which case Count is 0 and no ServiceSet or Extras are sent; a non-null one must
     * request HOMENETWORK. Bundle key or type errors, whether raised while building the request or
     * reading the reply, become UnexpectedResponseException.
     */
    public final CaptureOutcome doCapture(final String targetDeviceId, final CaptureParam captureParam,
            final CaptureSubSystemHolder[] subsystems) throws RpcExecutionException, CaptureResultException,
            RpcCallException, UnexpectedResponseException {
        if (null != captureParam && captureParam.captureType != CaptureType.HOMENETWORK) {
            throw new UnsupportedOperationException("Only HOMENETWORK is supported");
        }

        /*
         * IN: String  TargetDeviceID
         * IN: String  CaptureType
         * IN: UInt32  Count
         * IN: String  ServiceSet + Index
         * IN: TpBundle Extras (optional)
         * IN: UInt32  SubsystemCount (optional)
         * IN: String  SubsystemType + Index
         * IN: TpBundle SubsystemParam + Index
         * OUT: UInt32 Result
         * OUT: UInt32 SubsystemCount
         * OUT: String SubsystemType + Index
         * OUT: UInt32 SubsystemResult + Index
         * OUT: TpBundle SubsystemParam + Index (DTCP_RA info)
         */
        final TpBundle params = new TpBundle();
        // Replaced with a fresh bundle for each subsystem so that parameters never carry over
        // between entries.
        TpBundle subsystemParams = new TpBundle();

        try {
            params.setValue_ID("TargetDeviceID", targetDeviceId);
            // The capture type sent is always HOMENETWORK, the only type the check above lets
            // through.
            params.setValue_String("CaptureType", CaptureType.HOMENETWORK.val);
            long subsystemCount = 0;
            final StringBuilder formatBuilder = new StringBuilder();
            if (null != captureParam) {
                // Count is the number of service sets, followed by one indexed ServiceSet key per
                // set, starting at index 0.
                params.setValue_UInt32("Count", captureParam.serviceSet.size());
                long index = 0;
                for (final ServiceSet serviceSet : captureParam.serviceSet) {
                    formatBuilder.setLength(0);
                    params.setValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "ServiceSet", index++), serviceSet.val);
                }
                // Extras is sent only when there is at least one extra; each entry becomes a
                // string value in a nested bundle.
                if (captureParam.extraParams.size() > 0) {
                    final TpBundle extraParams = new TpBundle();
                    for (final Map.Entry<String, String> entry : captureParam.extraParams.entrySet()) {
                        extraParams.setValue_String(entry.getKey(), entry.getValue());
                    }
                    params.setValue_TpContainer("Extras", extraParams);
                }
            } else {
                params.setValue_UInt32("Count", 0);
            }

            if (null != subsystems && subsystems.length > 0) {
                // n counts only holders that are actually encoded, so null holders and types
                // without a case leave no gap in the indices. For example, holders DTCP_RA, null,
                // NEXTV_RA get indices 0 and 1 and SubsystemCount 2.
                long n = 0;
                for (final CaptureSubSystemHolder holder : subsystems) {
                    if (null == holder) {
                        continue;
                    }
                    subsystemParams = new TpBundle();
                    switch (holder.getCaptureSubSystem()) {
                    case DTCP_RA: {
                        params.setValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemType", n), holder.getCaptureSubSystem().val);
                        // The DTCP_RA holder must be a RequestConfig; its getters fill the named
                        // subsystem parameters.
                        final RequestConfig config = (RequestConfig) holder;
                        subsystemParams.setValue_String("DTCPStackName", config.getAccessKey());
                        subsystemParams.setValue_String("DeviceFriendlyName", config.getServerUrl());
                        subsystemParams.setValue_String("RemoteAccessAppName", config.getUserName());
                        subsystemParams.setValue_String("MediaPlayerName", config.getToken());
                        subsystemParams.setValue_UInt32("ForceRegister", config.getPort());
                        params.setValue_TpContainer(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemParam", n), subsystemParams);
                        break;
                    }
                    case NEXTV_RA: {
                        params.setValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemType", n), holder.getCaptureSubSystem().val);
                        // A NEXTV_RA holder must be a RaEndpointInfo; its host, token and secret
                        // fill three of the keys also used for DTCP_RA.
                        final RaEndpointInfo endpointInfo = (RaEndpointInfo) holder;
                        subsystemParams.setValue_String("DeviceFriendlyName", endpointInfo.getHost());
                        subsystemParams.setValue_String("RemoteAccessAppName", endpointInfo.getToken());
                        subsystemParams.setValue_String("MediaPlayerName", endpointInfo.getSecret());
                        params.setValue_TpContainer(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemParam", n), subsystemParams);
                        break;
                    }
                    default:
                        // continue skips the n++ below, so the index is not consumed.
                        continue;
                    }

                    n++;
                }
                subsystemCount = n;
            }


            // SubsystemCount is optional and omitted when no subsystem was encoded; the reply must
            // then omit it too or report 0.
            if (subsystemCount > 0) {
                params.setValue_UInt32("SubsystemCount", subsystemCount);
            }

            TpBundle result;
            try {
                // If a RpcFailureWithResultException has error code 1, it still carries a reply,
                // which is parsed as normal so that its Result and subsystem results can be
                // reported; any other code is rethrown.
                result = invokeWithResult("CaptureDevice", params, RemoteAccessUtils.getLocalId());
            } catch (RpcFailureWithResultException e) {
                if (1 == e.getErrorCode()) {
                    result = e.getResponse();
                } else {
                    throw e;
                }

            }

            // A missing Result key raises InvalidKeyException, which is turned into
            // UnexpectedResponseException below.
            final long generalResult = result.getValue_UInt32("Result");

            // The initializer throws CaptureResultException for a nonzero Result, so no subsystem
            // data is read in that case.
            final CaptureOutcome outcome = new CaptureOutcome() {
                {
                    resultCode = generalResult;

                    if (resultCode != 0) {
                        throw new CaptureResultException(resultCode);
                    }
                }
            };

            long returnedSubsystemCount = 0;
            try {
                // A reply without SubsystemCount counts as reporting 0.
                returnedSubsystemCount = result.getValue_UInt32("SubsystemCount");
            } catch (InvalidKeyException e) {
                // no subsystems in the response
            }

            // Request and reply must agree on the number of subsystems: sending 2 and getting no
            // SubsystemCount back gives 2 != 0 and raises RpcExecutionException with code 1.
            if (subsystemCount != returnedSubsystemCount) {
                throw new RpcExecutionException(1);
            }

            for (long currentCount = 0; currentCount < returnedSubsystemCount; ++currentCount) {
                CaptureSubSystem subsystem;
                try {
                    // An unknown SubsystemType is skipped entirely, so its result is neither read
                    // nor counted as a failure.
                    subsystem = CaptureSubSystem.getSubSystem(
                            result.getValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemType", currentCount)));
                } catch (UndefinedEnumException e) {
                    continue;
                }

                final long currentSubsystemResult = result.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemResult", currentCount));
                // Any nonzero subsystem result marks the whole outcome as having a failed
                // subsystem.
                final CaptureOutcome.SubsystemOutcome subsystemOutcome = new CaptureOutcome.SubsystemOutcome() {
                    {
                        resultCode = currentSubsystemResult;
                        if (resultCode != 0) {
                            outcome.hasFailedSubsystem = true;
                        }
                    }
                };

                // Only a successful DTCP_RA entry carries registration data; failed entries and
                // NEXTV_RA entries are stored with a null registration.
                if (0L == currentSubsystemResult) {
                    switch (subsystem) {
                    case DTCP_RA: {
                        final TpBundle subSystemInfo = result.getValue_TpContainer(
                                RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemParam", currentCount));

                        final String subsystemDeviceId = subSystemInfo.getValue_String("DtcpDevID");
                        final String dtcpIdU = subSystemInfo.getValue_String("DtcpIDu");

                        final Set<RemoteHost> registrationHosts = new HashSet<RemoteHost>();
                        // RSRegiCount indexed host/port pairs follow; each port is read as an
                        // unsigned 32-bit value and narrowed to int.
                        final long hostCount = subSystemInfo.getValue_UInt32("RSRegiCount");
                        for (long j = 0; j < hostCount; ++j) {
                            registrationHosts.add(new RemoteHost(subSystemInfo.getValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "RSRegiHost", j)),
                                    (int) subSystemInfo.getValue_UInt32(RemoteAccessUtils.formatIndexedKey(formatBuilder, "RSRegiPort", j))));
                        }
                        subsystemOutcome.registration = new DtcpRegistration(subsystemDeviceId, dtcpIdU, registrationHosts);
                        break;
                    }
                    case NEXTV_RA: {
                        break;
                    }
                    default:
                        break;
                    }
                    // Keyed by subsystem, so a type repeated in the reply keeps only its last
                    // entry.
                    outcome.subsystemOutcomes.put(subsystem, subsystemOutcome);
                } else {
                    outcome.subsystemOutcomes.put(subsystem, subsystemOutcome);
                }
            }
            return outcome;
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Sends one ReleaseDevice RPC whose subsystem list is built the same way as for CaptureDevice,
     * with ForceRelease set to 1 or 0 and no ForceRegister or capture type. It checks the reply's
     * subsystem count and that each recognised entry has a SubsystemResult, but it ignores the
     * result values.
     */
    public final void releaseDevice(final String targetDeviceId, final boolean forceRelease,
            final CaptureSubSystemHolder[] subsystems) throws RpcExecutionException,
            RpcCallException, UnexpectedResponseException {
        /*
         * IN: String  TargetDeviceID
         * IN: UInt32  ForceRelease
         * IN: UInt32  SubsystemCount (optional)
         * IN: String  SubsystemType + Index
         * IN: TpBundle SubsystemParam + Index
         * OUT: UInt32 SubsystemCount
         * OUT: String SubsystemType + Index
         * OUT: UInt32 SubsystemResult + Index
         */
        final TpBundle params = new TpBundle();
        TpBundle subsystemParams = new TpBundle();
        try {
            params.setValue_ID("TargetDeviceID", targetDeviceId);
            long subsystemCount = 0;
            params.setValue_UInt32("ForceRelease", forceRelease ? 1 : 0);
            final StringBuilder formatBuilder = new StringBuilder();
            if (null != subsystems && subsystems.length > 0) {
                long n = 0;
                for (final CaptureSubSystemHolder holder : subsystems) {
                    if (null == holder) {
                        continue;
                    }

                    subsystemParams = new TpBundle();
                    switch (holder.getCaptureSubSystem()) {
                    case DTCP_RA: {
                        params.setValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemType", n), holder.getCaptureSubSystem().val);
                        final RequestConfig config = (RequestConfig) holder;
                        subsystemParams.setValue_String("DTCPStackName", config.getAccessKey());
                        subsystemParams.setValue_String("DeviceFriendlyName", config.getServerUrl());
                        subsystemParams.setValue_String("RemoteAccessAppName", config.getUserName());
                        subsystemParams.setValue_String("MediaPlayerName", config.getToken());
                        params.setValue_TpContainer(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemParam", n), subsystemParams);
                        break;
                    }
                    case NEXTV_RA: {
                        params.setValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemType", n), holder.getCaptureSubSystem().val);
                        final RaEndpointInfo endpointInfo = (RaEndpointInfo) holder;
                        subsystemParams.setValue_String("DeviceFriendlyName", endpointInfo.getHost());
                        subsystemParams.setValue_String("RemoteAccessAppName", endpointInfo.getToken());
                        subsystemParams.setValue_String("MediaPlayerName", endpointInfo.getSecret());
                        params.setValue_TpContainer(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemParam", n), subsystemParams);
                        break;
                    }
                    default:
                        continue;
                    }

                    n++;
                }

                subsystemCount = n;
            }

            if (subsystemCount > 0) {
                params.setValue_UInt32("SubsystemCount", subsystemCount);
            }

            TpBundle result;
            try {
                // As in doCapture, a failure with error code 1 still supplies a reply to parse.
                result = invokeWithResult("ReleaseDevice", params, RemoteAccessUtils.getLocalId());
            } catch (RpcFailureWithResultException e) {
                if (1 == e.getErrorCode()) {
                    result = e.getResponse();
                } else {
                    throw e;
                }
            }

            long returnedSubsystemCount = 0;
            try {
                returnedSubsystemCount = result.getValue_UInt32("SubsystemCount");
            } catch (InvalidKeyException e) {
                // no subsystems in the response
            }

            // Same count rule as in doCapture; a mismatch raises RpcExecutionException with code
            // 1.
            if (subsystemCount != returnedSubsystemCount) {
                throw new RpcExecutionException(1);
            }

            for (long currentCount = 0; currentCount < returnedSubsystemCount; ++currentCount) {
                CaptureSubSystem subsystem;

                try {
                    subsystem = CaptureSubSystem.getSubSystem(
                            result.getValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemType", currentCount)));
                } catch (UndefinedEnumException e) {
                    continue;
                }
                // Each known subsystem entry must carry a result
                result.getValue_UInt32(
                        RemoteAccessUtils.formatIndexedKey(formatBuilder, "SubsystemResult", currentCount));

            }
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Calls GetCapturedDeviceList with no parameters and reads Count indexed DeviceID strings,
     * starting at index 0. A missing Count or DeviceID becomes UnexpectedResponseException, and a
     * Count of 0 yields an empty list.
     */
    public final List<String> getCapturedDeviceList() throws RpcExecutionException, RpcCallException,
            UnexpectedResponseException {
        /*
            IN: (NONE)
            OUT: UInt32 Count
            OUT: String DeviceID + Index
        */

        try {
            final TpBundle result = invokeWithResult("GetCapturedDeviceList", null, RemoteAccessUtils.getLocalId());

            final List<String> targetDevices = new ArrayList<String>();
            long currentCount = 0;
            final StringBuilder formatBuilder = new StringBuilder();
            for (long maxCount = result.getValue_UInt32("Count"); currentCount < maxCount; ++currentCount) {
                targetDevices.add(result.getValue_String(RemoteAccessUtils.formatIndexedKey(formatBuilder, "DeviceID", currentCount)));
            }
            return targetDevices;
        } catch (InvalidKeyException e) {
            throw new UnexpectedResponseException(e.getMessage());
        } catch (InvalidParameterException e) {
            throw new UnexpectedResponseException(e.getMessage());
        }
    }

    /**
     * Releases deviceId with ForceRelease set and no subsystems, so no SubsystemCount is sent and
     * the reply must report none. RPC and parse failures are swallowed, so the caller goes on to
     * report its own error.
     */
    public final void forceRelease(final String deviceId) {
        try {
            releaseDevice(deviceId, true, null);
        } catch (RpcException e) {
            // best effort, failures are ignored
        } catch (UnexpectedResponseException e) {
            // best effort, failures are ignored
        }
    }

    /**
     * Reads DeviceID from the event parameters and sends ACTION_REVOKED carrying it through the
     * app-local broadcast manager; an event without a valid DeviceID produces no broadcast.
     */
    public static void sendRevokedBroadcast(final TpBundle params, final LocalBroadcastManager broadcastManager) {
        try {
            final String revokedDeviceId = params.getValue_ID("DeviceID");
            final Intent revokedBroadcast = new Intent(ACTION_REVOKED);
            revokedBroadcast.putExtra(EXTRA_DEVICE_ID, revokedDeviceId);
            broadcastManager.sendBroadcast(revokedBroadcast);
        } catch (InvalidKeyException e) {
            // ignore events without a valid device ID
        } catch (InvalidParameterException e) {
            // ignore events without a valid device ID
        }
    }

}
