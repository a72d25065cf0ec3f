package com.draratro.geom;

/**
 * Two-dimensional size.
 *
 * @param <S> data type used for the size's values
 */
public class Size<S> {


    /** Height of the size. */
    public S height;
    
    /** Width of the size. */
    public S width;




    /**
     * Creates a new, empty size.
     * <p>
     * Width and height are left <code>null</code>.
     */
    public Size() {
    }

    /**
     * Creates a size from a value.
     * <p>
     * The value is used for both the width and the height.
     * 
     * @param value the width and height value of this size
     */
    public Size(S value) {
        // Both fields receive the same reference, so with a mutable S a change made through one
        // field is seen through the other.
        this.height = value;
        this.width = value;
    }

    /**
     * Creates a size from two separate values.
     * 
     * @param width
     * @param height
     */
    public Size(S width, S height) {
        // Arguments go width first, although the fields are declared height first.
        this.width = width;
        this.height = height;
    }



}
