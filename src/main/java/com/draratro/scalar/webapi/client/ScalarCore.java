package com.draratro.scalar.webapi.client;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Entry point that fetches the device description, instantiates the matching service classes and
 * keeps at most one instance per class. Every service gets reqListener, so all of them send
 * through the same mRequestManager.
 */
public class ScalarCore {
	private static final int DD_FETCHING_TIMEOUT = 20000;
	private static final String TAG = ScalarCore.class.getSimpleName();
	private static List<String> sScalarLibClasses = null;
	private final Set<BaseServiceDefinition> appServices = new HashSet<BaseServiceDefinition>();
	private final Set<BaseServiceDefinition> matchedServices = new HashSet<BaseServiceDefinition>();
	private final Set<AbstractRootService> services = new HashSet<AbstractRootService>();
	private String ddUrl;
	private String baseUrl;
	final RequestManager mRequestManager;
	private final RequestListener reqListener = new RequestListener() {
		@Override
		public int addAsyncRequest(RequestInfo info) {
			return mRequestManager.addAsyncRequest(info);
		}
		@Override
		public void cancelRequest(int id) {
			mRequestManager.cancel(id);
		}
		@Override
		public JSONObject execSynchronously(RequestInfo info) throws ScalarException {
			return mRequestManager.executeSynchronously(info);
		}
	};
	
	/**
	 * retryCount must be at least 1, and all arguments must be non-null. Otherwise
	 * IllegalArgumentException is thrown before anything is built.
	 */
	public ScalarCore(final Context context, final CallbackReceiver receiver, final Collection<BaseServiceDefinition> definitions, final int retryCount){
		if(context == null 
				|| definitions == null
				|| receiver == null
				|| retryCount < 1) throw new IllegalArgumentException();
		this.mRequestManager = new RequestManager(context, receiver, retryCount);
		
		for(BaseServiceDefinition d : definitions){
			this.appServices.add(d);
		}
		
		HttpClient.applyNonProxyHosts();
	
		
		// The class name list is static and loaded only by the first instance built; later
		// instances reuse it. An IOException here fails the constructor with a RuntimeException.
		if(sScalarLibClasses == null){
			try {
				sScalarLibClasses = ApiFinder.findScalarLibClassNames(context);
			} catch (IOException e) {
				throw new RuntimeException("Failed to get class names");
			}
		}
	}
	
	public ScalarCore(final Context context, final CallbackReceiver receiver, final Collection<BaseServiceDefinition> definitions){
		this(context, receiver, definitions, 3);
	}
	
	/**
	 * Drops the instances only. matchedServices is kept, so getAvailableServices still lists them.
	 */
	public void clearServices(){
		synchronized(services){
			this.services.clear();
		}
	}
	
	public void release(){
		this.mRequestManager.release();
	}
	
	public CallbackReceiver getDefaultReceiver(){
		return this.mRequestManager.getDefaultReceiver();
	}
	
	
	/**
	 * Sets Device Description URL. 
	 * This url is mandatory for fetchSupportedServices.
	 * 
	 * @param url Device Description URL
	 */
	public void setDeviceDescriptionUrl(final String url){
		if(TextUtils.isEmpty(url)) throw new IllegalArgumentException();
		this.ddUrl = url;
	}
	
	/**
	 * Fetch a service of a specified service value and instantiate the service object. Note the instantiation of service class. 
	 * This must be called before attempting to get version, API Types or to request API call.
	 * 
	 * @param s - The value of service that is attempting to fetch and instantiate service object.
	 * @param listener - Callback for completion of this method call.
	 */
	public void fetchSpecifiedService(final BaseServiceDefinition s, final SimpleListener listener){
		new Thread(){
			@Override
	 		public void run(){
				DeviceInfo d;
				try {
					d = ScalarCore.this.fetchDeviceInfo();
				} catch (HttpException e) {
					listener.onFailure(createCodeFromHttpResponse(e.getResponse()));
					return;
				}
				if(d != null){
					final Set<String> list = new HashSet<String>();
		    		// Copied into a set so the membership checks in instantiateSpecifiedService
		    		// are hash lookups.
		    		for(String v : d.scalarServiceList){
		    			list.add(v);
		    		}
		    		ScalarCore.this.instantiateSpecifiedService(s, d.scalarBaseUrl, list, listener);
				}else{
					listener.onFailure(-1);					
				}
			}
		}.start();
	}
	
