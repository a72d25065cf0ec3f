package com.draratro.csx.enclave.client.entity.list;

/**
 * IEntityListUpdateListener provides the local callback APIs for entity list update event
 * 
 */
public interface IEntityListUpdateListener {
    /**
     * Callback for notifying entity list update event
     *
     * @param updateId the update id
     */
    public void onUpdate(long updateId);
}
