/*
 * Forwards the ad-ID manager's completion callback to the owning ad view, passing the fetched ID
 * and progress type unchanged to onAdIdReceived.
 */
package com.draratro.csx.ad.mobile.view;

import com.draratro.csx.ad.mobile.adid.AdIdManager;
import com.draratro.csx.ad.mobile.adid.AdIdManager.AdIdManagerListener;
import com.draratro.csx.ad.mobile.common.AdProperty;
import com.draratro.csx.ad.mobile.common.AdProperty.ProgressType;

public class WebAdViewWithGoogleAdId$AdIdManagerListenerImpl implements AdIdManager.AdIdManagerListener
{
    /**
     * Never reassigned after construction, so every callback reaches the same view.
     */
    private WebAdViewWithGoogleAdId owner;

    public WebAdViewWithGoogleAdId$AdIdManagerListenerImpl(WebAdViewWithGoogleAdId owner)
    {
        this.owner = owner;
    }

    @Override
    public void getAdIdFinished(String correctData, AdProperty.ProgressType progressType)
    {
        owner.onAdIdReceived(correctData, progressType);
    }


}
