/*
 * Plain holder of public location and provider fields; debugPrint does nothing.
 */
package com.draratro.txp.data.epg;

public class GnCountryInfo {
    public String zipcode;
    public String country;
    public String providerName;
    public String serviceProvider;
    public String regionName;
    public String regionId;

    public void debugPrint(){
    }
}
