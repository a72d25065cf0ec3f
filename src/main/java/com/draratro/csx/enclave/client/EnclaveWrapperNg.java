/*
 * Wraps a native enclave object held as a raw handle (swigCPtr) and forwards each call to a static
 * native method in IEnclaveWrapperNgModuleJNI, passing that handle and this object. JSON crosses
 * the boundary as strings: requests are serialized with toString, and replies arrive in slot 0 of
 * a one-element String array before being parsed into the caller's one-element JSONObject array.
 * getApi maps an interface class to an ApiType through a static registry filled once at class
 * load. It then asks native code for that API's handle and wraps the handle by reflection. delete
 * releases the native object, either when called directly or from finalize, and only if this
 * instance owns it.
 */
package com.draratro.csx.enclave.client;

import com.draratro.csx.enclave.client.account.information.AccountInformationNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNg;
import com.draratro.csx.enclave.client.actionlog.ActionLogNg;
import com.draratro.csx.enclave.client.actionlog.IActionLogNg;
import com.draratro.csx.enclave.client.consolelog.Log;
import com.draratro.csx.enclave.client.device.information.DeviceInformationNg;
import com.draratro.csx.enclave.client.device.information.IDeviceInformationNg;
import com.draratro.csx.enclave.client.distributionloader.DistributionLoaderNg;
import com.draratro.csx.enclave.client.distributionloader.IDistributionLoaderNg;
import com.draratro.csx.enclave.client.dradatec.IDradaTecNg;
import com.draratro.csx.enclave.client.dradatec.DradaTecNg;
import com.draratro.csx.enclave.client.dradatec2.IDradaTec2;
import com.draratro.csx.enclave.client.dradatec2.DradaTec2;
import com.draratro.csx.enclave.client.notice.message.INoticeMessageNg;
import com.draratro.csx.enclave.client.notice.message.NoticeMessageNg;
import com.draratro.csx.enclave.client.service.information.IServiceInformationNg;
import com.draratro.csx.enclave.client.service.information.ServiceInformationNg;
import com.draratro.csx.enclave.client.user.authentication.IUserAuthenticationNg;
import com.draratro.csx.enclave.client.user.authentication.UserAuthenticationNg;
import com.draratro.csx.enclave.client.webclient.IWebClient;
import com.draratro.csx.enclave.client.webclient.WebClient;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * wrapper of AdaptataionNg
 * if you want to use apis of Adaptation, you must use this class.
 */
public class EnclaveWrapperNg implements IEnclaveWrapperNg 
{
    // smart pointer
    private long swigCPtr;
    /**
     * True only when this instance owns the native object, which is the only case where delete
     * frees it; delete clears this flag before the native free.
     */
    protected boolean swigCMemOwn;
    
  /**
   * get adaptation api
   * @param interfaceClass api interface
   * @return api object
   */
    
