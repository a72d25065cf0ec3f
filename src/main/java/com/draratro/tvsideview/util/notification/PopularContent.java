/*
 * Serializable value object for one popular program shown in a notification: an id, a thumbnail
 * URI and a title, any of which may be null.
 */
package com.draratro.tvsideview.util.notification;

import java.io.Serializable;

public class PopularContent implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String thumbnailUri;
    public String programTitle;


    /**
     * Two instances are equal when all three fields match, with null equal only to null; a
     * subclass instance never equals this class because getClass is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PopularContent other = (PopularContent) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (programTitle == null) {
            if (other.programTitle != null)
                return false;
        } else if (!programTitle.equals(other.programTitle))
            return false;
        if (thumbnailUri == null) {
            if (other.thumbnailUri != null)
                return false;
        } else if (!thumbnailUri.equals(other.thumbnailUri))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, with null counting as 0, so equal objects get
        // equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((programTitle == null) ? 0 : programTitle.hashCode());
        result = prime * result + ((thumbnailUri == null) ? 0 : thumbnailUri.hashCode());
        return result;
    }
}
