/*
 * Registers a device through one of three protocol clients (UNR, SCALAR, XSRS), each step being a
 * ConnectionTask run against a shared RegistrationContext. Each task's execute creates a client or
 * reuses one it was given, starts an asynchronous request, and in the callback maps the protocol
 * status to a DeviceRegResult. It writes that result into the context and then reports advance,
 * failure or cancellation to its TaskListener. Clients that connect successfully are added to
 * context.clients, and a client still needed for a PIN step stays unreleased in
 * context.scalarClient. Most other failing clients are released inside the callback.
 */
package com.draratro.tvsideview.common.connection;

import android.content.Context;

import com.draratro.tvsideview.common.TvSideViewApplication;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.ProtocolClient;
import com.draratro.tvsideview.common.devicerecord.RegistrationType;
import com.draratro.tvsideview.common.ircc.IrccController;
import com.draratro.tvsideview.common.ircc.StatusCode;
import com.draratro.tvsideview.common.scalar.ScalarClient;
import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsClient;
import com.draratro.tvsideview.common.unr.MUnrClient;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DeviceRegistrationTasks {

    public static final String TAG = "j";

    public static String getTag() {
        return TAG;
    }

    /**
     * Mutable state shared by the tasks of one registration run. Callbacks fill in result,
     * scalarClient and clients before notifying, so the listener reads them from this object after
     * each step.
     */
    public static class RegistrationContext extends ConnectionTask.TaskContext {

        /** The parent registration. */
        public DeviceRegistrationTasks registration;

        /** Used by clients for their requests. */
        public Context context;

        /** Holds device record data to be registered. */
        public DeviceRecord record;

        /** Client kept for a later PIN step or handed to the caller. */
        public IrccController scalarClient;

        /** The result (success/failure code). */
        public DeviceRegResult result;

        /** Collection of clients that successfully established a connection. */
        public Set<ProtocolClient> clients = new HashSet<ProtocolClient>();
    }

    /**
     * Base class for device registrations which adds the ability to rollback.
     */
    public static abstract class RegistrationBase extends ConnectionTask implements ConnectionTask.Revertible {

        /** Client released on rollback or failure. */
        public ProtocolClient client;

        /**
         * Creates a new task with the given TaskListener.
         */
        public RegistrationBase(TaskListener listener) {
            super(listener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void rollback() {
            // Releases only the client currently held. If a callback has already cleared it with
            // setClient(null), rollback does nothing.
            if (getClient() != null) {
                getClient().release();
            }
        }

        public ProtocolClient getClient() {
            return client;
        }

        public void setClient(ProtocolClient client) {
            this.client = client;
        }

        /**
         * The three notify methods pass the same context object on unchanged. Success is reported
         * as onTaskAdvance rather than as a separate success callback.
         */
        public void notifySucceeded(RegistrationContext regContext) {
            getListener().onTaskAdvance(regContext);
        }

        public void notifyFailed(RegistrationContext regContext) {
            getListener().onTaskFailed(regContext);
        }

        public void notifyCancelled(RegistrationContext regContext) {
            getListener().onTaskCancelled(regContext);
        }
    }

    /**
     * Base class for SCALAR registrations.
     */
    public static abstract class ScalarRegistrationBase extends RegistrationBase implements ConnectionTask.Cancellable  {

        /**
         * Creates a new task with the given TaskListener.
         */
        public ScalarRegistrationBase(TaskListener listener) {
            super(listener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract void execute(TaskContext context);

        /**
         * {@inheritDoc}
         */
        @Override
        public void cancel() {
            getTag();
            // The cast holds because both SCALAR subclasses only ever store a ScalarClient here.
            // With no client yet, or after one was cleared, cancel does nothing.
            if (getClient() != null) {
                ((ScalarClient)getClient()).cancelConnect();
            }
        }

        /**
         * Maps SCALAR codes to {@link DeviceRegResult}s.
         */
        public final DeviceRegResult mapScalarCode(int error) {
            // Only six codes are recognised, and everything else becomes GENERAL_ERROR. Both 0 and
            // -5 are success variants: 16 gives MAYBE_OFFLINE, while an unlisted code such as 7
            // gives GENERAL_ERROR.
            switch (error) {
            case 0:
                return DeviceRegResult.SUCCESS;
            case -5:
                return DeviceRegResult.SUCCESS_WOL_DISABLED;
            case 16:
                return DeviceRegResult.MAYBE_OFFLINE;
            case 42000:
                return DeviceRegResult.REGISTRATION_LIMIT;
            case -40000:
                return DeviceRegResult.WIFI_ERROR;
            case 40005:
                return DeviceRegResult.AUTH_FAILED_DISPLAY_OFF;
            default:
                return DeviceRegResult.GENERAL_ERROR;
            }
        }

        /**
         * Maps SCALAR pin-specific codes to {@link DeviceRegResult}s.
         */
        public final DeviceRegResult mapScalarPinCode(int error) {
            // 401 is checked before delegating, because mapScalarCode alone would turn it into
            // GENERAL_ERROR. For example, 401 gives INCORRECT_PIN and 42000 still gives
            // REGISTRATION_LIMIT.
            if (401 == error) {
                return DeviceRegResult.INCORRECT_PIN;
            }
            return mapScalarCode(error);
        }
    }

    /**
     * Base class for UNR registrations.
     */
    public static abstract class UnrRegistrationBase extends RegistrationBase {

        public UnrRegistrationBase(TaskListener listener) {
            super(listener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public abstract void execute(TaskContext context);

        public final DeviceRegResult mapUnrStatus(StatusCode status, RegistrationType regType) {
            // Forbidden depends on the registration type: a DIRECT registration reads it as
            // CANCELED_BY_USER, and any other type as GENERAL_ERROR.
            switch (status) {
            case OK:
                return DeviceRegResult.SUCCESS;
            case Forbidden:
                return (RegistrationType.DIRECT == regType) ? DeviceRegResult.CANCELED_BY_USER : DeviceRegResult.GENERAL_ERROR;
            case NetworkError:
                return DeviceRegResult.MAYBE_OFFLINE;
            case WiFiError:
                return DeviceRegResult.WIFI_ERROR;
            case UnavailableError:
                return DeviceRegResult.SERVICE_UNAVAILABLE;
            default:
                return DeviceRegResult.GENERAL_ERROR;
            }
        }

        /**
         * Unauthorized becomes NEEDS_PIN only for a PIN-type registration and GENERAL_ERROR for
         * any other type. All other statuses go through mapUnrStatus with the same type.
         */
        public final DeviceRegResult mapUnrPinStatus(StatusCode status, RegistrationType regType) {
            switch (status) {
            case Unauthorized:
                return (RegistrationType.PIN == regType) ? DeviceRegResult.NEEDS_PIN : DeviceRegResult.GENERAL_ERROR;
            default:
                return mapUnrStatus(status, regType);
            }
        }

        /**
         * Used after a PIN has been sent, so Unauthorized now means INCORRECT_PIN. Other statuses
         * are mapped as a PIN-type registration, so Forbidden gives GENERAL_ERROR.
         */
        public final DeviceRegResult mapUnrPinRetryStatus(StatusCode status) {
            switch (status) {
            case Unauthorized:
                return DeviceRegResult.INCORRECT_PIN;
            default:
                return mapUnrStatus(status, RegistrationType.PIN);
            }
        }
    }

    /**
     * Creates a new UNR client and requests a connection.
     */
    public static class NewUnrRegistration extends UnrRegistrationBase {

        /**
         * Creates a new NewUnrRegistration task with the given TaskListener.
         */
        public NewUnrRegistration(TaskListener listener) {
            super(listener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final TaskContext context) {
            getTag();
            final RegistrationContext regCtx = (RegistrationContext) context;
            // The client is stored before the request starts, so rollback can release it even
            // while the reconnect is still pending.
            final MUnrClient client = new MUnrClient(regCtx.context, regCtx.record);
            setClient(client);
            client.requestReconnect(new MUnrClient.ResultCallback() {

                @Override
                public void onResult(StatusCode status) {
                    getTag();
                    Objects.toString(status);

                    //  Reconnect started/finished. Determine overall success/failure and notify.
                    DeviceRegResult result = mapUnrPinStatus(status, DeviceRecordUtils.getRegistrationType(regCtx.record));
                    // The result is written before any notify call so the listener can read it
                    // from the context.
                    regCtx.result = result;

                    // Example: a PIN-type record answering Unauthorized maps to NEEDS_PIN, so the
                    // client stays unreleased in scalarClient (overwriting any earlier one) while
                    // the task still reports failure.
                    switch (result) {
                    case SUCCESS:
                        //  Keep the client unless one is already set.
                        if (null == regCtx.scalarClient) {
                            regCtx.scalarClient = client;
                        }
                        // Only successful clients join clients, which the controller later hands
                        // to the remote client manager.
                        regCtx.clients.add(client);
                        notifySucceeded(regCtx);
                        break;
                    case NEEDS_PIN:
                        //  Keep the client for the PIN step.
                        regCtx.scalarClient = client;
                        notifyFailed(regCtx);
                        break;
                    default:
                        // Every result other than SUCCESS and NEEDS_PIN releases the client here
                        // and leaves it out of the context.
                        client.release();
                        notifyFailed(regCtx);
                        break;
                    }
                }

                @Override
                public void onCancelNotify() {
                    getTag();
                    // On cancel the client is released and the result field is left as it was.
                    client.release();
                    notifyCancelled(regCtx);
                }
            });
        }
    }

    /**
     * Sends a PIN over an MUnrClient given at construction and maps the reply with the retry
     * mapper.
     */
    public static class ExistingUnrRegistration extends UnrRegistrationBase {

        public final String pin;

        /**
         * @param client The UNR client that already contains the registration info / data.
         */
        public ExistingUnrRegistration(MUnrClient client, String pin, TaskListener listener) {
            super(listener);
            // The client is set in the constructor, so rollback and release work even before
            // execute runs.
            setClient(client);
            this.pin = pin;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final TaskContext taskContext) {
            getTag();
            final RegistrationContext regCtx = (RegistrationContext)taskContext;
            ((MUnrClient)getClient()).requestSendCommand(pin, new MUnrClient.ResultCallback() {

                @Override
                public void onResult(StatusCode status) {
                    getTag();
                    Objects.toString(status);

                    //  Send command started/finished. Determine overall success/failure and notify.
                    DeviceRegResult result = mapUnrPinRetryStatus(status);
                    regCtx.result = result;
                    // Unlike NewUnrRegistration, no failure keeps the client: even INCORRECT_PIN
                    // releases it, so a further retry needs a client from elsewhere.
                    if (DeviceRegResult.SUCCESS == result) {
                        //  Keep the client unless one is already set.
                        if (null == regCtx.scalarClient) {
                            // This cast, like the assignment in NewUnrRegistration, relies on
                            // MUnrClient being an IrccController.
                            regCtx.scalarClient = (IrccController) getClient();
                        }
                        regCtx.clients.add(getClient());

                        notifySucceeded(regCtx);
                    } else {
                        getClient().release();
                        notifyFailed(regCtx);
                    }
                }

                @Override
                public void onCancelNotify() {
                    getTag();
                    getClient().release();
                    notifyCancelled(regCtx);
                }
            });
        }
    }

    /**
     * Builds a ScalarClient from the record, the application's stored SCALAR client info and an
     * optional PIN, then connects asynchronously.
     */
    public static class NewScalarRegistration extends ScalarRegistrationBase {

        public final String pin;

        public NewScalarRegistration(TaskListener listener) {
            // Without a PIN, pin stays null and is passed to the ScalarClient as is.
            this(listener, null);
        }

        public NewScalarRegistration(TaskListener listener, String pin) {
            super(listener);
            this.pin = pin;
        }

        @Override
        public void execute(final TaskContext context) {
            getTag();

            final RegistrationContext regCtx = (RegistrationContext)context;
            // regCtx.context must be the TvSideViewApplication instance, or this cast throws
            // ClassCastException.
            final ScalarClient client = new ScalarClient(regCtx.context
                    , ((TvSideViewApplication) regCtx.context).getPreferences().getScalarClientInfo()
                    , regCtx.record
                    , pin);
            setClient(client);
            client.connectAsync(new ScalarClient.ConnectCallback() {

                @Override
                public void onSuccess(int resultCode) {
                    getTag();

                    //  Store client and result.
                    regCtx.scalarClient = client;
                    regCtx.clients.add(client);
                    // The code is still mapped on success, so 0 gives SUCCESS and -5 gives
                    // SUCCESS_WOL_DISABLED. The task advances whatever the mapped value is.
                    regCtx.result = mapScalarCode(resultCode);
                    notifySucceeded(regCtx);
                }

                @Override
                public void onError(int result) {
                    getTag();

                    switch (result) {
                    // -2 is treated as cancellation: the client is released and the result is not
                    // written.
                    case -2:  // SCALAR cancelled
                        client.release();
                        notifyCancelled(regCtx);
                        break;
                    case 401:
                        //  Store client and result to help subsequent re-registrations, if needed.
                        regCtx.scalarClient = client;
                        // 401 keeps the client unreleased for a PIN retry and sets NEEDS_PIN
                        // directly, since mapScalarCode would give GENERAL_ERROR for it.
                        regCtx.result = DeviceRegResult.NEEDS_PIN;
                        notifyFailed(regCtx);
                        break;
                    default:
                        client.release();
                        // Any other code releases the client, and mapScalarCode decides the
                        // failure kind, e.g. 40005 gives AUTH_FAILED_DISPLAY_OFF.
                        regCtx.result = mapScalarCode(result);
                        notifyFailed(regCtx);
                        break;
                    }
                }
            });
        }
    }

    /**
     * Sends a PIN over an already created ScalarClient via registerBeaconAsync, mapping codes with
     * the PIN-aware mapper.
     */
    public static class ExistingScalarRegistration extends ScalarRegistrationBase {

        public final String pin;

        public ExistingScalarRegistration(ScalarClient client, String pin, TaskListener listener) {
            super(listener);
            setClient(client);
            this.pin = pin;
        }

        @Override
        public void execute(final TaskContext context) {
            getTag();

            final RegistrationContext regCtx = (RegistrationContext)context;
            ((ScalarClient)getClient()).registerBeaconAsync(pin, new ScalarClient.RegisterCallback() {

                @Override
                public void onSuccess(int resultCode) {
                    getTag();
                    // Unlike NewScalarRegistration, scalarClient is not set on success; the client
                    // only joins clients.
                    regCtx.clients.add(getClient());
                    regCtx.result = mapScalarPinCode(resultCode);
                    notifySucceeded(regCtx);
                }

                @Override
                public void onCanceled() {
                    getTag();
                    getClient().release();
                    // The client is cleared after release, so a later rollback or cancel skips it.
                    setClient(null);
                    notifyCancelled(regCtx);
                }

                @Override
                public void onError(int result) {
                    getTag();
                    getClient().release();
                    setClient(null);
                    // Example: error 401 gives INCORRECT_PIN, and other codes fall back to
                    // mapScalarCode.
                    regCtx.result = mapScalarPinCode(result);
                    notifyFailed(regCtx);
                }
            });
        }
    }

    /**
     * Connects an XsrsClient and loads its data. This task is revertible but, unlike the SCALAR
     * tasks, not cancellable.
     */
    public static class XsrsRegistration extends RegistrationBase {

        public XsrsRegistration(TaskListener listener) {
            super(listener);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void execute(final TaskContext taskContext) {
            getTag();

            final RegistrationContext regCtx = (RegistrationContext)taskContext;
            final XsrsClient client = new XsrsClient(regCtx.context, regCtx.record);
            setClient(client);
            client.connectAndLoad(new XsrsClient.SuccessCallback() {

                @Override
                public void onSuccess() {
                    getTag();

                    regCtx.clients.add(client);
                    // XSRS success never sets scalarClient; the client is visible only through
                    // clients.
                    regCtx.result = DeviceRegResult.SUCCESS;
                    notifySucceeded(regCtx);
                }

                @Override
                public void onStatus(SoapStatus status) {
                    getTag();
                    Objects.toString(status);

                    // Any SoapStatus reported here counts as failure, so the client is released
                    // before the result is mapped.
                    client.release();
                    regCtx.result = mapSoapStatus(status);
                    notifyFailed(regCtx);
                }
            });
        }

        /**
         * Both network error kinds map to MAYBE_OFFLINE and ERR_FORBIDDEN maps to FORBIDDEN. Every
         * other status gives GENERAL_ERROR.
         */
        public final DeviceRegResult mapSoapStatus(SoapStatus status) {
            switch (status) {
            case ERR_NETWORK:
            case ERR_NETWORK_SOCKET_TIMEOUT:
                return DeviceRegResult.MAYBE_OFFLINE;
            case ERR_FORBIDDEN:
                return DeviceRegResult.FORBIDDEN;
            default:
                return DeviceRegResult.GENERAL_ERROR;
            }
        }
    }
}
