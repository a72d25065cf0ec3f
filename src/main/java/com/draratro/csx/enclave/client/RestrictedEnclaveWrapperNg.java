/*
 * Every forwarded call reads the current target once, so setEnclaveWrapperNg can swap or clear the
 * target while the wrapper stays in use. Refused operations return 201392398 without touching the
 * target. A missing target gives 201392391, or false for isInit, with an error log, so callers
 * must be ready for these codes in place of a native result.
 */
package com.draratro.csx.enclave.client;

import com.draratro.csx.enclave.client.consolelog.Log;
import com.draratro.csx.enclave.client.dradatec2.IDradaTec2;
import com.draratro.csx.enclave.client.webclient.IWebClient;

import org.json.JSONObject;

/**
 * Limited view handed to applications. exit, init, setApiKey, registerApplication and getWebClient
 * are refused with an error log. Server calls, getEnclaveInfo and isInit are forwarded to the
 * wrapped instance, and getApi only for IDradaTec2.
 */
public class RestrictedEnclaveWrapperNg implements IEnclaveWrapperNg
{
    private static final String TAG = RestrictedEnclaveWrapperNg.class.getSimpleName();
    /**
     * May be null, either from the constructor or from setEnclaveWrapperNg; each method checks it
     * before forwarding.
     */
    private IEnclaveWrapperNg mEnclaveWrapperNg;

    public RestrictedEnclaveWrapperNg(IEnclaveWrapperNg enclaveWrapper)
    {
        mEnclaveWrapperNg = enclaveWrapper;
    }

    public void setEnclaveWrapperNg(IEnclaveWrapperNg enclaveWrapper)
    {
        mEnclaveWrapperNg = enclaveWrapper;
    }

    @Override
    public int exit()
    {
        Log.e(TAG, "exit can not call from EnclaveWrapper application");
        return 201392398;
    }

    @Override
    public int execServerApi(String method, String path, JSONObject request, JSONObject[] response)
    {
        int result;
        // Copied into a local so the null check and the forwarded call use the same reference even
        // if the field is replaced in between.
        IEnclaveWrapperNg enclaveWrapperNg = mEnclaveWrapperNg;

        if(enclaveWrapperNg == null)
        {
            Log.e(TAG, "do not exist EncalveWrapperNg");
            result = 201392391;
        }
        else
        {
            result = enclaveWrapperNg.execServerApi(method, path, request, response);
        }
        return result;
    }

    @Override
    public int execServerApi(ServerRequest request, ServerResponse response)
    {
        int result;
        IEnclaveWrapperNg enclaveWrapperNg = mEnclaveWrapperNg;
        
        if(enclaveWrapperNg == null)
        {
            Log.e(TAG, "do not exist EncalveWrapperNg");
            result = 201392391;
        }
        else
        {
            result = enclaveWrapperNg.execServerApi(request, response);
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IClientApiNg> T getApi(Class<T> interfaceClass)
    {
        // Any interface other than IDradaTec2 yields null, after an error log.
        Object retObj = null;

        // user application can only get IDradaTec2
        IEnclaveWrapperNg enclaveWrapperNg = mEnclaveWrapperNg;
        // Exact class equality, so an interface extending IDradaTec2 is refused like any other.
        if (interfaceClass.equals(IDradaTec2.class))
        {
            if (enclaveWrapperNg == null)
            {
                Log.e(TAG, "do not exist EncalveWrapperNg");
            }
            else
            {
                retObj = enclaveWrapperNg.getApi(interfaceClass);
            }
        }
        else
        {
            Log.e(TAG, "getApi does not support " + interfaceClass.getSimpleName());
        }

        // Null whenever the interface is refused, the target is missing, or the target itself
        // returns null; callers cannot tell these cases apart.
        return (T)retObj;
    }

    @Override
    public IWebClient getWebClient()
    {
        Log.e(TAG, "getWebClient can not call from EnclaveWrapper application");
        return null;
    }

    @Override
    public int init(JSONObject config, Object commandObject)
    {
        Log.e(TAG, "init can not call from EnclaveWrapper application");
        return 201392398;
    }

    @Override
    public int setApiKey(String apikey)
    {
        Log.e(TAG, "setApiKey can not call from EnclaveWrapper application");
        return 201392398;
    }
    
    @Override
    public int registerApplication()
    {
        Log.e(TAG, "registerApplication can not call from EnclaveWrapper application");
        return 201392398;
    }
    
    @Override
    public int getEnclaveInfo(JSONObject[] enclaveInfo)
    {
           int result;
           IEnclaveWrapperNg enclaveWrapperNg = mEnclaveWrapperNg;

           if(enclaveWrapperNg == null)
           {
               Log.e(TAG, "do not exist EncalveWrapperNg");
               result = 201392391;
           }
           else
           {
               result = enclaveWrapperNg.getEnclaveInfo(enclaveInfo);
           }
           return result;
    }

	@Override
	public boolean isInit() {
		 boolean result;
	        IEnclaveWrapperNg enclaveWrapperNg = mEnclaveWrapperNg;

	        // A missing target reports false, which looks the same as an uninitialized enclave.
	        if(enclaveWrapperNg == null)
	        {
	            Log.e(TAG, "do not exist EncalveWrapperNg");
	            result = false;
	        }
	        else
	        {
	            result = enclaveWrapperNg.isInit();
	        }
	        return result;
	}
}
