package com.draratro.csx.enclave.client.entity.list;

import com.draratro.csx.enclave.client.IClientApi;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IEntityList provides the entity list API.
 * 
 */
public interface IEntityList extends IClientApi {
    
	/**
	 * Gets the specified entity info.
	 *
	 * @param entityId
	 *            the entity id
	 * @param entityInfo
	 *            the entity info
	 * @return API error code
	 */
	public int getEntityInfo(String entityId, JSONObject[] entityInfo);

	/**
	 * Gets the entity list.
	 *
	 * @param query
	 *            the query
	 * @param entityList
	 *            the entity list
	 * @param page
	 *            the page
	 * @param pageSize
	 *            the page size
	 * @return API error code
	 */
	public int getEntityList(JSONObject query, JSONArray[] entityList, int[] page, long[] pageSize);

	/**
	 * Gets the update id.
	 *
	 * @param updateId
	 *            the update id
	 * @return API error code
	 */
	public int getUpdateId(long[] updateId);

	/**
	 * Refresh entity list.
	 *
	 * @return API error code
	 */
	public int refreshEntityList();

	/**
	 * Sets the listener.
	 *
	 * @param listener
	 *            the listener
	 * @return API error code
	 */
	public int setListener(IEntityListUpdateListener listener);

	/**
	 * Unset listener.
	 *
	 * @return API error code
	 */
	public int unsetListener();
}
