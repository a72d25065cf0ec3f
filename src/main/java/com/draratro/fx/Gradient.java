/*
 * Holds gradient colour stops and their positions, defaulting to white at 0 and black at 1.
 */
package com.draratro.fx;

import android.graphics.Color;

public class Gradient
{
    public int[] colors;
    public float[] positions;

    public Gradient()
    {
        this(new int[] {Color.WHITE, Color.BLACK} ,new float[] {0.0f, 1.0f});
    }

    /**
     * Non-null arrays are copied; a null argument leaves its field null.
     */
    public Gradient(int[] colors, float[] positions)
    {
        if (colors != null)
        {
            this.colors = colors.clone();
        }

        if (positions != null)
        {
            this.positions = positions.clone();
        }
    }

    @Override
    public Gradient clone()
    {
        return new Gradient(this.colors, this.positions);
    }
}
