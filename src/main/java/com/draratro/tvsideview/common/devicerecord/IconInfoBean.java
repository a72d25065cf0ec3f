/*
 * Carries one device icon between the DeviceIcon model and the stored record. toBean copies the
 * five values out of a DeviceIcon, and the getters and setters let a JSON mapper read and fill
 * them.
 */
package com.draratro.tvsideview.common.devicerecord;

/**
 * JSON form of a device's {@link DeviceIcon} in the stored device record: URL, MIME type,
 * width, height and depth.
 */
public class IconInfoBean {
    private String url;
    private String mime;
    private Integer w;
    private Integer h;
    private Integer d;

    /**
     * Dereferences icon, so a null icon throws NullPointerException. The bean holds only the
     * copied values, not the icon itself.
     */
    public static IconInfoBean toBean(DeviceIcon icon) {
        IconInfoBean bean = new IconInfoBean();
        bean.url = icon.getUrl();
        bean.mime = icon.getMimeType();
        bean.w = icon.getWidth();
        bean.h = icon.getHeight();
        // The d field is filled from the icon's getSize value.
        bean.d = icon.getSize();
        return bean;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public Integer getW() {
        return w;
    }

    public void setW(Integer w) {
        this.w = w;
    }

    public Integer getH() {
        return h;
    }

    public void setH(Integer h) {
        this.h = h;
    }

    public Integer getD() {
        return d;
    }

    public void setD(Integer d) {
        this.d = d;
    }
}
