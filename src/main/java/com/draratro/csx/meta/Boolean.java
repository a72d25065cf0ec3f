package com.draratro.csx.meta;

/**
 * Wraps a boolean result for the response body.
 */
public class Boolean extends Entity {
    private static final long   serialVersionUID = 4319796420949591743L;

    /**
     * Boxed, so result may be null. The full name is needed because this class shadows
     * java.lang.Boolean.
     */
    public java.lang.Boolean      result;

    /**
     * No-arg constructor, required for deserialisation.
     */
    public Boolean (){
    }

    /**
     * Constructor
     * @param result true or false
     */
    public Boolean (java.lang.Boolean result){
        this.result = result;
    }
}
