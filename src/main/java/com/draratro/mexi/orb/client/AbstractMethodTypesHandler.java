package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.MethodTypesHandler;

/**
 * <pre>
 * This class has default implementations of {@link DefaultCallbacks} and {@link MethodTypesHandler}.
 * Users can extend this class to avoid much boilerplate code.
 * Users can also create {@link MethodTypesHandler} instance directly by implementing
 * {@link MethodTypesHandler} and {@link DefaultCallbacks} separately.
 * See also {@link AbstractProtocolsHandler}.
 * </pre>
 */
public abstract class AbstractMethodTypesHandler extends DefaultCallbacks implements MethodTypesHandler {}
