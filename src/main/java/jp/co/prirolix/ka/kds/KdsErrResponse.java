/*
 * Turns a SOAP fault response into an ErrCode. The KdsResponse constructor parses the XML and
 * calls parseOperationPart, which finds the Fault element, reads its faultstring text and looks
 * that text up in the KdsErrCodeMap singleton. Any string the map lacks becomes UNKNOWN.
 */
package jp.co.prirolix.ka.kds;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class KdsErrResponse extends KdsResponse {

    private static final String TAG = KdsErrResponse.class.getSimpleName();

    /**
     * This field must keep no initializer. parseOperationPart sets it during the superclass
     * constructor, and an initializer would run afterwards and overwrite it. It stays null if the
     * Fault has no faultstring child.
     */
    private ErrCode errCode;

    public KdsErrResponse(String respXml) {
        super("", respXml);
    }

    public ErrCode getErrCode() {
        return this.errCode;
    }

    @Override
    protected void parseOperationPart(Document doc) {
        // Finds Fault by the SOAP 1.1 envelope namespace whatever prefix the response uses, which
        // works because genDocument parses namespace-aware.
        Node node = doc.getElementsByTagNameNS(
                "http://schemas.xmlsoap.org/soap/envelope/", "Fault").item(0);
        if (node == null) {
            throw new IllegalArgumentException(
                    "<SOAP-ENV:Fault> element is not found.");
        }

        NodeList list = node.getChildNodes();
        // Only direct children of Fault are checked, matched by node name, so a prefixed child
        // such as x:faultstring would not match.
        for (int i = 0; i < list.getLength(); i++) {
            Node node2 = list.item(i);
            if (node2.getNodeName().equals("faultcode")) {
                getElementValue(node2);
            } else if (node2.getNodeName().equals("faultstring")) {
                String fs = getElementValue(node2);
                this.errCode = KdsErrCodeMap.getInstance().getErrCode(fs);
                // For example, SERVER_BUSY_ERROR maps to ErrCode.SERVER_BUSY_ERROR. Unlisted text,
                // a null value or a string with different case becomes UNKNOWN.
                this.errCode = this.errCode != null ? this.errCode
                        : ErrCode.UNKNOWN;
            } else if (node2.getNodeName().equals("faultactor")) {
                getElementValue(node2);
            }
        }
    }

    /**
     * get element value.
     *
     * @param elem
     *            target element.
     * @return value of element.
     */
    private static String getElementValue(Node elem) {
        // Returns text only when the node is an element whose first child is a text node. An empty
        // element, or one that starts with a comment, gives null.
        Node value = null;
        if ((elem.getNodeType() == Node.ELEMENT_NODE)
                && ((value = elem.getFirstChild()) != null)
                && (value.getNodeType() == Node.TEXT_NODE)) {
            return value.getNodeValue();
        } else {
            return null;
        }
    }

    enum ErrCode {
        UNKNOWN,
        UNDER_MAINTENANCE,
        XML_RESPONSE_PARSE_ERROR,
        SERVER_BUSY_ERROR,
        PRODUCT_UNREGISTERED_ERROR,
        INVALID_SIGNATURE_ERROR,
        KEYTYPE_UNREGISTERED_ERROR,
        KEY_NOT_FOUND_ERROR,
        ACTIVATE_PROCESS_ERROR,
        INVALID_GENERATION_ERROR,
        UNKNOWN_SRM_TYPE_ERROR,
        SRM_NOT_FOUND_ERROR,
        SRM_UPDATE_PROCESS_ERROR,
    }

    /**
     * Eagerly built singleton that maps exact faultstring texts to ErrCode values. The private
     * constructor fills the map once, and it is only read afterwards.
     */
    static final class KdsErrCodeMap {

        private static KdsErrCodeMap sKdsErrCodeMap = new KdsErrCodeMap();

        private HashMap<String, ErrCode> mStr2ErrCodeMap = new HashMap<String, ErrCode>();

        public static synchronized KdsErrCodeMap getInstance() {
            return sKdsErrCodeMap;
        }

        public ErrCode getErrCode(String str) {
            return mStr2ErrCodeMap.get(str);
        }

        /**
         * Registers every ErrCode except UNKNOWN under its own constant name. A new constant needs
         * a matching entry here, or lookups for it fall back to UNKNOWN.
         */
        private KdsErrCodeMap() {
            loadEntry("UNDER_MAINTENANCE", ErrCode.UNDER_MAINTENANCE);
            loadEntry("XML_RESPONSE_PARSE_ERROR",
                    ErrCode.XML_RESPONSE_PARSE_ERROR);
            loadEntry("SERVER_BUSY_ERROR", ErrCode.SERVER_BUSY_ERROR);
            loadEntry("PRODUCT_UNREGISTERED_ERROR",
                    ErrCode.PRODUCT_UNREGISTERED_ERROR);
            loadEntry("INVALID_SIGNATURE_ERROR", ErrCode.INVALID_SIGNATURE_ERROR);
            loadEntry("KEYTYPE_UNREGISTERED_ERROR",
                    ErrCode.KEYTYPE_UNREGISTERED_ERROR);
            loadEntry("KEY_NOT_FOUND_ERROR", ErrCode.KEY_NOT_FOUND_ERROR);
            loadEntry("ACTIVATE_PROCESS_ERROR", ErrCode.ACTIVATE_PROCESS_ERROR);
            loadEntry("UNKNOWN_SRM_TYPE_ERROR", ErrCode.UNKNOWN_SRM_TYPE_ERROR);
            loadEntry("INVALID_GENERATION_ERROR", ErrCode.INVALID_GENERATION_ERROR);
            loadEntry("SRM_NOT_FOUND_ERROR", ErrCode.SRM_NOT_FOUND_ERROR);
            loadEntry("SRM_UPDATE_PROCESS_ERROR", ErrCode.SRM_UPDATE_PROCESS_ERROR);
        }

        private void loadEntry(String str, ErrCode code) {
            mStr2ErrCodeMap.put(str, code);
        }
    }
}
