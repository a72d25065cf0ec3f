/*
 * Builds one SoapClient at construction from the endpoint URL, server attribute and service-key
 * map, and holds it.
 */
package app.soap;

import com.draratro.tvsideview.common.connection.ServerAttribute;

import java.util.Map;

public class SoapClientHolder {
    public final SoapClient client;

    public SoapClientHolder(String endpointUrl, ServerAttribute sa, Map<String, String> headers) {
        client = new SoapClient(endpointUrl, sa, headers);
    }
}
