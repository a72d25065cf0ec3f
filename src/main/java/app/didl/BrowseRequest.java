/*
 * Sends two kinds of SOAP requests over the client inherited from SoapClientHolder, which is built
 * from the base URL, server attribute and headers given to the constructor. Each method builds a
 * request object, runs it with a fresh parser and returns what the parser collected. IO and SOAP
 * failures propagate to the caller.
 */
package app.didl;

import app.content.BrowseParser;
import app.content.ChapterParser;
import app.content.GetChapterRequest;
import app.soap.SoapClientHolder;

import dornelix.BrowseFlagParam;
import dornelix.FilterParam;
import dornelix.ObjectIdParam;
import dornelix.RequestedCountParam;
import dornelix.SortCriteriaParam;
import dornelix.StartingIndexParam;

import com.draratro.tvsideview.common.connection.ServerAttribute;
import com.draratro.tvsideview.common.soap.SoapResponseException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public class BrowseRequest extends SoapClientHolder {

    public BrowseRequest(String baseUrl, ServerAttribute serverAttr, Map<String, String> headers) {
        super(baseUrl, serverAttr, headers);
    }

    public ChapterParser.ChapterList fetchMetadata(String path) throws IOException, SoapResponseException {
        GetChapterRequest request = new GetChapterRequest();
        // The path must parse as a URL; otherwise new URL throws MalformedURLException, which
        // reaches callers as an IOException.
        request.setUrl(new URL(path));

        ChapterParser parser = new ChapterParser();
        this.client.execute(request, parser);
        return parser.getChapters();
    }

    public BrowseParser.BrowseResult fetchBrowse(String objectId, BrowseFlagParam flag)
            throws IOException, SoapResponseException {
        app.content.BrowseRequest request = new app.content.BrowseRequest();
        // Only objectId and flag come from the caller; the other four arguments are
        // default-constructed parameter objects.
        request.setFilter(new ObjectIdParam(objectId));
        request.setSort(flag);
        request.setPaging(new FilterParam());
        request.setSearch(new StartingIndexParam());
        request.setColumn(new RequestedCountParam());
        request.setOptions(new SortCriteriaParam());

        BrowseParser parser = new BrowseParser();
        this.client.execute(request, parser);
        return parser.getResult();
    }
}
