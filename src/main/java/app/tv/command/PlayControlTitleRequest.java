/*
 * Builds the X_PlayControlTitle SOAP action from three optional parts: a TitleId, an Operation2
 * and a PositionUnits. Each setter returns this, so a caller can chain them before sending.
 * getArguments concatenates the XML of every part that is set, always in the order title,
 * operation, position, and skips any part left null.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.Operation2;
import dlna.metadata.PositionUnits;
import dlna.metadata.TitleId;

public class PlayControlTitleRequest implements SoapRequest {
    public static final String REQUEST_NAME = "X_PlayControlTitle";

    public static final ServiceTypes VERSION = new ServiceTypes(2);

    public TitleId baseInfo;

    public Operation2 controlOption;

    public PositionUnits controlMode;

    public PlayControlTitleRequest() {
        this.baseInfo = null;
        this.controlOption = null;
        this.controlMode = null;
    }

    @Override
    public String getArguments() {
        // The append order fixes the argument order in the SOAP body. No separators are added, and
        // the result is an empty string when all three parts are null.
        StringBuilder buffer = new StringBuilder();
        if (baseInfo != null)
            buffer.append(baseInfo.titleIdXml());

        if (controlOption != null)
            buffer.append(controlOption.toXml());

        if (controlMode != null)
            buffer.append(controlMode.toXml());

        return buffer.toString();
    }

    @Override
    public RequestKind getServiceInfo() {
        return VERSION;
    }

    @Override
    public String getActionName() {
        return REQUEST_NAME;
    }

    /**
     * Returning this lets calls chain, e.g. new
     * PlayControlTitleRequest().setBaseInfo(id).setControlOption(op).
     */
    public PlayControlTitleRequest setControlOption(Operation2 info) {
        this.controlOption = info;
        return this;
    }

    public PlayControlTitleRequest setControlMode(PositionUnits info) {
        this.controlMode = info;
        return this;
    }

    public PlayControlTitleRequest setBaseInfo(TitleId info) {
        this.baseInfo = info;
        return this;
    }
}