	/**
	 * Fetch a service of a specified service value and instantiate the service object. Note the instantiation of service class. 
	 * This method is used for offline call.
	 * This must be called before attempting to get version, API Types or to request API call.
	 * 
	 * @param s - The value of service that is attempting to fetch and instantiate
	 * @param baseUrl - The base url in which service exist
	 * @param value - The list of service values. This is used to check the existence of s
	 * @param listener - Callback for completion of this method call. 
	 */
	public void storeSpecifiedService(final BaseServiceDefinition s, final String baseUrl, final Collection<String> value, final SimpleListener listener) {
		final BaseServiceDefinition service = s;
        new Thread() {
            @Override
            public void run() {
                instantiateSpecifiedService(service, baseUrl, value, listener);
            }
        }.start();	
		
	}
	
	/**
	 * s must be both advertised in value and among the app definitions; otherwise the result is
	 * -6. Unlike instantiateServices, this does not add s to matchedServices, so
	 * getAvailableServices will not list it.
	 */
	final void instantiateSpecifiedService(final BaseServiceDefinition s, String baseUrl, final Collection<String> value, final SimpleListener listener){
		setBaseUrl(baseUrl);
		if(value.contains(s.getValue()) && appServices.contains(s)){
			try {
				createServiceInstance(s.getServiceClass().asSubclass(AbstractRootService.class));
				listener.onCompleted();
			} catch (NoSuchServiceException e) {
				ScalarLogger.e(TAG ,s.getValue() + " is not implemented");
				listener.onFailure(-6);
			}
		}else{
			listener.onFailure(-6);
		}		
	}
	
	/**
	 * Fetch all supported services that is included in the Device Description and instantiate service objects.<br/>
	 * This must be called before attempting to get version, API Types or to request API call.<br/>
	 * 
	 * @param listener - Callback for completion of this method call.
	 */
	public void fetchSupportedServices(final SimpleListener listener){
		new Thread(){
			@Override
	 		public void run(){
				DeviceInfo d;
				try {
					d = ScalarCore.this.fetchDeviceInfo();
				} catch (HttpException e) {
					listener.onFailure(createCodeFromHttpResponse(e.getResponse()));
					return;
				}
				// A null DeviceInfo means the description could not be parsed or had no device
				// element, or no base URL.
				if(d != null && d.scalarBaseUrl != null){
					ScalarCore.this.setBaseUrl(d.scalarBaseUrl);
		    		final Set<String> list = new HashSet<String>();
		    		for(String v : d.scalarServiceList){
		    			list.add(v);
		    		}
		    		ScalarCore.this.instantiateServices(list, listener);
				}else{
					listener.onFailure(-1);					
				}
				
				
			}
		}.start();
	}
	
	final DeviceInfo fetchDeviceInfo() throws HttpException {
		// An unset URL is reported as ApplicationException, which createCodeFromHttpResponse maps
		// to -1.
		if(TextUtils.isEmpty(ddUrl)){
    		HttpException e = new HttpException();
    		e.setResponse(HttpResponse.ApplicationException);
    		throw e;
    	}
    	HttpClient c = new HttpClient();
    	XMLTagItem item = XMLParser.parseXML(c.httpGet(this.ddUrl, DD_FETCHING_TIMEOUT));
    	return createDeviceInfo(item);
	}
	
