/*
 * Bundles an array of deep-link handlers with a Response object created alongside it.
 */
package app.deeplink;

import com.draratro.txp.csx.dradatec.Response;

public class DeepLinkBatch {

	public DeepLinkHandler[] handlers;

	public Response response = new Response();

}
