/*
 * Describes one track: its name, its artist and an ordered list of external links. The link list
 * is created empty and returned directly, so links added to the getter's result also show up in
 * the list that addExternalLink appends to.
 */
package com.draratro.tvsideview.common.unr;

import com.draratro.tvsideview.common.csx.dradatec.gnproxy.RelatedItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are package-private, so classes in this package can set them without the
     * setters.
     */
    String mName;
    String mArtist;
    List<RelatedItemInfo> mExternalLinkList = new ArrayList<RelatedItemInfo>();

    public void addExternalLink(RelatedItemInfo relatedItemInfo) {
        mExternalLinkList.add(relatedItemInfo);
    }

    public String getArtist() {
        return mArtist;
    }

    public List<RelatedItemInfo> getExternalLinkList() {
        return mExternalLinkList;
    }

    public String getName() {
        return mName;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public void setName(String name) {
        mName = name;
    }
}
