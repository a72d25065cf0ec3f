/*
 * Holds the vendor profile name strings for its owning DlnaMediaPlayer; getVendorPNList returns
 * the same list reference the constructor received.
 */
package jp.co.prirolix.dlna.dmp;

import java.util.List;

class VendorProfileName {

	List<String> mVendorPNList;
    /**
     * Outer Class
     */
    final DlnaMediaPlayer owner;
    
    /**
     *
     * @param vpn list of String
     */
    public VendorProfileName( DlnaMediaPlayer outer, List vpn) {
    	owner = outer;
    	mVendorPNList = vpn;
    }
    
    public List<String> getVendorPNList(){
    	return mVendorPNList;
      
    }
}
