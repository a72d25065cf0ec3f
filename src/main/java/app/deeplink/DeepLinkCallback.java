/*
 * Callback handed to a handler's execute method to receive a DeeplinkResult.
 */
package app.deeplink;

import com.draratro.tvsideview.common.csx.dradatec.uxplatform.deeplink.DeeplinkResult;

public interface DeepLinkCallback {
	void onResult(DeeplinkResult result);
}
