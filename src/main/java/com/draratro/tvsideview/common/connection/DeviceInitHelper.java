/*
 * Defines the per-protocol initialisation tasks that a task chain runs to connect to a device,
 * plus the parameter object they share. Each task starts an asynchronous connect on its protocol
 * client, and each client callback reports one outcome to the task's ConnectionTask listener:
 * success, failure or cancellation. On failure the task first stores a DeviceInitResult in the
 * params so the listener can read why. Status or integer codes from the clients are translated by
 * mapping methods in the task classes, and cancel forwards to the client's own cancel call.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;

import com.draratro.tvsideview.common.devicerecord.ProtocolClient;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.unr.MUnrClient;

import java.util.Objects;

public class DeviceInitHelper {

    public static final String TAG = "h";

    public static String getTag() {
        return TAG;
    }

    /**
     * This mutable context is shared across one initialisation run; the tasks here set result only
     * on failure.
     */
    public static class InitTaskParams extends ConnectionTask.TaskContext {
        public String deviceId;
        public Context context;
        public DeviceInitResult result;
    }

    /**
     * Holds the protocol client and turns outcomes into listener calls: success advances the chain
     * through onTaskAdvance, failure calls onTaskFailed and cancellation calls onTaskCancelled.
     */
    public static abstract class InitTaskBase extends ConnectionTask {

        public final ProtocolClient client;

        public InitTaskBase(ProtocolClient client, ConnectionTask.TaskListener listener) {
            super(listener);
            this.client = client;
        }

        public ProtocolClient getClient() {
            return client;
        }

        public void notifySucceeded(InitTaskParams params) {
            getListener().onTaskAdvance(params);
        }

        public void notifyFailed(InitTaskParams params) {
            getListener().onTaskFailed(params);
        }

        public void notifyCanceled(InitTaskParams params) {
            getListener().onTaskCancelled(params);
        }
    }

    public static class MUnrInitTask extends InitTaskBase implements ConnectionTask.Cancellable {

        public MUnrInitTask(MUnrClient client, ConnectionTask.TaskListener listener) {
            super(client, listener);
        }

        /**
         * Holds the id returned by requestConnect, which cancel uses to stop that request; it
         * stays -1 until execute has run.
         */
        public int pendingRequestId = -1;

        @Override
        public void execute(ConnectionTask.TaskContext params) {
            DeviceInitHelper.getTag();
            final InitTaskParams initParams = (InitTaskParams) params;
            // The request id is saved as soon as requestConnect returns, so cancel can target it
            // while the callback is still pending.
            pendingRequestId =
                    ((MUnrClient) getClient()).requestConnect(new MUnrClient.ResultCallback() {
                        @Override
                        public void onResult(StatusCode code) {
                            DeviceInitHelper.getTag();
                            Objects.toString(code);
                            DeviceInitResult result = toDeviceInitResult(code);
                            // Any status other than OK ends the task as failed, and the mapped
                            // reason is stored before the listener is told.
                            switch (result) {
                            case SUCCESS:
                                notifySucceeded(initParams);
                                break;
                            default:
                                initParams.result = result;
                                notifyFailed(initParams);
                                break;
                            }
                        }

                        @Override
                        public void onCancelNotify() {
                            notifyCanceled(initParams);
                        }

        });
        }

        @Override
        public void cancel() {
            DeviceInitHelper.getTag();
            ((MUnrClient)getClient()).cancelTask(pendingRequestId);
        }

        /**
         * Maps a status code to a result. For example, NetworkError becomes
         * SSDP_ERROR_TRANSPORT_DISCONNECTED and Forbidden becomes UNAUTHORIZED, while any status
         * not listed falls back to GENERAL_ERROR.
         */
        public final DeviceInitResult toDeviceInitResult(StatusCode code) {
            switch (code) {
            case OK:
                return DeviceInitResult.SUCCESS;
            case WiFiError:
                return DeviceInitResult.WIFI_ERROR;
            case SsdpError:
                return DeviceInitResult.SSDP_ERROR;
            case NetworkError:
                return DeviceInitResult.SSDP_ERROR_TRANSPORT_DISCONNECTED;
            case ServerError:
                return DeviceInitResult.SERVER_ERROR;
            case Forbidden:
                return DeviceInitResult.UNAUTHORIZED;
            default:
                return DeviceInitResult.GENERAL_ERROR;
            }
        }
    }

    /**
     * Serves as the shared base for the two scalar tasks, which both cancel through cancelConnect
     * and translate integer error codes with mapScalarErrorCode.
     */
    public static abstract class ScalarInitTaskBase extends InitTaskBase implements ConnectionTask.Cancellable {

        public ScalarInitTaskBase(ScalarClient client, ConnectionTask.TaskListener listener) {
            super(client, listener);
        }

        @Override
        public void cancel() {
            DeviceInitHelper.getTag();
            ((ScalarClient)getClient()).cancelConnect();
        }

        /**
         * Starts from GENERAL_ERROR and overwrites it only for listed codes, so an unlisted code
         * such as 999 stays GENERAL_ERROR. -3 and 2 both map to TIMEOUT, 401 maps to NEEDS_PIN and
         * 403 to UNAUTHORIZED. -2 is not listed because both callers treat it as a cancel before
         * reaching this method.
         */
        public DeviceInitResult mapScalarErrorCode(int code) {
            DeviceInitResult result = DeviceInitResult.GENERAL_ERROR;
            switch (code) {
            case 0:
                result = DeviceInitResult.SUCCESS;
                break;
            case -3:
            case 2:
                result = DeviceInitResult.TIMEOUT;
                break;
            case 7:
                result = DeviceInitResult.SSDP_ERROR_ILLEGAL_STATE;
                break;
            case 401:
                result = DeviceInitResult.NEEDS_PIN;
                break;
            case 403:
                result = DeviceInitResult.UNAUTHORIZED;
                break;
            case 16:
                result = DeviceInitResult.SSDP_ERROR_TRANSPORT_DISCONNECTED;
                break;
            case 503:
                result = DeviceInitResult.SERVICE_UNAVAILABLE;
                break;
            case 42000:
                result = DeviceInitResult.REGSITRATION_LIMIT;
                break;
            case 40005:
                result = DeviceInitResult.AUTH_FAILED_DISPLAY_OFF;
                break;
            case -4:
                result = DeviceInitResult.PRE_AUTH_CHECK_ERROR;
                break;
            case -40001:
                result = DeviceInitResult.SSDP_ERROR;
                break;
            case -40000:
                result = DeviceInitResult.WIFI_ERROR;
                break;
            }
            return result;
        }
    }

    /**
     * Connects through connectAsync; -2 from the client ends the run as cancelled, and any other
     * error ends it as failed with the mapped reason.
     */
    public static class ScalarInitTask extends ScalarInitTaskBase {

        public ScalarInitTask(ScalarClient client, ConnectionTask.TaskListener listener) {
            super(client, listener);
        }

        @Override
        public void execute(ConnectionTask.TaskContext params) {
            DeviceInitHelper.getTag();
            final InitTaskParams initParams = (InitTaskParams) params;
            ((ScalarClient) getClient()).connectAsync(new ScalarClient.ConnectCallback() {
                @Override
                public void onSuccess(int result) {
                    DeviceInitHelper.getTag();
                    notifySucceeded(initParams);
                }

                @Override
                public void onError(int error) {
                    // -2: ユーザーによるキャンセル
                    if (-2 == error) {
                        notifyCanceled(initParams);
                    } else {
                        DeviceInitHelper.getTag();
                        initParams.result = mapScalarErrorCode(error);
                        notifyFailed(initParams);
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as ScalarInitTask but starts the connection with forceConnectAsync
     * instead of connectAsync.
     */
    public static class ScalarRegistrationTask extends ScalarInitTaskBase {

        public ScalarRegistrationTask(ScalarClient client, ConnectionTask.TaskListener listener) {
            super(client, listener);
        }

        @Override
        public void execute(ConnectionTask.TaskContext params) {
            DeviceInitHelper.getTag();
            final InitTaskParams initParams = (InitTaskParams) params;
            ((ScalarClient)getClient()).forceConnectAsync(new ScalarClient.ConnectCallback() {
                @Override
                public void onSuccess(int result) {
                    DeviceInitHelper.getTag();
                    notifySucceeded(initParams);
                }

                @Override
                public void onError(int error) {
                    // -2: ユーザーによるキャンセル
                    if (-2 == error) {
                        notifyCanceled(initParams);
                    } else {
                        DeviceInitHelper.getTag();
                        initParams.result = mapScalarErrorCode(error);
                        notifyFailed(initParams);
                    }
                }
            });
        }
    }

}
