/*
 * Builds an Elements XML element that wraps an xsrs element, and the xsrs element wraps the XML of
 * one held child. The container has three slots, an item node, a password and a media object, and
 * there is one output method per slot. Each output method reads only its own slot, and it produces
 * an xsrs wrapper with empty content when that slot is null. The child and the xsrs wrapper are
 * built with the escape flag true, while the outer Elements tag gets false.
 */
package dlna.metadata;

import app.soap.NameValuePair;
import app.soap.XmlTags;
import java.util.ArrayList;
import java.util.List;

public class ElementsContainer {
    public static final String ELEMENTS_KEY = "Elements";
    public ItemNode itemNode = null;
    public Password password = null;
    public MediaObject mediaObject = null;

    public ElementsContainer() {
    }

    public ElementsContainer(ItemNode itemNode) {
        setItemNode(itemNode);
    }

    public ElementsContainer(Password password) {
        setPassword(password);
    }

    public ElementsContainer(MediaObject mediaObject) {
        setMediaObject(mediaObject);
    }

    /**
     * Reads only the item node slot, so a password or media object set on the same instance is not
     * written here; use the matching toXmlFor method for those.
     */
    public String toXml() {
        String itemXml = new String();
        ItemNode itemNode = this.itemNode;
        if (itemNode != null) {
            itemXml = itemNode.buildXml(true);
        }
        return XmlTags.element(ELEMENTS_KEY, null, XsrsWrapper.wrapWithNamespace(itemXml, true), false);
    }

    /**
     * Same shape as toXml, but the child comes from MediaObject.toXmlElement(true).
     */
    public String toXmlForMediaObject() {
        String mediaObjectXml = new String();
        MediaObject mediaObject = this.mediaObject;
        if (mediaObject != null) {
            mediaObjectXml = mediaObject.toXmlElement(true);
        }
        return XmlTags.element(ELEMENTS_KEY, null, XsrsWrapper.wrapWithNamespace(mediaObjectXml, true), false);
    }

    /**
     * Same shape as toXml, but the child comes from Password.toXmlElement(true).
     */
    public String toXmlForPassword() {
        String passwordXml = new String();
        Password password = this.password;
        if (password != null) {
            passwordXml = password.toXmlElement(true);
        }
        return XmlTags.element(ELEMENTS_KEY, null, XsrsWrapper.wrapWithNamespace(passwordXml, true), false);
    }

    public ItemNode getItemNode() {
        return this.itemNode;
    }

    public Password getPassword() {
        return this.password;
    }

    public void setItemNode(ItemNode itemNode) {
        this.itemNode = itemNode;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public void setPassword(Password password) {
        this.password = password;
    }

    /**
     * Puts the xsrs namespace around a child's XML. The fixed xmlns pair is shared by every call
     * and is the only attribute in the list it passes.
     */
    public static class XsrsWrapper {
        public static final NameValuePair XSRS_NAMESPACE_ATTR = new NameValuePair("xmlns", "urn:schemas-xsrs-org:metadata-1-0/x_srs/");
        public static final String XSRS_PREFIX = "xsrs";

        public static String wrapWithNamespace(String content, boolean escape) {
            List<NameValuePair> arrayList = new ArrayList<>();
            arrayList.add(XSRS_NAMESPACE_ATTR);
            return XmlTags.element(XSRS_PREFIX, arrayList, content, escape);
        }
    }
}
