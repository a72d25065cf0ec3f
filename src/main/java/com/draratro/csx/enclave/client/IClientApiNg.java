package com.draratro.csx.enclave.client;

/**
 * The base of the APIs an IEnclaveWrapperNg hands out by interface.
 */
public interface IClientApiNg
{
}
