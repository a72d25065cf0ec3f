/*
 * Records the error for one GetAd request together with the ad type it was for.
 */
package com.draratro.csx.ad.internal.param;

import com.draratro.csx.ad.internal.exception.AdException;
import com.draratro.csx.ad.internal.exception.CsxAdError;

/**
 * 個別のGetAdリクエストのエラー情報を保持する。
 */
public class GetAdErrorResponse extends CsxAdCmnErrorResponse {

    public String adType;

    public GetAdErrorResponse(final AdException error, String adType) {
        super(error);
        this.adType = adType;
    }

    public GetAdErrorResponse(final CsxAdError error, String adType) {
        super(error);
        this.adType = adType;
    }

    @Override
    public String getMessage() {
        // For example, adType "banner" with message "timeout" gives "adType:banner timeout". The
        // inherited toString uses this, so the prefix also appears there.
        return ("adType:" + adType + " " + super.getMessage());
    }

}
