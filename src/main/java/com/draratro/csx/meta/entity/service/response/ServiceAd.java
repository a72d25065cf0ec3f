package com.draratro.csx.meta.entity.service.response;

import com.draratro.csx.meta.Entity;

/**
 * Plain entity with three string fields, all null until set. The fields are public, so the setters
 * are not the only way to change them.
 */
public class ServiceAd extends Entity {
    /**
     * A fixed serialVersionUID keeps serialized forms compatible. Change it only when breaking
     * that compatibility on purpose.
     */
    public static final long serialVersionUID = -2180500198637137285L;
    public String entityId;
    public String type;
    public String windowId;

    /**
     * Retrieves entityId.<br>
     *
     * @return entityId
     */
    public String getEntityId() {
        return this.entityId;
    }
    /**
     * Retrieves type.<br>
     *
     * @return type
     */
    public String getType() {
        return this.type;
    }
    /**
     * Retrieves windowId.<br>
     *
     * @return windowId
     */
    public String getWindowId() {
        return this.windowId;
    }
    /**
     * Sets the entityId value.<br>
     *
     * @param entityId entityId
     */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
    /**
     * Sets the type value.<br>
     *
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Sets the windowId value.<br>
     *
     * @param windowId windowId
     */
    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }

}
