package com.draratro.scalar.webapi.client;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents an API
 * <p>
 * This class is an abstract class for APIs.
 * Classes extending this class represent APIs.
 */
public abstract class AbstractApi {

    /**
     * Used only by the constructor's log line; the other methods pass apiName() as the log tag.
     */
    private static final String TAG = AbstractApi.class.getSimpleName();

    private final String serviceUrl;

    private final RequestListener requestListener;

    /**
     * Null until setSpecialReceiver() is called; package-private so other classes in the package
     * can read it directly.
     */
    CallbackReceiver specialReceiver = null;

    /**
     * Constructor
     * <p>
     * You must call this constructor from subclass.
     * 
     * @param core The instance of ScalarCore class
     * @throws NoSuchServiceException Exception thrown if specified service is not available in the product.
     */
    public AbstractApi(ScalarCore core) throws NoSuchServiceException {
        // serviceClass() and apiName() are abstract calls made from the superclass constructor, so
        // they run before any subclass field is initialised; implementations must return constants
        // and not read their own instance fields.
        try {
            this.serviceUrl = core.getServiceInstance(serviceClass()).serviceUrl;
        } catch (ScalarCore.UnsupportedException e) {
            ScalarLogger.e(TAG, apiName() + " constructor: " + serviceClass().getSimpleName()
                    + " service not supported");
            // An unsupported service becomes NoSuchServiceException, so no API object exists
            // without a serviceUrl.
            throw new NoSuchServiceException();
        }
        // Read after the URL lookup, so a failed lookup never reaches this line.
        this.requestListener = core.getRequester();
    }

    /**
     * Returns the Class object of the service
     * <p>
     * Implement this method in each API to return the Class object of
     * the service which this API belongs to.
     * 
     * @return Class object of the service
     */
    protected abstract Class<?> serviceClass();

    /**
     * Returns the class object of the related version service
     * <p>
     * Implement this method in each API to return the Class object of
     * the version service which this API belongs to.
     * 
     * @return Class object of version service
     */
    protected abstract Class<?> versionServiceClass();

    /**
     * Returns the version of the service.
     * <p>
     * Implement this method in each API to return the version of
     * the service which this API belongs to.
     * 
     * @return string representing service version
     */
    protected abstract String version();

    /**
     * Returns the name of this API
     * <p>
     * Implement this method in each API to return the name of this API.
     * 
     * @return name of the API
     */
    protected abstract String apiName();

    /**
     * Returns whether the parameter which is given to request
     * has to be placed in the first argument of a method
     * <p>
     * Implement this method in each API and define whether
     * the first arg is used as the parameter in request.<br>
     * If this method returns true from API,
     * the first parameter of invoke(BaseListener listener, JSONArray... args) method
     * is placed in 'param' in the request.<br>
     * If this method returns true, the first parameter must be given.
     * 
     * @return If true, the first parameter is placed in param
     */
    protected abstract boolean useFirstArgAsRequestParam();

    /**
     * Returns the timeout value
     * <p>
     * Implement this method in each API to return the timeout value
     * of this API in milli-seconds.
     * 
     * @return Timeout value of this API
     */
    protected abstract int timeout();

    /**
     * Executes the callback
     * <p>
     * The method is called when the corresponding API method is invoked successfully.
     * 
     * @param result JSON object given as response of request
     * @param listener Callback to listen and handle results/status
     */
    protected abstract void onSuccess(JSONObject result, BaseListener listener);

    /**
     * Returns what authorization level to use.
     * <p>
     * Defaults to {@link AuthLevel#PRIVATE}.
     * 
     * @return AuthLevel of this API
     */
    protected AuthLevel authLevel() {
        return AuthLevel.PRIVATE;
    }

    /**
     * Builds request info
     * 
     * @param args arguments for invocation
     * @return info to be sent to request
     * @throws ScalarException Exception thrown if the first argument is not given when useFirstArgAsRequestParam() is true
     */
    private RequestInfo createRequest(JSONArray... args) throws ScalarException {
        final RequestInfo info = new RequestInfo(this);

        // When this is false, every argument array is ignored. When true, only args[0] is used and
        // any further arrays are dropped.
        if (useFirstArgAsRequestParam()) {
            if (args.length > 0) {
                info.setParam(args[0]);
            } else {
                ScalarLogger.e(apiName(), "Can't use first JSONArray as parameter");
                // invoke() reports this same code 3 to its listener.
                throw new ScalarException(3);
            }
        }

        return info;
    }

