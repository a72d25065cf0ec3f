/*
 * Builds the X_UpdateTitleNewFlag2 arguments from one ItemNode created in the constructor. The
 * chained setters place an item id and a TitleNewFlag2 value on that node, and getArguments wraps
 * it in an ElementsContainer for serialisation.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.ElementsContainer;
import dlna.metadata.ItemNode;
import dlna.metadata.TitleNewFlag2;

public class UpdateTitleNewFlag2Request
        implements SoapRequest {
    public final static String NAME = "X_UpdateTitleNewFlag2";
    public static final ServiceTypes KIND = new ServiceTypes(5);

    public ItemNode title = null;

    public UpdateTitleNewFlag2Request() {
        title = new ItemNode();
    }

    @Override
    public String getArguments() {
        // A new container is built on every call, so changes made to title before the call are
        // always reflected in the output.
        return new ElementsContainer(title).toXml();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    /**
     * Returns this, so calls can be chained, for example addOption(id).setTitleProperty(flag).
     */
    public UpdateTitleNewFlag2Request addOption(ItemNode.ItemId value) {
        title.setItemId(value);
        return this;
    }

    public UpdateTitleNewFlag2Request setTitleProperty(TitleNewFlag2 value) {
        title.setExtraInfo(value);
        return this;
    }
}
