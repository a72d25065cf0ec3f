/*
 * Holds the API key for the network named "XL". validate throws CSXADERR_API_KEY_NOT_SET when
 * StringUtil2.isEmpty reports the key. copy returns a clone that shares the same key string.
 */
package com.draratro.csx.ad.internal.param.adnetwork;

import com.draratro.csx.ad.internal.common.StringUtil2;
import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.internal.exception.CsxAdError;

public class XLParams extends AbstractAdNetworkParams {

    public String apiKey;

    @Override
    public AbstractAdNetworkParams copy() {
        try {
            XLParams copy = (XLParams) super.clone();
            copy.apiKey = this.apiKey;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public String getAdNetworkName() {
        return "XL";
    }

    public String getApi_key() {
        return apiKey;
    }

    /**
     * These accessors are named Api_key while the field is named apiKey.
     */
    public void setApi_key(String apiKey) {
        this.apiKey = apiKey;
    }

    @Override
    public void validate() throws AdException {
        if (StringUtil2.isEmpty(apiKey)) {
            throw new AdException(CsxAdError.CSXADERR_API_KEY_NOT_SET);
        }
    }

}