    /**
     * Invokes an API method which can be executed as asynchronous process
     * <p>
     * Callback of a method should be invoked
     * through this invoke() method and the callback object
     * should be included in <code>BaseListener</code>. The listener is called
     * when asynchronous process is completed.
     * 
     * @param listener Callback to listen and handle results/status
     * @param args arguments
     * @return id specified to the request
     */
    protected int invoke(final BaseListener listener, final JSONArray... args) {
        // On a bad argument, invoke() does not throw. The listener's onFailure(3) runs on the
        // caller's thread before returning, and -1 means nothing was queued.
        RequestInfo info;
        try {
            info = createRequest(args);
        } catch (ScalarException e) {
            ScalarLogger.e(apiName(), "Can't use first JSONArray as parameter");
            listener.onFailure(3);
            return -1;
        }

        // The callbacks go through onSuccess() and onFailure(), so a subclass can override either
        // hook.
        info.setListener(new ScalarListener() {

            /*
             * (non-Javadoc)
             * @see com.draratro.scalar.webapi.client.ScalarListener#onResponse(org.json.JSONObject)
             */
            @Override
            public void onResponse(JSONObject result) {
                onSuccess(result, listener);
            }

            /*
             * (non-Javadoc)
             * @see com.draratro.scalar.webapi.client.ScalarListener#onError(int)
             */
            @Override
            public void onError(int errorCode) {
                onFailure(errorCode, listener);
            }
        });

        // The returned id is whatever the requester assigns to the queued request.
        return getRequester().addAsyncRequest(info);
    }

    /**
     * Invokes an API method as synchronous process
     * <p>
     * Execution method is the same as that of <code>{@link #invoke(BaseListener, JSONArray...)}</code>,
     * but this method is used to invoke an API synchronously, and receives return value as
     * JSONObject instance.
     * <p>
     * A parameter can be received through args.
     * 
     * @param args JSONArray which contains parameters
     * @return result JSONObject received as a response
     * @throws ScalarException Exception on failure of synchronous invocation
     */
    protected JSONObject invokeSynchronously(JSONArray... args) throws ScalarException {
        // The synchronous path has no listener; argument and request failures surface as
        // ScalarException.
        RequestInfo info = createRequest(args);
        return getRequester().execSynchronously(info);
    }

    /**
     * Callback for error through asynchronous process
     * <p>
     * Called when an error occurred during the asynchronous process;
     * passes the error code to the listener.
     * 
     * @param errorCode error code
     * @param listener Callback to listen and handle results/status
     * @see ScalarListener#onError(int)
     */
    public void onFailure(int errorCode, BaseListener listener) {
        // Public and non-final: subclasses may override it to change how errors reach the
        // listener.
        listener.onFailure(errorCode);
    }

    /**
     * Returns the service, version and name this API belongs to
     * 
     * @return Affiliation of the API
     */
    public final Affiliation getAffiliation() {
        // A new object is built on every call. asSubclass throws ClassCastException if
        // serviceClass() is not an AbstractRootService or versionServiceClass() is not an
        // AbstractVersionService.
        return new Affiliation(serviceClass().asSubclass(AbstractRootService.class), version(),
                versionServiceClass().asSubclass(AbstractVersionService.class), apiName());
    }

    /**
     * Returns the URL of the service
     * 
     * @return URL of the service
     */
    protected final String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Returns request listener
     * 
     * @return The listener of request
     */
    protected final RequestListener getRequester() {
        return requestListener;
    }

    public final void setSpecialReceiver(CallbackReceiver receiver) {
        specialReceiver = receiver;
    }

    public static class Affiliation {
        public final Class<? extends AbstractRootService> service;
        public final String version;
        public final String apiName;
        public final Class<? extends AbstractVersionService> versionService;

        /**
         * Parameter order differs from field order: versionService comes before apiName.
         */
        Affiliation(Class<? extends AbstractRootService> service,
                String version,
                Class<? extends AbstractVersionService> versionService,
                String apiName) {
            this.service = service;
            this.version = version;
            this.apiName = apiName;
            this.versionService = versionService;
        }
    }
}
