package com.draratro.csx.enclave.client;

/**
 * Holds the client version string that getClientVersion returns in both EnclaveClientLibrary and
 * EnclaveClientLibraryNg.
 */
public class EnclaveClientLibraryInfo {
  public static final String VERSION = "6.2.14";
}
