/*
 * Image subtype used by Service. JSON-hidden lists point back to the services that refer to it
 * through their small, medium or large image id, and its name is also hidden from JSON.
 */
package com.draratro.csx.meta.entity.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.draratro.csx.meta.entity.Image;

import java.util.List;

public class ServiceImage extends Image {

    /** シリアライズ用。(無くても良い) */
    private static final long serialVersionUID = -8050279581161172209L;

    /** imageSmallIdと関連を張っているServiceとの関連を逆引きする用 */
    @JsonIgnore
    public List<Service> imageSmallList;

    /** imageMediumIdと関連を張っているServiceとの関連を逆引きする用 */
    @JsonIgnore
    public List<Service> imageMediumList;

    /** imageLargeIdと関連を張っているServiceとの関連を逆引きする用 */
    @JsonIgnore
    public List<Service> imageLargeList;

    @JsonIgnore
    public String name;

}
