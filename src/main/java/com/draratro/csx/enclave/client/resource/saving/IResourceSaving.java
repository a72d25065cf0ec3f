/*
 * Sets and reads a saving level for each resource type, returning a status code.
 */
package com.draratro.csx.enclave.client.resource.saving;

import com.draratro.csx.enclave.client.IClientApi;

public interface IResourceSaving extends IClientApi {
    int setLevel(ResourceType resourceType, SavingLevel savingLevel);
    int getLevel(ResourceType resourceType, SavingLevel[] savingLevel);
}
