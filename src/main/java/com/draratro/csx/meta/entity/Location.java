/*
 * Holds a place as public strings: country, city, zip code, a UTC time and its time zone.
 */
package com.draratro.csx.meta.entity;

import com.draratro.csx.meta.Entity;

public class Location extends Entity {

    private static final long serialVersionUID = -5019995084943037838L;

    public String country;
    public String city;
    public String zipCode;
    public String timeUtc;
    public String timeZone;    

}
