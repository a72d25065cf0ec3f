package com.draratro.fx;

/**
 * A convolution kernel: width x height weights, stored row by row.
 */
public class Kernel {
    private final int mWidth;
    private final int mHeight;
    private final float[] mData;

    public Kernel(int width, int height, float[] data) {
        mWidth = width;
        mHeight = height;
        mData = new float[width * height];
        System.arraycopy(data, 0, mData, 0, mData.length);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Copies the weights into data, or into a new array when data is null.
     */
    public float[] getKernelData(float[] data) {
        if (data == null) {
            data = new float[mData.length];
        }
        System.arraycopy(mData, 0, data, 0, mData.length);
        return data;
    }
}
