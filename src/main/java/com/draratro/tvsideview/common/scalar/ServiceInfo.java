/*
 * Adds a service-name accessor to the IrccController contract.
 */
package com.draratro.tvsideview.common.scalar;

import com.draratro.tvsideview.common.ircc.IrccController;

public interface ServiceInfo extends IrccController {

    public String getServiceName();
}