    public <T extends IClientApiNg> T getApi(Class<T> interfaceClass)
    {
            // Three lookups must all succeed or the result is null: the registered ApiType for the
            // interface, then a nonzero native handle for that type's number, then the registered
            // implementation class.
            ApiNgContainer apiNgContainer = API_CONTAINER;
            ApiType tempType = apiNgContainer.getApiType(interfaceClass);
            
            if (tempType == null)
            {
                return null;
            }
            
            // Passes the enum's own number, not its ordinal, so asking for IDradaTec2 sends 111.
            long jniClientApi = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_getApi(this.swigCPtr, this, tempType.swigValue());
            if (0 == jniClientApi)
            {
                return null;
            }
    
            Class<? extends IClientApiNg> implClass = apiNgContainer.getImplementationClass(interfaceClass);
            if (implClass == null)
            {
                return null;
            }
            try
            {
                // getConstructor finds only public constructors, so each registered implementation
                // needs a public (long, boolean) one; false goes where this class's own
                // constructor takes cMemoryOwn.
                Object obj = implClass.getConstructor (long.class, boolean.class).newInstance (jniClientApi, false);
                
                // The cast is unchecked, so a registration that pairs the wrong classes shows up
                // as a ClassCastException at the caller's assignment, not here.
                return (T)obj;
            }
            catch (IllegalArgumentException e)
            {
                // Every reflective failure, including an exception thrown inside the constructor
                // (InvocationTargetException), is rethrown unchecked, so getApi declares no
                // checked exceptions.
                throw new RuntimeException (e);
            }
            catch (InstantiationException e)
            {
                throw new RuntimeException (e);
            }
            catch (IllegalAccessException e)
            {
                throw new RuntimeException (e);
            }
            catch (InvocationTargetException e)
            {
                throw new RuntimeException (e);
            }
            catch (NoSuchMethodException e)
            {
                throw new RuntimeException (e);
            }
        
    }
    /**
     * Must stay above the static block, because static initializers run in text order and
     * registerClientApis reads this field.
     */
    private static final ApiNgContainer API_CONTAINER = new ApiNgContainer();
    private static final String TAG = EnclaveWrapperNg.class.getSimpleName();