	/**
	 * Fetch a set of supported service representation and instantiate service objects.
	 * This is used for offline call.
	 * This must be called before attempting to get version, API Types or to request API call.
	 * 
	 * @param baseUrl - The base url in which supported services list exist.
	 * @param values - The list of service values. This is usually obtained from DD (device description).
	 * @param listener - Callback for completion of this method call. 
	 */
	public void storeAvailableServices(String baseUrl, final Collection<String> values, SimpleListener listener){
		// The base URL is set on the caller's thread, so a null baseUrl throws here and not on the
		// worker thread. storeSpecifiedService sets it on the worker instead.
		ScalarCore.this.setBaseUrl(baseUrl);
		final Collection<String> v = values;
		final SimpleListener l = listener;		
		new Thread(){
			@Override
	 		public void run(){
				instantiateServices(v, l);
			}
		}.start();		
	}
	
	final void setBaseUrl(String baseUrl){
		if(baseUrl.endsWith("/")){
			this.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
		}else{
			this.baseUrl = baseUrl;			
		}
	}
	
	/**
	 * Matches accumulate across calls and are never removed here. A service that fails to
	 * instantiate is logged and skipped. onCompleted is still called even if every service failed.
	 */
	final void instantiateServices(final Collection<String> value, final SimpleListener listener){
		for(BaseServiceDefinition s : this.appServices){
			if(value.contains(s.getValue())){
				synchronized (this.matchedServices){
					this.matchedServices.add(s);
				}
			}
		}
		
		synchronized (this.matchedServices){
			for(BaseServiceDefinition b : this.matchedServices){
				try{
					this.createServiceInstance(b.getServiceClass().asSubclass(AbstractRootService.class));
				}catch(NoSuchServiceException e){
					ScalarLogger.e(TAG ,b.getValue() + " is not implemented");
				}
			}
		}
		listener.onCompleted();
	}
	
	public Set<BaseServiceDefinition> getAvailableServices(){
		// Returns a copy, so callers cannot change matchedServices.
		synchronized (this.matchedServices){
			return new HashSet<BaseServiceDefinition>(matchedServices);
		}
	}
	
	/**
	 * Provides a way to cancel on going http connection, given a specific sequential number.
	 * 
	 * @param seq The sequential number.
	 */
	public void cancel(int seq){
		this.mRequestManager.cancel(seq);
	}
	
	/**
	 * Provides a way to cancel on going AsyncTasks.
	 */
	public void cancelAll(){
		this.mRequestManager.cancelAllAsyncTasks();
	}
	
	/**
	 * Provides a way to fetch the version list of a specific service class.
	 * 
	 * @param serviceClass  A service class. Service class is one of the subclass of AbstractRootService.
	 * @param listener Callback for completion of this method call.
	 * @throws IllegalArgumentException Thrown when specified serviceClass is not a subclass of AbstractRootService.
	 */
	public void fetchVersions(final Class<?> serviceClass, final SimpleListener listener) {
		// Only AbstractRootService subclasses are accepted. A service that was never instantiated
		// ends in onFailure(-6).
		if(!AbstractRootService.class.isAssignableFrom(serviceClass)) throw new IllegalArgumentException("The input Class argument is not assignable.");
		try{
			final AbstractRootService s = this.getServiceInstance(serviceClass);
			s.fetchVersions(this, listener);
		}catch(ScalarCore.UnsupportedException e){
			ScalarLogger.stackTrace(e);
			// The failure is delivered on a new thread, so the listener is not called on the
			// caller's thread for this case.
			callOnFailureOnNewThread(-6, listener);
		}
	}
	
