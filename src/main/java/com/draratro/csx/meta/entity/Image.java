/*
 * Link to an image with pixel width and height; its size category is left out of JSON output.
 */
package com.draratro.csx.meta.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Image extends Link {
    private static final long serialVersionUID = -7274819431867715186L;
    public Integer width;
    public Integer height;
    @JsonIgnore
    public ImageSizeType size;
}
