package com.draratro.fx;

import android.graphics.Bitmap;

public class LensBlurFilter implements BitmapFilter {
	private float mAngle;
	private float mBloom;
	private float mBloomThreshold;
	private float mRadius;
	private int mSides;

	public LensBlurFilter() {
		// Defaults: no rotation, bloom 2, threshold 192, radius 10 and a five-sided aperture.
		this(0f, 2f, 256f * 0.75f, 10f, 5);
	}

	public LensBlurFilter(float angle, float bloom, float threshold,
			float radius, int sides) {
		mAngle = angle;
		mBloom = bloom;
		mBloomThreshold = threshold;
		mRadius = radius;
		mSides = sides;
	}

	@Override
	public Bitmap apply(Bitmap source) {
		return apply(source, mAngle, mBloom, mBloomThreshold, mRadius, mSides);
	}

	/**
	 * Applies the lens blur filter.
	 * 
	 * @param source
	 * @param angle
	 *            the angle of the object that was used to do the actual
	 *            blurring
	 * @param bloom
	 * @param bloomThreshold
	 * @param radius
	 * @param sides
	 *            blur edge sides that defines the polygon, 0 for circle, and 3
	 *            or more for n-sided polygon
	 * @return blur image
	 */
	public static Bitmap apply(Bitmap source, float angle, float bloom, float bloomThreshold,
			float radius, int sides) {

		int width = source.getWidth();
		int height = source.getHeight();

		int widthSize = 1;
		int heightSize = 1;

		int widthLevel = 0;
		int heightLevel = 0;

		// Pixels of border read around every tile so that the blur has its full neighbourhood,
		// e.g. radius 10.5 gives 11.
		int margin = (int) Math.ceil(radius);
		int targetWidth;
		int targetHeight;
		/**
		 * The buffer has to cover the blur radius on both sides; it is
		 * limited to 128, or to 256 for large radii unless the radius needs more
		 */
		if (margin < 32) {
			// Example: margin 10 on a 50x40 image gives targets 70 and 60, which round up to a
			// 128x64 buffer.
			targetWidth = Math.min(128, margin * 2 + width);
			targetHeight = Math.min(128, margin * 2 + height);
		} else {
			targetWidth = Math.min(Math.max(256, margin * 2 + 1), margin * 2 + width);
			targetHeight = Math.min(Math.max(256, margin * 2 + 1), margin * 2 + height);
		}

		Bitmap destination = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		// round the buffer size up to powers of two for the FFT
		while (heightSize < targetHeight) {
			heightSize *= 2;
			heightLevel++;
		}

		while (widthSize < targetWidth) {
			widthSize *= 2;
			widthLevel++;
		}

		// One transform sized for the larger side serves both axes.
		FFT fft = new FFT(Math.max(heightLevel, widthLevel));
		int[] block = new int[(widthSize * heightSize)];
		float[][] kernel = new float[2][(widthSize * heightSize)];
		float[][] Gblock = new float[2][(widthSize * heightSize)];
		float[][] Rblock = new float[2][(widthSize * heightSize)];

		// in order to avoid per pixels calling inside the double loop, we
		// pre-cache the following values
		double sides_unit = Math.PI / sides;
		// Math.PI / 0 is Infinity rather than an exception, and with sides 0 these values are only
		// read behind the sides != 0 test. For five sides asp is 1/cos(36 degrees), about 1.236.
		double asp = 1.0 / Math.cos(sides_unit);
		double margin2 = radius * radius;
		double angle_rad = Math.toRadians(angle);
		float norm = 0;

		// make the kernel for blurring operations;
		for (int y = 0, i = 0; y < heightSize; y++) {
			for (int x = 0; x < widthSize; x++, i++) {

				// offset from the center of the basic filter kernel
				double cx = x - widthSize / 2f;
				double cy = y - heightSize / 2f;

				// square of the distance from the center
				double rr = (cx * cx + cy * cy);

				// 1 inside the radius, 0 (no contribution) outside
				double c = ( rr < margin2 ) ? 1f : 0f;
				if (c != 0.0) {
					/**
					 * shape the pixels only when they are inside the radius
					 * margin; pixels outside are not contributing
					 */
					double r = Math.sqrt(rr);
					double swirl = 1.0;

					if (sides != 0) {
					
						// the theta value for computing and shaping the
						// edged-radius
						
						swirl = asp * Math.cos(ImageMath.mod(Math.atan2(cy, cx) + angle_rad, 2.0 * sides_unit) - sides_unit);
					}

					c = (r * swirl) < radius ? 1.0 : 0.0;
				}

				// radius must be above 0: otherwise no point passes, norm stays 0 and every entry
				// becomes 0/0.
				norm += c;
				kernel[0][i] = (float) c;
				kernel[1][i] = 0;
			}
		}

		// normalize the kernel so that it sums up to 1
		for (int y = 0, i = 0; y < heightSize; y++) {
			for (int x = 0; x < widthSize; x++, i++) {
				kernel[0][i] /= norm;
			}
		}

		// go to the frequency domain to speed up stuff
		fft.transform2D(kernel[0], kernel[1], widthSize, heightSize, true);

		// process the image in overlapping tiles
		for (int yy = -margin; yy + margin < height; yy += (heightSize - margin * 2)) {
			for (int xx = -margin; xx + margin < width; xx += (widthSize - margin * 2)) {
				int xo = xx;
				int yo = yy;
				int xs = widthSize;
				int ys = heightSize;
				int pathX = 0;
				int pathY = 0;
				// Clipped reads land at pathX/pathY inside block, so buffer coordinates still line
				// up with xx and yy.
				if (xx < 0) {
					xo = 0;
					xs += xx;
					pathX = 0 - xx;
				}
				if (yy < 0) {
					yo = 0;
					ys += yy;
					pathY = 0 - yy;
				}
				if (xo + xs > width) {
					xs = width - xo;
				}
				if (yo + ys > height) {
					ys = height - yo;
				}

				source.getPixels(block, pathY * widthSize + pathX, widthSize, xo, yo, xs, ys);
				
				// convert to the floating point format
				
				for (int y = 0, i = 0; y < heightSize; y++) {
					int yc = y + yy;
					int offset;
					// Rows and columns before the image repeat the first pixel read, so borders
					// are not blended with unread data.
					if (yc < 0) {
						offset = pathY;
					} else if (yc > height) {
						offset = pathY + ys - 1;
					} else {
						offset = y;
					}

					int blockOffset = offset * widthSize;
					for (int x = 0; x < widthSize; x++) {
						int xc = x + xx;
						int blockIndex;
						if (xc < 0) {
							blockIndex = blockOffset + pathX;
						} else if (xc > width) {
							blockIndex = blockOffset + pathX + xs - 1;
						} else {
							blockIndex = blockOffset + x;
						}

						float Rpixel = (float) ((block[blockIndex] >> 24) & 0xff);
						float Gpixel = (float) ((block[blockIndex] >> 16) & 0xff);
						float Bpixel = (float) ((block[blockIndex] >> 8) & 0xff);
						float alphaPixel = (float) (block[blockIndex] & 0xff);

						// Bright values are boosted before blurring, e.g. 200 becomes 400 with the
						// defaults, so highlights spread into wider discs.
						if (Gpixel > bloomThreshold) {
							Gpixel *= bloom;
						}

						if (Bpixel > bloomThreshold) {
							Bpixel *= bloom;
						}
						if (alphaPixel > bloomThreshold) {
							alphaPixel *= bloom;
						}
						// Two real channels share one complex array, halving the transforms. The
						// kernel is real in the image domain, so the two parts never mix.
						Rblock[0][i] = Rpixel;
						Rblock[1][i] = Gpixel;

						Gblock[0][i] = Bpixel;
						Gblock[1][i] = alphaPixel;

						i++;
					}
				}

				// convolve the two channel pairs
				fft.transform2D(Rblock[0], Rblock[1], widthSize, heightSize, true);

				fft.transform2D(Gblock[0], Gblock[1], widthSize, heightSize, true);

				for (int y = 0, i = 0; y < heightSize; y++) {
					for (int x = 0; x < widthSize; x++, i++) {
						float Krkernel = kernel[0][i];
						float Kikernel = kernel[1][i];
						float RblockReal = Rblock[0][i];
						float RblockImaginary = Rblock[1][i];
						// Complex product of spectra, i.e. a circular convolution; wrap-around
						// only reaches the margin pixels that are dropped later.
						Rblock[0][i] = (RblockReal * Krkernel) - (RblockImaginary * Kikernel);
						Rblock[1][i] = (RblockReal * Kikernel) + (RblockImaginary * Krkernel);

						float GblockReal = Gblock[0][i];
						float GblockImaginary = Gblock[1][i];
						Gblock[0][i] = (GblockReal * Krkernel) - (GblockImaginary * Kikernel);
						Gblock[1][i] = (GblockReal * Kikernel) + (GblockImaginary * Krkernel);

					}
				}

				// go back to the image domain
				fft.transform2D(Rblock[0], Rblock[1], widthSize, heightSize, false);

				fft.transform2D(Gblock[0], Gblock[1], widthSize, heightSize, false);

				int xHalf = widthSize >> 1;
				int yHalf = heightSize >> 1;
				
				// swap the quadrants and place the result back into an
				// Android compatible pixel format
				
				for (int y = 0, i = 0; y < heightSize; y++) {
					// For power-of-two sizes, y ^ yHalf equals (y + yHalf) mod heightSize,
					// swapping the quadrants.
					int iy = y ^ yHalf;
					iy *= widthSize;
					for (int x = 0; x < widthSize; x++, i++) {
						int ix = x ^ xHalf;
						int idx = iy + ix;

						int alphaPixel = (int) Rblock[0][idx];
						int Rpixel = (int) Rblock[1][idx];

						int Gpixel = (int) Gblock[0][idx];
						int Bpixel = (int) Gblock[1][idx];

						Rpixel = Rpixel > 255 ? 255 : Rpixel;

						Gpixel = Gpixel > 255 ? 255 : Gpixel;

						Bpixel = Bpixel > 255 ? 255 : Bpixel;

						int rgba = (alphaPixel << 24) | (Rpixel << 16) | (Gpixel << 8) | Bpixel;
						block[i] = rgba;
					}
				}
				// Only the tile centre is written; the margins carry wrap-around from the circular
				// convolution.
				xo = xx + margin;
				yo = yy + margin;
				xs = widthSize - margin * 2;
				ys = heightSize - margin * 2;

				if (xo + xs > width) {
					xs = width - xo;
				}
				if (yo + ys > height) {
					ys = height - yo;
				}
				// margin * widthSize + margin is the first centre pixel in block.
				destination.setPixels(block, (margin * widthSize) + margin, widthSize, xo, yo, xs, ys);
			}
		}
		return destination;
	}
}
