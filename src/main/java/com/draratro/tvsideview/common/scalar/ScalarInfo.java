/*
 * Copies device description strings into fourteen generic fields whose names differ from the
 * source's. For example, title holds the area and imageUrl holds the MAC address. Two constructors
 * accept two different DeviceInfo2 types.
 */
package com.draratro.tvsideview.common.scalar;

public class ScalarInfo
{
    public String title;
    public String subtitle;
    public String description;
    public String url;
    public String imageUrl;
    public String author;
    public String genre;
    public String key;
    public String label;
    public String summary;
    public String category;
    public String rating;
    public String duration;
    public String note;

    public ScalarInfo(final app.device2.DeviceInfo2 info)
    {
        this.title = info.area;
        this.subtitle = info.cid;
        this.description = info.generation;
        this.url = info.language;
        this.imageUrl = info.macAddr;
        this.author = info.model;
        this.genre = info.name;
        this.key = info.product;
        this.label = info.region;
        this.summary = info.serial;
        this.category = info.duid;
        this.rating = info.helpUrl;
        this.duration = info.deviceId;
        this.note = info.version;
    }

    /**
     * Fills only the first ten fields, so category, rating, duration and note stay null.
     */
    public ScalarInfo(final app.device.DeviceInfo2 info)
    {
    	this.title = info.area;
      this.subtitle = info.cid;
      this.description = info.generation;
      this.url = info.language;
      this.imageUrl = info.macAddr;
      this.author = info.model;
      this.genre = info.name;
      this.key = info.product;
      this.label = info.region;
      this.summary = info.serial;
    }
}
