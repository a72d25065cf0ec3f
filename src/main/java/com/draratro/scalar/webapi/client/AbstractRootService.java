package com.draratro.scalar.webapi.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root service
 * <p>
 * RootService extending this class represents the root service
 * Version dependent services extending {@link AbstractVersionService} are included in RootService's instance.  
 * When a {@link AbstractVersionService} instance is created in RootService, the instance is stored in the
 * services field in RootService.
 * 
 */
public abstract class AbstractRootService {

    /**
     * Keyed by version string, e.g. "1.0". Entries are added from the fetchVersions response
     * callback while getters may read from other threads. ConcurrentHashMap rejects null keys and
     * values.
     */
    final Map<String, AbstractVersionService> services = new ConcurrentHashMap<String, AbstractVersionService>();

    private static final String API_GET_VERSIONS = "getVersions";

    private static final int TIMEOUT = 10000;

    protected final String serviceUrl;

    protected final RequestListener reqListener;

    /**
     * Constructor
     * 
     * @param serviceUrl URL of the service
     * @param requester request listener
     */
    protected AbstractRootService(String serviceUrl, RequestListener requester) {
        this.serviceUrl = serviceUrl;
        this.reqListener = requester;
    }

    /**
     * Returns the name of package which have Subclass of {@link AbstractVersionService}.
     * 
     * @return name of package
     */
    protected abstract String getPackageName();

    /**
     * Retrieves information of all Version services by sending request
     * to "getVersions@1.0" API.
     * 
     * @param core ScalarCore instance
     * @param listener SimpleListener instance
     */
    final void fetchVersions(final ScalarCore core, final SimpleListener listener) {
        // getVersions itself is always called as version "1.0", without authorisation, with a 10 s
        // timeout.
        final RequestInfo size = new RequestInfo(serviceUrl, API_GET_VERSIONS, "1.0", TIMEOUT,
                AuthLevel.NONE,
                CallbackReceiver.WORKER);
        size.setListener(new ScalarListener() {

            @Override
            public void onError(int errorCode) {
                listener.onFailure(errorCode);
            }

            @Override
            public void onResponse(JSONObject result) {
                try {
                    // Expected shape: {"result":[["1.0","1.1",...]]}. Only the first element of
                    // "result" is read, and the set drops duplicate versions.
                    JSONArray arr = result.getJSONArray("result").getJSONArray(0);
                    Set<String> ver = new HashSet<String>();
                    for (int i = 0; i < arr.length(); ++i) {
                        ver.add(arr.getString(i));
                    }
                    // Parsing finishes before this line, so a JSONException leaves services
                    // unchanged. Entries for an already known version are replaced.
                    services.putAll(instantiate(core, ver));
                    listener.onCompleted();
                } catch (JSONException e) {
                    listener.onFailure(6);
                }
            }
        });
        reqListener.addAsyncRequest(size);
    }


    /**
     * Creates the instances of {@link AbstractVersionService}.
     * 
     * @param core ScalarCore instance
     * @param versions list of all versions retrieved from remote service
     * @return instances of {@link AbstractVersionService}
     */
    final Map<String, AbstractVersionService> instantiate(
            ScalarCore core, Set<String> versions) {
        // Versions with no matching class are skipped, so getVersions() may return fewer versions
        // than the server reported.
        Map<String, AbstractVersionService> result = new HashMap<String, AbstractVersionService>();
        for (String ver : versions) {
            try {
                AbstractVersionService obj = findVersionClass(core, ver);
                result.put(ver, obj);
            } catch (ClassNotFoundException e) {
                continue;
            }
        }
        return result;
    }

    final Set<String> getVersions() {
        // This is a live view of the map's keys, not a copy; it shows versions added later.
        return services.keySet();
    }

