/*
 * Iterative radix-2 FFT. transform1D reorders the input by bit-reversed index and then runs
 * butterfly stages of size 2, 4, ... n. transform2D applies it to every row and then every column.
 * Both work arrays are allocated once with size 2^logN and reused as scratch by every transform1D
 * call, so n must not exceed that size.
 */
package com.draratro.fx;

/**
 * Radix-2 fast Fourier transform of complex data held as separate real and imaginary arrays, for
 * sizes up to 2^logN.
 */
public class FFT {

    /**
     * Scratch for the bit-reversal copy; mWork2 holds the imaginary parts.
     */
    private final float[] mWork1;
    private final float[] mWork2;

    public FFT(int logN) {
        int n = 1 << logN;
        mWork1 = new float[n];
        mWork2 = new float[n];
    }

    /**
     * Transforms the rows, then the columns, of a cols x rows block in place. Both sizes must be
     * powers of two. The inverse transform scales by 1 / (cols * rows).
     */
    public void transform2D(float[] real, float[] imag, int cols, int rows, boolean forward) {
        int log2cols = log2(cols);
        int log2rows = log2(rows);
        // Sized to the larger side so the same buffers can hold either a row or a column.
        int n = Math.max(rows, cols);
        float[] rtemp = new float[n];
        float[] itemp = new float[n];

        for (int y = 0; y < rows; y++) {
            int offset = y * cols;
            System.arraycopy(real, offset, rtemp, 0, cols);
            System.arraycopy(imag, offset, itemp, 0, cols);
            transform1D(rtemp, itemp, log2cols, cols, forward);
            System.arraycopy(rtemp, 0, real, offset, cols);
            System.arraycopy(itemp, 0, imag, offset, cols);
        }

        // Column pass: gathers column x with stride cols, transforms it, and scatters it back.
        for (int x = 0; x < cols; x++) {
            int index = x;
            for (int y = 0; y < rows; y++) {
                rtemp[y] = real[index];
                itemp[y] = imag[index];
                index += cols;
            }
            transform1D(rtemp, itemp, log2rows, rows, forward);
            index = x;
            for (int y = 0; y < rows; y++) {
                real[index] = rtemp[y];
                imag[index] = itemp[y];
                index += cols;
            }
        }
    }

    /**
     * Transforms n = 2^logN complex values in place.
     */
    public void transform1D(float[] real, float[] imag, int logN, int n, boolean forward) {
        // bit-reversal permutation
        for (int i = 0; i < n; i++) {
            // Integer.reverse flips all 32 bits, and the shift keeps the top logN of them. For
            // logN 3, i 1 (001) becomes 4 (100) and i 3 (011) becomes 6 (110).
            int j = Integer.reverse(i) >>> (32 - logN);
            // With logN 0 the shift distance is 32, which Java masks to 0, so j is set directly
            // for the single element.
            if (logN == 0) {
                j = 0;
            }
            mWork1[j] = real[i];
            mWork2[j] = imag[i];
        }
        System.arraycopy(mWork1, 0, real, 0, n);
        System.arraycopy(mWork2, 0, imag, 0, n);

        // The sign selects the twiddle direction: the forward transform uses e^(-2πik/size) and
        // the inverse uses e^(+2πik/size).
        double sign = forward ? -1.0 : 1.0;
        for (int size = 2; size <= n; size <<= 1) {
            int half = size >> 1;
            double angle = sign * 2.0 * Math.PI / size;
            for (int start = 0; start < n; start += size) {
                for (int k = 0; k < half; k++) {
                    float wr = (float) Math.cos(angle * k);
                    float wi = (float) Math.sin(angle * k);
                    int a = start + k;
                    int b = a + half;
                    // t = w * x[b] as a complex product, with w = cos + i·sin of angle * k.
                    float tr = wr * real[b] - wi * imag[b];
                    float ti = wr * imag[b] + wi * real[b];
                    // Butterfly: b becomes a - t, then a becomes a + t. b is written first because
                    // it needs the old value of a.
                    real[b] = real[a] - tr;
                    imag[b] = imag[a] - ti;
                    real[a] += tr;
                    imag[a] += ti;
                }
            }
        }

        // Only the inverse divides by n. In transform2D the row pass and the column pass together
        // divide by cols * rows.
        if (!forward) {
            for (int i = 0; i < n; i++) {
                real[i] /= n;
                imag[i] /= n;
            }
        }
    }

    /**
     * Returns the smallest log with 2^log >= n, rounding up: 8 gives 3, 5 gives 3, and 1 gives 0.
     */
    private static int log2(int n) {
        int log = 0;
        while ((1 << log) < n) {
            log++;
        }
        return log;
    }
}
