package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.serviceguide.v1_0.ProtocolsHandler;

/**
 * This class has default implementations of {@link DefaultCallbacks} and
 * {@link ProtocolsHandler}, users can extend this class to avoid much boilerplate
 * code.
 * <p>
 * Users can also create {@link ProtocolsHandler} instance directly by implementing
 * {@link ProtocolsHandler} and {@link DefaultCallbacks} separately.
 * See also {@link AbstractMethodTypesHandler}.
 * </p>
 */
public abstract class AbstractProtocolsHandler extends DefaultCallbacks implements ProtocolsHandler {}
