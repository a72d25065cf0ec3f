/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.draratro.csx.enclave.client.resource.saving;

public class IResourceSavingModule {
}
