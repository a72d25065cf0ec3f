/*
 * Builds the argument block of a FetchKey request. The constructor requires the key type, device
 * id and seed, and the setters fill in the other fields. getArgumentPart then formats all seven
 * values into typed XML elements for the KdsRequest base.
 */
package jp.co.prirolix.ka.kds;

import java.util.Locale;

public class FetchKeyRequest extends KdsRequest {

    /**
     * getArgumentPart fills these seven placeholders in order. Each value goes in as given, so
     * each %s argument must already be valid element text, and %d takes prodMajorVersion.
     */
    private static final String KDS_KEYFETCH_ARG_FORMAT =
            "  <nonce i:type=\"d:string\">%s</nonce>\n"
            + "  <signature i:type=\"d:string\">%s</signature>\n"
            + "  <productId i:type=\"d:string\">%s</productId>\n"
            + "  <deviceId i:type=\"d:string\">%s</deviceId>\n"
            + "  <keyDataSeed i:type=\"d:string\">%s</keyDataSeed>\n"
            + "  <prodMajorVersion i:type=\"d:integer\">%d</prodMajorVersion>\n"
            + "  <keyTypeId i:type=\"d:string\">%s</keyTypeId>\n";

    private static final int DEFAULT_PROD_MAJOR_VERSION = 1;

    private String nonce;

    private String signature;

    private String productId;

    private String deviceId;

    private String keyDataSeed;

    private int prodMajorVersion;

    private KeyType keyType;

    public FetchKeyRequest(KeyType type, String deviceId, String seed) {
        super("FetchKey");
        // Only the constructor rejects null for these three fields. The setters accept null, and a
        // null keyType later makes getArgumentPart throw NullPointerException.
        if (type == null || deviceId == null || seed == null) {
            throw new IllegalArgumentException();
        }
        this.keyType = type;
        this.deviceId = deviceId;
        this.keyDataSeed = seed;
        // nonce, signature and productId stay null until they are set. %s then writes the literal
        // text null into their elements.
        this.prodMajorVersion = DEFAULT_PROD_MAJOR_VERSION;
    }

    public String getNonce() {
        return this.nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String id) {
        this.productId = id;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String devId) {
        this.deviceId = devId;
    }

    public String getKeyDataSeed() {
        return this.keyDataSeed;
    }

    public void setKeyDataSeed(String seed) {
        this.keyDataSeed = seed;
    }

    public int getProdMajorVersion() {
        return this.prodMajorVersion;
    }

    public void setProdMajorVersion(int ver) {
        this.prodMajorVersion = ver;
    }

    public KeyType getKeyType() {
        return this.keyType;
    }

    public void setKeyType(KeyType type) {
        this.keyType = type;
    }

    @Override
    protected String getArgumentPart() {
        // Locale.US keeps the %d output in ASCII digits, so with the default version the
        // prodMajorVersion element reads 1. keyType contributes its id string, not its name.
        return String.format(Locale.US, KDS_KEYFETCH_ARG_FORMAT, this.nonce,
                this.signature, this.productId, this.deviceId,
                this.keyDataSeed, this.prodMajorVersion, this.keyType.getId());
    }
}