	/**
	 * Provides a way to get the version list of a specific service class.
	 * 
	 * @param serviceClass  A service class. Service class is one of the subclass of AbstractRootService.
	 * @return Version list, empty if the service is not instantiated. 
	 * @throws IllegalArgumentException Thrown when specified serviceClass is not a subclass of AbstractRootService.
	 */
	public Set<String> getVersions(final Class<?> serviceClass){
		// Returns an empty set when no instance of serviceClass exists.
		if(!AbstractRootService.class.isAssignableFrom(serviceClass)) throw new IllegalArgumentException("The input Class argument is not assignable.");
		Set<String> res;
		try{
			final AbstractRootService s = this.getServiceInstance(serviceClass);
			res = s.getVersions();
		}catch(ScalarCore.UnsupportedException e){
			ScalarLogger.stackTrace(e);
			res = new HashSet<String>();
		}
		
		return res;
	}
	
	/**
	 * Provides a way to fetch the method list of a specific service class and version.<br/>
	 * Note that the version string is obtained from getVersions of the same service.
	 * 
	 * @param serviceClass  A service class. Service class is one of the subclass of AbstractRootService.
	 * @param version Version
	 * @param listener Callback for completion of this method call.
	 * @throws IllegalArgumentException Thrown when specified serviceClass is not a subclass of AbstractRootService.
	 */
	public void fetchMethodTypes(final Class<?> serviceClass, final String version, final AbstractVersionService.MethodTypesListener listener){
		if(!AbstractRootService.class.isAssignableFrom(serviceClass)) throw new IllegalArgumentException("The input Class argument is not assignable.");
		try{
			final AbstractRootService s = this.getServiceInstance(serviceClass);
			s.fetchMethodTypes(version, listener);
		}catch(ScalarCore.UnsupportedException e){
			ScalarLogger.stackTrace(e);
			callOnFailureOnNewThread(-6, listener);
		}
	}
	
	private void callOnFailureOnNewThread(final int error, final BaseListener listener){
		new Thread(){
			public void run(){
				listener.onFailure(error);
			}
		}.start();
	}
	
	/**
	 * Provides a way to get the method list of a specific service class and version.<br/>
	 * Note that the version string is obtained from getVersions of the same service.
	 * 
	 * @param serviceClass  A service class. Service class is one of the subclass of AbstractRootService.
	 * @param version Version
	 * @return Method types list which is available in the version, empty if the service is not instantiated. 
	 * @throws IllegalArgumentException Thrown when specified serviceClass is not a subclass of AbstractRootService.
	 */
	public Set<Class<? extends AbstractApi>> getMethodTypes(final Class<?> serviceClass, final String version){
		if(!AbstractRootService.class.isAssignableFrom(serviceClass)) throw new IllegalArgumentException("The input Class argument is not assignable.");
		Set<Class<? extends AbstractApi>> res;
		try{
			final AbstractRootService s = this.getServiceInstance(serviceClass);
			res = s.getMethodTypes(version);
		}catch(ScalarCore.UnsupportedException e){
			res = new HashSet<Class<? extends AbstractApi>>();
		}
		
		return res;
	}
	
	/**
	 * Provides a way to get the raw method list of a specific service class and version.<br/>
	 * Note that the version string is obtained from getVersions of the same service.
	 * 
	 * @param serviceClass  A service class. Service class is one of the subclass of AbstractRootService.
	 * @param version Version
	 * @return Method list specified by <code>serviceClass</code> and <code>version</code>, empty if the service is not instantiated. 
	 * @throws IllegalArgumentException Thrown when specified serviceClass is not a subclass of AbstractRootService.
	 */
	public Set<String> getRawMethodTypes(final Class<?> serviceClass, final String version){
		if(!AbstractRootService.class.isAssignableFrom(serviceClass)) throw new IllegalArgumentException("The input Class argument is not assignable.");
		Set<String> res;
		try{
			final AbstractRootService s = this.getServiceInstance(serviceClass);
			res = s.getRawMethodTypes(version);
		}catch(ScalarCore.UnsupportedException e){
			res = new HashSet<String>();
		}
		
		return res;
	}
	
