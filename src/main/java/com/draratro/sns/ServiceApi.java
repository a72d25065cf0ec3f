package com.draratro.sns;

import android.os.Bundle;

/**
 * {@code Service} interface for requesting API directly.
 * <p>
 * {@link Service}
 */
public interface ServiceApi {

	boolean isSignedIn();
	
	/**
	 * Endpoint method to request GET.
	 *<p>
	 * @param  urlString  Request URI.
	 * @return Response body.
	 */
	String request(String urlString);
	
	/**
	 * Endpoint method to request with the given method.
	 *<p>
	 * @param  urlString  Request URI.
	 * @param  method    Type of request.
	 * @return Response body.
	 */
	String request(String urlString, String method);
	
	/**
	 * Endpoint method to request with the given method.
	 *<p>
	 * @param  urlString  Request URI.
	 * @param  method    Type of request.
	 * @param  params    Request parameters.
	 * @return Response body.
	 */
	String request(String urlString, String method, Bundle params);

}
