/*
 * Holds one credited person for a content item as a plain mutable bean. Every field starts null
 * and changes only through its setter. The class is Serializable, so instances can be written out
 * inside a serialized ContentInfo.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.txp.csx.dradatec.ImageUrl;

import java.io.Serializable;

public class CastInfo implements Serializable {

    /**
     * Fixed serial version, so changing the fields without changing this value can break reading
     * back instances that were saved earlier.
     */
    private static final long serialVersionUID = 1L;
    
    private String mId;
    private String mCharacterName;
    private String mRole;
    private String mName;
    private String mIconUrl;
    /**
     * Structured image reference kept beside the plain string icon URL; each is set on its own and
     * neither is derived from the other.
     */
    private ImageUrl mImageUrl;
    private String mImageAttribution;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
    
    public String getCharacterName() {
        return mCharacterName;
    }

    public String getIconUrl() {
        return mIconUrl;
    }
    
    public void setCharacterName(String characterName) {
        mCharacterName = characterName;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public String getRole() {
        return mRole;
    }

    public void setRole(String role) {
        mRole = role;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public ImageUrl getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(ImageUrl imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageAttribution() {
        return mImageAttribution;
    }

    public void setImageAttribution(String imageAttribution) {
        mImageAttribution = imageAttribution;
    }

}
