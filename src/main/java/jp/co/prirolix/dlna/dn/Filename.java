/*
 * Shared naming for files that carry a serial number and an extension: subclasses supply the
 * basename, toString adds "_n" and ".ext", and getTmpFilename wraps the result in the hidden
 * temporary marks. getMaxBytes assumes the widest serial so that callers can trim before any
 * serial is chosen.
 */
package jp.co.prirolix.dlna.dn;

import java.io.UnsupportedEncodingException;

abstract class Filename {
    private int serialNum;
    private String extension;
    
    public Filename(String extension) {
        this.extension = extension;
        serialNum = 0;
    }
    
    public String getExtension() {
        return extension;
    }
    
    /**
     * Returns false once the serial reaches 100000, so a loop on this call stops after 100000
     * numbered names.
     */
    public boolean incrementSerialNum() {
        if (serialNum < 100000) {
            ++serialNum;
            return true;
        }
        return false;
    }
    
    public int getSerialNum() {
        return serialNum;
    }
    
    public abstract String getBasename();
    
    public String getTmpFilename() {
        return "." + toString() + ".tmp";
    }
    
    /**
     * Serial 0 adds no suffix: basename "abc" with pafs gives "abc.pafs", and serial 3 gives
     * "abc_3.pafs".
     */
    @Override
    public String toString() {
        StringBuilder baseFilename = new StringBuilder(getBasename());
        if (getSerialNum() > 0) {
            baseFilename.append("_")
                    .append(getSerialNum());
        }
        baseFilename.append(".")
                .append(getExtension());
        
        return baseFilename.toString();
    }
    
    /**
     * Worst-case length including the serial reserve and the tmp marks. Example: a 20-byte
     * basename with "pafs" gives 20 + 7 + 5 + 5 = 37.
     */
    public int getMaxBytes() throws UnsupportedEncodingException {
        int maxBytes = 0;
        maxBytes = getBasename().getBytes("UTF-8").length;
        maxBytes += "_100000".getBytes("UTF-8").length;
        maxBytes += ("." + getExtension()).getBytes("UTF-8").length;
        maxBytes += "..tmp".getBytes("UTF-8").length;
        
        return maxBytes;
    }
}
