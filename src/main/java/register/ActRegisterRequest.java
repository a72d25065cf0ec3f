/*
 * Sends the "actRegister" call, version "1.0", through the request machinery inherited from
 * OrbClient. registerWithTimeout builds a two-element JSON params array and adds a Basic
 * Authorization header when a PIN is given. It wraps the listener in a ResultHandler that treats
 * only an empty result array as success. register makes the same call with Integer.MIN_VALUE as
 * the timeout, whose meaning is left to sendRequestWithHeaders.
 */
package register;

import com.draratro.mexi.orb.client.CookieAwareClient;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.ResultHandler;
import com.draratro.mexi.webapi.Status;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import app.json.ClientInfo;
import app.json.FunctionValue;
import listener.ClientListener;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonUtils;

public class ActRegisterRequest extends OrbClient
{
    public ActRegisterRequest ( URI paramURI )
    {
        super( paramURI );
    }

    /**
     * @param control_url
     *            The target URI
     * @param cookieClient
     *            CookieAwareClient instance
     */
    public ActRegisterRequest ( URI control_url , CookieAwareClient cookieClient )
    {
        super( control_url , cookieClient );

    }

    /**
     * Sends a actRegister request.
     * 
     * @param deviceInfo
     *            A device info
     * @param services
     *            Services info
     * @param listener
     *            Listener
     * @return Status for the request
     */
    public Status register ( ClientInfo deviceInfo , FunctionValue[] services , String pinCode , ClientListener listener )
    {
        return registerWithTimeout( deviceInfo , services , pinCode , listener , Integer.MIN_VALUE );
    }

    /**
     * The listener is required and checked before anything is built; pinCode may be null, in which
     * case no extra headers are sent.
     */
    public Status registerWithTimeout ( ClientInfo deviceInfo , FunctionValue[] services , String pinCode , final ClientListener listener , int timeout )
    {
        if (listener == null) {
            throw new IllegalArgumentException( "required parameter is not set." );
        }

        // Element order matters: the client info object is element 0 and the function array is
        // element 1.
        JSONArray params = new JSONArray();
        JSONObject clientInfo = ClientInfo.ClientInfoSerializer.INSTANCE.toJson( deviceInfo );
        JsonUtils.addObject( params , clientInfo );

        JSONArray func = JsonUtils.toJsonArray( services , FunctionValue.FunctionValueSerializer.INSTANCE );
        JsonUtils.addArray( params , func );

        ResultHandler resultHandler = new ResultHandler( listener )
        {
            @Override
            public void onResult ( JSONArray result )
            {
                // A non-null empty array counts as success; a null or non-empty array is reported
                // to the listener as ILLEGAL_RESPONSE.
                if (result == null || result.length() != 0) {
                    listener.handleStatus( Status.ILLEGAL_RESPONSE.toInt() , "Invalid length or null" );
                } else {
                    listener.onSuccess();
                }
            }
        };
        Map<String , String> headers = null;
        if (pinCode != null) {
            // Basic authentication with an empty user name and the PIN code as password
            headers = new HashMap<String , String>();
            // For example, PIN "1234" becomes ":1234" before it is passed to encodeBase64.
            final String joined = ":" + pinCode;
            String encoded = encodeBase64( joined );
            headers.put( "Authorization" , "Basic " + encoded );
        }
        // headers stays null when no PIN is given.
        return sendRequestWithHeaders( "actRegister" , params , "1.0" , resultHandler , headers , timeout );
    }
}
