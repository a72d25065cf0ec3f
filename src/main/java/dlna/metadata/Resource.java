package dlna.metadata;

import app.soap.XmlTags;

/**
 * The res element of an item: the URI of its resource.
 */
public class Resource {
    public static final String ELEMENT_NAME = "res";

    public String uri = null;

    public Resource() {}

    public Resource(String uri) {
        this.uri = uri;
    }

    public String toXml() {
        return XmlTags.element(ELEMENT_NAME, null, this.uri, false);
    }

    public String getUri() {
        return uri;
    }
}