    /**
     * Fetches method types of the specified version service with sending "getMethodTypes" request.
     * 
     * @param version service version which requests method types
     * @param listener MethodTypesListener instance
     */
    final void fetchMethodTypes(String version, AbstractVersionService.MethodTypesListener listener) {
        if (services.containsKey(version)) {
            services.get(version).fetchMethodTypes(listener);
        } else {
            // Code 14 when the version was never fetched or had no matching class.
            listener.onFailure(14);
        }
    }

    /**
     * Returns supported methods of specified version service.
     * {@link #fetchMethodTypes(String, AbstractVersionService.MethodTypesListener) fetchMethodTypes()}
     * must be executed before. 
     * 
     * @param version service version which requests method types
     * @return set of APIs which are supported in the version service
     */
    final Set<Class<? extends AbstractApi>> getMethodTypes(String version) throws ScalarCore.UnsupportedException {
        return getStoredVersionedService(version).getMethodTypes();
    }

    final Set<String> getRawMethodTypes(String version) throws ScalarCore.UnsupportedException {
        return getStoredVersionedService(version).getRawMethodTypes();
    }

    private AbstractVersionService getStoredVersionedService(String version)
            throws ScalarCore.UnsupportedException {
        if (!services.containsKey(version)) {
            // Callers need fetchVersions to have completed first, or every version is unsupported.
            throw new ScalarCore.UnsupportedException();
        }
        return services.get(version);
    }

    /**
     * Instantiates specified {@link AbstractVersionService} class object.
     * 
     * @param core ScalarCore instance
     * @param clazz class object extending {@link AbstractVersionService}
     * @return instantiated object
     */
    @SuppressWarnings("unchecked")
    private AbstractVersionService getVersionInstance(ScalarCore core, Class<?> clazz) {
        synchronized (services) {
            AbstractVersionService versionInstance = null;
            try {
                // getConstructor finds only public constructors, so each version class needs a
                // public (ScalarCore, String, RequestListener) constructor.
                Constructor<AbstractVersionService> con =
                        (Constructor<AbstractVersionService>) clazz
                                .getConstructor(ScalarCore.class, String.class, RequestListener.class);
                versionInstance = con.newInstance(core, serviceUrl, reqListener);
                return versionInstance;
            } catch (InstantiationException e) {
                ScalarLogger.stackTrace(e);
            } catch (IllegalAccessException e) {
                ScalarLogger.stackTrace(e);
            } catch (ClassCastException e) {
                ScalarLogger.stackTrace(e);
            } catch (NoSuchMethodException e) {
                ScalarLogger.stackTrace(e);
            } catch (IllegalArgumentException e) {
                ScalarLogger.stackTrace(e);
            } catch (SecurityException e) {
                ScalarLogger.stackTrace(e);
            } catch (InvocationTargetException e) {
                ScalarLogger.stackTrace(e);
            }
        }
        // Every reflection failure is only logged, then reported as IllegalArgumentException,
        // which instantiate() does not catch.
        throw new IllegalArgumentException();
    }

    /**
     * Searches {@link AbstractVersionService} instance.
     * 
     * @param core ScalarCore instance
     * @param version service version
     * @return {@link AbstractVersionService} instance
     * @throws ClassNotFoundException
     */
    private AbstractVersionService findVersionClass(ScalarCore core, String version) throws ClassNotFoundException {
        // Example: version "1.0" gives versionName "v1_0" and className "<package>.v1_0". A name
        // matches if it starts with className and ends with "v1_0", so "<package>.v1_0" and
        // "<package>.v1_0.x.v1_0" both match, and "<package>.v1_01" does not. The first match in
        // list order wins.
        String versionName = "v" + version.replace('.', '_');
        String className = getPackageName() + "." +
                versionName;
        for (String clazz : ScalarCore.getScalarClassNames()) {
            if (clazz.startsWith(className) && clazz.endsWith(versionName)) {
                try {
                    return getVersionInstance(core, Class.forName(clazz));
                } catch (ClassNotFoundException e) {
                    ScalarLogger.stackTrace(e);
                }
            }
        }
        // Thrown when nothing matched; instantiate() treats this as "skip this version".
        throw new ClassNotFoundException();
    }
}
