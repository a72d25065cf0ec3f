/*
 * Builds the argument block of a FetchProductExtension request as two string elements. The version
 * code is required and the product id is optional.
 */
package jp.co.prirolix.ka.kds;

import java.util.Locale;

public class FetchProductExtensionRequest extends KdsRequest {

    private static final String KDS_PRODUCT_EX_ARG_FORMAT =
            "  <productId i:type=\"d:string\">%s</productId>\n"
            + "  <versionCode i:type=\"d:string\">%s</versionCode>\n";

    private String productId;

    private String versionCode;

    public FetchProductExtensionRequest(String code) {
        super("FetchProductExtension");
        // Only construction rejects a null code. productId is never set here, so unless
        // setProductId is called its element holds the text null.
        if (code == null) {
            throw new IllegalArgumentException();
        }
        this.versionCode = code;
    }

    public String getProductId() {
        return this.productId;
    }

    public void setProductId(String id) {
        this.productId = id;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public void setVersionCode(String code) {
        this.versionCode = code;
    }

    @Override
    protected String getArgumentPart() {
        return String.format(Locale.US, KDS_PRODUCT_EX_ARG_FORMAT,
                this.productId, this.versionCode);
    }
}
