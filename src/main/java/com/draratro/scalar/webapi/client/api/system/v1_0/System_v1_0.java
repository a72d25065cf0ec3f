/*
 * Supplies AbstractVersionService with the version string "1.0", its runtime class and the package
 * name of that class. For this class, that is the package holding the system API classes such as
 * GetWolMode and SetWolMode.
 */
package com.draratro.scalar.webapi.client.api.system.v1_0;

import com.draratro.scalar.webapi.client.AbstractVersionService;
import com.draratro.scalar.webapi.client.RequestListener;
import com.draratro.scalar.webapi.client.ScalarCore;

public class System_v1_0
    extends AbstractVersionService
{

    public System_v1_0(ScalarCore core, String path, RequestListener listener) {
        super(core, path, listener);
    }

    protected String getVersion() {
        return "1.0";
    }

    /**
     * Returns the runtime class, so a subclass would report itself rather than System_v1_0.
     */
    protected Class<?> getMyClass() {
        return getClass();
    }

    /**
     * The package of the runtime class; for System_v1_0 itself, this is the package of the v1_0
     * API classes.
     */
    protected String getApiPackageName() {
        return getClass().getPackage().getName();
    }

}