    public static long getCPtr(EnclaveWrapperNg obj) {
        // Null maps to 0, the same value delete leaves in swigCPtr.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    static {
        try {
            // If any registration is rejected, the static initializer throws, so the class fails
            // to initialize and cannot be used at all.
            registerClientApis();
        } catch (ApiContainerBase.InvalidApiRegistrationException e) {
            Log.e(TAG, e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers nine interfaces; IID_VOYAGENT and the three IID_NOTIFICATION types get no
     * interface here.
     */
    private static void registerClientApis() throws ApiContainerBase.InvalidApiRegistrationException {
        ApiNgContainer apiContainer = API_CONTAINER;
        apiContainer.registerImplementation(ApiType.IID_ACTION_LOG, IActionLogNg.class, ActionLogNg.class);
        apiContainer.registerImplementation(ApiType.IID_USER_AUTHENTICATION, IUserAuthenticationNg.class, UserAuthenticationNg.class);
        apiContainer.registerImplementation(ApiType.IID_DISTRIBUTION_LOADER, IDistributionLoaderNg.class, DistributionLoaderNg.class);
        apiContainer.registerImplementation(ApiType.IID_ACCOUNT_INFORMATION, IAccountInformationNg.class, AccountInformationNg.class);
        apiContainer.registerImplementation(ApiType.IID_DEVICE_INFORMATION, IDeviceInformationNg.class, DeviceInformationNg.class);
        apiContainer.registerImplementation(ApiType.IID_SERVICE_INFORMATION, IServiceInformationNg.class, ServiceInformationNg.class);
        apiContainer.registerImplementation(ApiType.IID_DRADATEC, IDradaTecNg.class, DradaTecNg.class);
        apiContainer.registerImplementation(ApiType.IID_DRADATEC2, IDradaTec2.class, DradaTec2.class);
        apiContainer.registerImplementation(ApiType.IID_NOTICE_MESSAGE, INoticeMessageNg.class, NoticeMessageNg.class);
    }

    /**
     * Stores the handle as given with no native call; cMemoryOwn decides whether delete will later
     * free it.
     */
    public EnclaveWrapperNg(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    
    /**
     * Synchronized and repeatable: the pointer is zeroed on the first call, so later calls,
     * including the one from finalize, do nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0)
        {
            if (swigCMemOwn)
            {
                swigCMemOwn = false;
                // The flag is cleared before the native free, so no later call can free the same
                // handle again.
                IEnclaveWrapperNgModuleJNI.delete_EnclaveWrapperNg(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    
    public int exit() {
        return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_exit(swigCPtr, this);
    }

    
    public void finalize() {
        // Lets garbage collection free an owned native object that was never deleted explicitly;
        // after an explicit delete this does nothing.
        delete();
    }

  /**
   * Numbers come from constructor order: the first constant sets 100 and each later one takes the
   * next value, so IID_ACTION_LOG is 101 and IID_DEVICE_INFORMATION is 112. Inserting or
   * reordering constants changes the numbers sent to native code.
   */
  public enum ApiType
  {
    IID_USER_AUTHENTICATION(100),
    IID_ACTION_LOG,
    IID_VOYAGENT,
    IID_ACCOUNT_INFORMATION,
    IID_SERVICE_INFORMATION,
    IID_DISTRIBUTION_LOADER,
    IID_NOTICE_MESSAGE,
    IID_NOTIFICATION_CSX,
    IID_NOTIFICATION_GCM,
    IID_NOTIFICATION_APNS,
    IID_DRADATEC,
    IID_DRADATEC2,
    IID_DEVICE_INFORMATION;

    private final int swigValue;

    @SuppressWarnings("unused")
    private ApiType() {
      // Takes the shared counter and advances it, so the value depends on the constants declared
      // before this one.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ApiType(int swigValue) {
      this.swigValue = swigValue;
      // An explicit value also resets the counter, so the constants after it continue from value +
      // 1.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ApiType(ApiType swigEnum) {
      // Reuses another constant's number and continues counting after it.
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    public final int swigValue() {
      return swigValue;
    }

    public static ApiType swigToEnum(int swigValue) {
      ApiType[] swigValues = ApiType.class.getEnumConstants();
      // The fast path works only when a value equals its position; these values start at 100 with
      // 13 constants, so lookups go to the linear scan, and swigToEnum(110) returns IID_DRADATEC.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (ApiType swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      // A value that no constant has is rejected; for example 5 fails the fast path because
      // position 5 holds 105, then fails the scan.
      throw new IllegalArgumentException("No enum " + ApiType.class + " with value " + swigValue);
    }

    public static class SwigNext {
      /**
       * Shared by every constant during enum initialization; the starting 0 is overwritten by the
       * first constant's 100.
       */
      private static int next = 0;

      private SwigNext() {}
    }
  }
    
  /**
   * get Enclave information.
   *
   * @param[out]  enclave information json
   * @return   module error code.
   */
   
     public int getEnclaveInfo(JSONObject[] enclaveInfo)
        {
            // json string  to recive.
            String enclaveInfoListNative[] = new String[1];
            int retNative = 0;
    
            // The parse runs in finally, so a reply string that was written is still parsed even
            // if the native call throws.
            try
            {
                // get EnclaveInfo form module side.
                retNative = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_getEnclaveInfo(swigCPtr, this, enclaveInfoListNative);
            }
            finally 
            {
                // tranceform to JSONObject.
                if(enclaveInfoListNative[0] != null) 
                {
                    // If no string came back, enclaveInfo[0] keeps whatever the caller put there.
                    try
                    {
                        enclaveInfo[0] = new JSONObject(enclaveInfoListNative[0]);
                    }
                    catch (JSONException e)
                    {
                        // Unparseable text gives null here, but the native result code is still
                        // returned unchanged.
                        enclaveInfo[0] = null;
                    }
                }
            }
    
            // return result.
            return retNative;
        }
  
    /**
     * execute server API.
     *
     * @param request   server request
     * @param response  [out] server response
     * @return  result code
     */
    public int execServerApi(ServerRequest request, ServerResponse response) {
  
        JSONObject requestJsonObject;
        // The request must be non-null; a JSON failure returns 201392393 before any native call.
        try {
            requestJsonObject = request.exportToJsonObject();
        } catch (JSONException e) {
            return 201392393;
        }
  
        JSONObject[] responseJsonObject = new JSONObject[1];
        // Delegates to the single-JSON overload, which sends the whole request, including method
        // and path, as one string.
        int retNative = execServerApi(requestJsonObject, responseJsonObject);
  
        // With no reply, or one that did not parse, the response object is left untouched and the
        // native code is returned.
        if (responseJsonObject[0] != null) {
            try {
                response.importFromJsonObject(responseJsonObject[0]);
            } catch (JSONException e) {
                // An import failure replaces the native code with 201392393, and the response may
                // already be partly filled, since importFromJsonObject sets its fields one at a
                // time.
                return 201392393;
            }
        }
        return retNative;
    }  


    public IWebClient getWebClient()
    {
        long statusNgPtr = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_getWebClient(swigCPtr, this);
        if (0 != statusNgPtr )
        {
            // A zero handle means no web client and gives null; otherwise the handle is wrapped
            // with false passed as the second argument.
            return new WebClient(statusNgPtr, false);
        }
        else 
        {
            return null;
        }
    }
    
 /**
  * initialize in the Enclave.
  *
  * @param config  :    instance of EnclaveConfig.
  * @param commandObject  :    instance of Object.
  * @return  result code
  */   

 public int init (JSONObject config, Object commandObject)
    {
        // A null config is passed on as a null string rather than the text "null".
        if (config!=null) {
            return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_init (swigCPtr, this, config.toString(), commandObject );
        }else {
            return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_init (swigCPtr, this, null, commandObject );
        }
    }
 
 /**
  * check initialize status in the Enclave.
  *
  * @return  init or not
  */
 
 public boolean isInit()
    {
        return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_isInit (swigCPtr, this);
    }
 
  /**
   * set apikey.
   *
   * @param apikey  :    apikey string.
   * @return  result code
   */
 
   public int setApiKey(String apikey)
   {
            return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_setApiKey(swigCPtr, this, apikey);
   }
  
   /**
    * register your application.
    *
    * @return  result code
    */
   
   public int registerApplication()
         {
                 return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_registerApplication(swigCPtr, this);
         }
   
  /**
  * exec Server Api.
  *
  * @param serverParam  :    request json object. It had method, path, api version, base url and data.
  * @param[out] serverResponse  :    response json object.
  * @return  result code
  */
  
   public int execServerApi (JSONObject serverParam, JSONObject[] serverResponse)
    {
        // request json to send the json string.
        String serverParamString = (null != serverParam) ? serverParam.toString() : null;
        // recive json string from server.
        String serverResponseString[] = new String[1];
        int retNative = 0;

        // This native variant takes the method, path and all other request data inside the one
        // JSON string.
        try
        {
            // send the json string ans request to server.
            retNative = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_execServerApi__SWIG_2(swigCPtr, this, serverParamString, serverResponseString);
        }
        finally 
        {
            // tranceform to JSONObject.
            if(serverResponseString[0] != null)
            {
                try
                {
                    serverResponse[0] = new JSONObject(serverResponseString[0]);
                }
                catch (JSONException e)
                {
                    // Parse failure leaves null in the slot but keeps the native result code.
                    serverResponse[0] = null;
                }
            }
        }

        // return result.
        return retNative;
    }
   
    /**
     * exec Server Api.
     *
     * @param method        method of request.
     * @param path          server path.
     * @param serverParam   request json object. It had method, path, api version, base url and data.
     * @param[out] serverResponse  response json object.
     * @return  result code
     */

    @Override 
    public int execServerApi(String method, String path, JSONObject serverParam, JSONObject[] serverResponse) {
        
        String serverParamString = (null != serverParam) ? serverParam.toString() : null;
        String serverResponseString[] = new String[1];
        int retNative = 0;
        try
        {
            // Unlike the single-JSON overload, method and path travel as separate arguments beside
            // the serialized body.
            retNative = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_execServerApi(swigCPtr, this, method, path, serverParamString, serverResponseString);
        }
        finally 
        {
            if(serverResponseString[0] != null) {
                try
                {
                    serverResponse[0] = new JSONObject(serverResponseString[0]);
                }
                catch (JSONException e)
                {
                    serverResponse[0] = null;
                }
            }
        }
        return retNative;
    }
    
};