	/**
	 * Requires a non-empty baseUrl and a public (String, RequestListener) constructor. The new
	 * object is built before the old one is removed, so a failed build keeps the previous
	 * instance. Any reflection failure becomes NoSuchServiceException. The IllegalStateException
	 * is not caught and reaches the caller.
	 */
	private AbstractRootService createServiceInstance(final Class<? extends AbstractRootService> serviceClass) throws NoSuchServiceException{
		synchronized(this.services){
			try {
				ScalarLogger.i(TAG,"New service instance of " + serviceClass.getSimpleName());
				if(TextUtils.isEmpty(this.baseUrl)) throw new IllegalStateException("base Url is not fetched");
				Constructor<? extends AbstractRootService > co = serviceClass.getConstructor(new Class[]{String.class,RequestListener.class});
				final AbstractRootService s = co.newInstance(new Object[]{this.baseUrl, this.reqListener});				 
				try {
					// The lookup matches by isInstance, so the entry removed is the first one that
					// is an instance of serviceClass.
					this.services.remove(getServiceInstance(serviceClass));
					ScalarLogger.v(TAG, "Remove previous " + serviceClass.getSimpleName() + " service object");
				} catch (ScalarCore.UnsupportedException e) {
					ScalarLogger.v(TAG ,"Brand new service object.");
				}
				this.services.add(s);
				return s;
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
	 		throw new NoSuchServiceException();
		}	
	}
	
	@SuppressWarnings("serial")
	static class UnsupportedException extends Exception{};
	
	AbstractRootService getServiceInstance(final Class<?> serviceClass) throws ScalarCore.UnsupportedException{
		synchronized(this.services){
			// Set order is unspecified, so if several instances match a superclass, any one of
			// them may be returned.
			for(AbstractRootService s : this.services){
				if(serviceClass.isInstance(s)) return s;
			}
		}
		
		throw new UnsupportedException();
	}
	
	RequestListener getRequester(){
		return reqListener;
	}
	
	/**
	 * returns list of scalar library classes in String.
	 * @return list of scalar library class names
	 */
	static List<String> getScalarClassNames(){
		return sScalarLibClasses;
	}
	
	public String getSessionID(){
		return this.mRequestManager.getSessionID();
	}
	
	/**
	 * Only a socket timeout gets its own code, -3. Every other HTTP failure becomes -1.
	 */
	static int createCodeFromHttpResponse(HttpResponse res){
		switch(res){
		case SocketTimeoutError:
			return -3;
		default:
			return -1;
		}
		
	}
	
	/**
	 * Returns null unless the top element is "root" with a "device" child. A failed parse yields
	 * NULL_TAG, whose name is null, so it also returns null and callers report -1.
	 */
	private static DeviceInfo createDeviceInfo(final XMLTagItem item){
		DeviceInfo d = null;
		if("root".equals(item.getName())){
			final XMLTagItem device = item.getChild("device");
			if(XMLTagItem.NULL_TAG != device){
				final DeviceInfo.Builder b = new DeviceInfo.Builder();
				final XMLTagItem info = device.getChild("X_ScalarWebAPI_DeviceInfo");
				// If the info element is missing, the builder is built with none of these fields
				// set.
				if(XMLTagItem.NULL_TAG != info){
					final List<String> serviceValue = new ArrayList<String>();
					final XMLTagItem list = info.getChild("X_ScalarWebAPI_ServiceList");
					// A missing service list gives NULL_TAG, whose getChildList is empty, so the
					// service list is just empty.
					for(XMLTagItem t : list.getChildList("X_ScalarWebAPI_ServiceType")){
						serviceValue.add(t.getBody());
					}
					b.setScalarVersion(info.getChild("X_ScalarWebAPI_Version").getBody()).setScalarBaseUrl(info.getChild("X_ScalarWebAPI_BaseURL").getBody()).setScalarServiceList(serviceValue);
				}
				d = b.build();
			}
		}
		return d;
	}
}
