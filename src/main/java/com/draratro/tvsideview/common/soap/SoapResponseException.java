/*
 * Checked exception that carries a SoapStatus. The numeric code is captured at construction, so
 * getSoapErrorCode and getSoapResultCode always agree.
 */
package com.draratro.tvsideview.common.soap;

public class SoapResponseException extends Exception {

    private static final long serialVersionUID = -514218226362587068L;

    private final SoapStatus mSoapStetus;

    private final int mErrorCode;

    /**
     * コンストラクタ
     * @param pSoapResultCode {@link SoapStatus}
     */
    public SoapResponseException(final SoapStatus pSoapResultCode) {
        // The message holds both the constant's name and its number. A null status throws here.
        super("Response error." + " SopeResultCode = " + pSoapResultCode + ", SoapErrorCode = "
                + pSoapResultCode.getValue());
        this.mSoapStetus = pSoapResultCode;
        this.mErrorCode = pSoapResultCode.getValue();
    }

    public int getSoapErrorCode() {
        return mErrorCode;
    }

    public SoapStatus getSoapResultCode() {
        return mSoapStetus;
    }

}
