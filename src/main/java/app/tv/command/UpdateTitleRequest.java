/*
 * Builds the X_UpdateTitle arguments from a single ItemNode created in the constructor. The
 * chained methods store an item id, a TitleNewFlag and a TitleProtectFlag on that node, and
 * getArguments serialises it inside a new ElementsContainer.
 */
package app.tv.command;

import app.recording5.ServiceTypes;
import app.soap.RequestKind;
import app.soap.SoapRequest;
import dlna.metadata.ElementsContainer;
import dlna.metadata.ItemNode;
import dlna.metadata.TitleNewFlag;
import dlna.metadata.TitleProtectFlag;

public class UpdateTitleRequest
        implements SoapRequest {
    public final static String NAME = "X_UpdateTitle";
    public static final ServiceTypes KIND = new ServiceTypes(1);

    public ItemNode title = null;

    public UpdateTitleRequest() {
        title = new ItemNode();
    }
    @Override
    public String getArguments() {
        // The node is wrapped fresh on each call, so the output reflects every setter applied so
        // far.
        return new ElementsContainer(title).toXml();
    }

    @Override
    public RequestKind getServiceInfo() { return KIND; }

    @Override
    public String getActionName() {
        return NAME;
    }

    /**
     * Each method returns this, so the item id and both flags can be set in one chained
     * expression.
     */
    public UpdateTitleRequest addOption(ItemNode.ItemId value) {
        title.setItemId(value);
        return this;
    }

    public UpdateTitleRequest setTitleProperty(TitleNewFlag value) {
        title.setStorageInfo(value);
        return this;
    }

    public UpdateTitleRequest setTitleSetting(TitleProtectFlag value) {
        title.setRightsInfo(value);
        return this;
    }
}
