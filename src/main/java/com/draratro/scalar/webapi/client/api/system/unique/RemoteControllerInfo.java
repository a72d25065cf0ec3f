/*
 * Holds whether a remote is bundled, its type string and a list of IRCC commands, built through a
 * Builder whose fields the constructor reads. The list passes by reference from setIrccInfo or
 * copy to the Builder and then to the instance, while the getter hands out a fresh copy.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores remote controller information and its IRCC commands.
 */
public class RemoteControllerInfo {
    public final boolean bundled;
    public final String type;
    List<IrccInfo> irccInfos;
    
    public List<IrccInfo> getIrccInfo() {
        // Each call returns a new ArrayList, so adding to or removing from the result leaves this
        // object's list untouched; if null was set through setIrccInfo, this constructor throws
        // NullPointerException.
        return new ArrayList<IrccInfo>(irccInfos);
    }
    
    public RemoteControllerInfo(
            final Builder builder) {
        bundled = builder.bundled;
        type = builder.type;
        // No copy is taken here, so the instance shares the Builder's list object and later
        // changes to that list appear through getIrccInfo.
        irccInfos = builder.irccInfos;
    }

    public static class Builder {
        
        boolean bundled = false;
        String type = "";
        List<IrccInfo> irccInfos = new ArrayList<IrccInfo>();
        
        /** Sets bundled */
        public Builder setBundled(final boolean fromBundled) {
            this.bundled = fromBundled;
            return this;
        }
        
        /** Sets type */
        public Builder setType(final String fromType) {
            this.type = fromType;
            return this;
        }
        
        /** Sets list of IrccInfo */
        public Builder setIrccInfo(List<IrccInfo> fromIrccInfos) {
            this.irccInfos = fromIrccInfos;
            return this;
        }
        
        /** This returns RemoteControllerInfo by this parameter.*/
        public RemoteControllerInfo build() {
            return new RemoteControllerInfo(this);
        }
        
        /** In order to duplicate the parameter.*/
        public Builder copy(
                final RemoteControllerInfo from
                ) {
            this.bundled = from.bundled;
            this.type = from.type;
            this.irccInfos = from.irccInfos;
            return this;
        }
    }
}
