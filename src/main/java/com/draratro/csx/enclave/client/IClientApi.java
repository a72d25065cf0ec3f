package com.draratro.csx.enclave.client;

/**
 * base interface of all client api.
 */
public interface IClientApi
{
}
