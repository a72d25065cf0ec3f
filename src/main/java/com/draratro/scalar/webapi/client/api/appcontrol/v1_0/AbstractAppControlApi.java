package com.draratro.scalar.webapi.client.api.appcontrol.v1_0;

import com.draratro.scalar.webapi.client.AbstractApi;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.api.appcontrol.AppControl;

/**
 * Shared base for v1.0 appControl calls. Version and service classes are final, so subclasses only
 * choose the API name and arguments.
 */
abstract class AbstractAppControlApi extends AbstractApi {

    public AbstractAppControlApi(ScalarCore scalarCore) throws NoSuchServiceException {
        super(scalarCore);
    }

    @Override
    protected final String version() {
        return "1.0";
    }

    /**
     * Not final, so a single call may override the timeout.
     */
    @Override
    protected int timeout() {
        return 10000;
    }

    @Override
    protected final Class<?> serviceClass() {
        return AppControl.class;
    }

    @Override
    protected final Class<?> versionServiceClass() {
        return AppControl_v1_0.class;
    }
}
