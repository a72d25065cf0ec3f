/*
 * Carries one image's raw bytes, its type, title and description. The strings default to empty and
 * the bytes to null, so callers must check imageBytes before using it. The fields are public, so
 * callers can skip the setters.
 */
package com.draratro.tvsideview.common.unr;

public class ContentImage {

    public String title = "";
    public String description = "";
    public byte[] imageBytes = null;
    public String imageType = "";

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public String getImageType() {
        return imageType;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
