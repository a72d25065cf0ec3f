/*
 * Forwards the status of the XSRS request to the tune listener together with the client's device
 * record, and reports completion as onFinished.
 */
package devicecontrol;

import com.draratro.tvsideview.common.soap.SoapStatus;
import com.draratro.tvsideview.common.soap.xsrs.XsrsCallbacks;

class XsrsStatusCallback implements XsrsCallbacks.AlternateCompletionListener {
    public final XsrsTuneCallback outer;

    public XsrsStatusCallback(XsrsTuneCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onStatus(SoapStatus soapStatus) {
        outer.tuneListener.onStatus(soapStatus, outer.xsrsClient.getDeviceRecord());
    }

    @Override
    public void onCompleted() {
        outer.tuneListener.onFinished();
    }
}
