/*
 * Image subtype for contributors, adding nothing beyond its serialVersionUID.
 */
package com.draratro.csx.meta.entity.common;

import com.draratro.csx.meta.entity.Image;

public class ContributorImage extends Image {

    private static final long serialVersionUID = -7592603919751427920L;

}
