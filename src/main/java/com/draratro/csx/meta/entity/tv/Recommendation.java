/*
 * Holds a recommendation whose three id lists are kept as JSON text in private fields and
 * converted on access. Each setter encodes a String array with JSON.encode and replaces the stored
 * text. Each getter decodes that text back into a List with JSON.decode, or returns null when
 * nothing was set. Encoding or decoding errors are passed to the caller as the declared
 * exceptions.
 */
package com.draratro.csx.meta.entity.tv;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.draratro.csx.meta.SupplierId;
import com.draratro.csx.meta.commons.json.JSON;

import java.io.IOException;
import java.util.List;

public class Recommendation extends SupplierId {
    
    private static final long serialVersionUID = 2388827460107659677L;
    
    // json
    private String avworkIds;
    private String programIds;
    private String seriesIds;
    
    // bean
    public String type;
    
    public List<String> getAvworkIds() throws JsonProcessingException, IOException {
        
        if (null == avworkIds) {
            return null;
        }
        return JSON.decode(avworkIds, List.class);
    }
    
    public List<String> getProgramIds() throws JsonProcessingException, IOException {
        
        if (null == programIds) {
            return null;
        }
        return JSON.decode(programIds, List.class);
    }
    
    public List<String> getSeriesIds() throws JsonProcessingException, IOException {
        
        if (null == seriesIds) {
            return null;
        }
        return JSON.decode(seriesIds, List.class);
    }
    
    /**
     * Setting replaces any earlier value; for example, a two-element array is stored as the JSON
     * text of that array, and the getter later returns a two-element list.
     */
    public void setAvworkIds(String[] avworkIds) throws JsonProcessingException, IOException {
        
        this.avworkIds = JSON.encode(avworkIds);
    }
    
    public void setProgramIds(String[] programIds) throws JsonProcessingException, IOException {
        
        this.programIds = JSON.encode(programIds);
    }
    
    public void setSeriesIds(String[] seriesIds) throws JsonProcessingException, IOException {
        
        this.seriesIds = JSON.encode(seriesIds);
    }
}
