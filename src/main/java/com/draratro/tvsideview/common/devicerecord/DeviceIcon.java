package com.draratro.tvsideview.common.devicerecord;

import androidx.annotation.NonNull;

public class DeviceIcon {

    public String url = "";
    public String mimeType = "";
    public Integer width = 0;
    public Integer height = 0;
    public Integer size = 0;


    public static DeviceIcon fromBean(@NonNull IconInfoBean iconInfoBean) {
        DeviceIcon icon = new DeviceIcon();
        icon.setUrl(iconInfoBean.getUrl());
        icon.setMimeType(iconInfoBean.getMime());
        icon.setWidth(iconInfoBean.getW());
        icon.setHeight(iconInfoBean.getH());
        icon.setSize(iconInfoBean.getD());
        return icon;
    }

    public Integer getSize() {
        return size;
    }

    public Integer getHeight() {
        return this.height;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getUrl() {
        return this.url;
    }

    public Integer getWidth() {
        return this.width;
    }

    /**
     * Set server icon size
     * @param size size of icon
     */
    public void setSize(int size) {
        this.size = Integer.valueOf(size);
    }

    /**
     * Set server icon height
     * @param height height of icon
     */
    public void setHeight(int height) {
        this.height = Integer.valueOf(height);
    }

    /**
     * Set server icon mime type
     * @param mimeType mime type of icon
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Set server icon url
     * @param url url of icon
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Set server icon width
     * @param width width of icon
     */
    public void setWidth(int width) {
        this.width = Integer.valueOf(width);
    }
}
