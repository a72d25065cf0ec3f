/*
 * Runs image analysis off the caller's thread and reports back through a Handler. The public
 * analyzeAsync overloads fill in default Parameters or decode a file path, then reach the private
 * overload. That overload copies the cascade asset into app storage if it is absent and starts a
 * worker thread running analyzeProc. The worker records the original size, a centre and a
 * full-image region, optionally extracts dominant colours from a downscaled copy, and posts the
 * result to the listener. getCroppedRegion turns such a result into a fixed-ratio crop.
 */
package com.draratro.nfx.app.basel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Image {
	public final static int SCALE_UNIT_NO_RESIZE = 0;
	private final static int DEFAULT_SCALE_UNIT = 400;
	public final static String CASCADE_FILE = "haarcascade_frontalface_alt.xml";
	/**
	 * Built without a Looper argument, so it binds to the thread that first loads this class;
	 * every onComplete call runs there, not on the worker.
	 */
	private final static Handler sHandler = new Handler();

	/**
	 * Options for one call; overloads without a Parameters argument pass a fresh, default
	 * instance.
	 */
	public static class Parameters {
		public final static int PRECISION_NORMAL  = 0;
		public final static int PRECISION_PRECISE = 1;
		public final static int PRECISION_FAST    = 2;

		// params for analysis
		public int scaleUnit = DEFAULT_SCALE_UNIT;
		public boolean useFaceDetection = false;
		public boolean usePersonDetection = false;
		public boolean useFeaturePointDetection = true;
		public boolean useColorExtraction = true;
		public boolean useLibFace = true;

		// params for libface
		public float libfaceThreshold = 0.30f;
		public int libfacePrecision = PRECISION_PRECISE;
	}

	public static void analyzeAsync(Context context, String imagePath, ImageAnalyzerListener listener) {
		analyzeAsync(context, imagePath, new Parameters(), listener);
	}

	public static void analyzeAsync(Context context, Bitmap img, ImageAnalyzerListener listener) {
		analyzeAsync(context, img, new Parameters(), listener);
	}

	/**
	 * decodeFile returns null for an unreadable file; the analysis still runs and the listener
	 * receives the path with an empty result.
	 */
	public static void analyzeAsync(Context context, String imagePath, Parameters params, ImageAnalyzerListener listener) {
		Bitmap img = BitmapFactory.decodeFile(imagePath);
		analyzeAsync(context, img, params, listener, imagePath);
	}

	public static void analyzeAsync(Context context, final Bitmap img, final Parameters params, final ImageAnalyzerListener listener) {
		analyzeAsync(context, img, params, listener, img);
	}

	/**
	 * The asset copy runs on the caller's thread before the worker starts, so it has finished
	 * before analyzeProc begins.
	 */
	private static void analyzeAsync(Context context, final Bitmap img, final Parameters params, final ImageAnalyzerListener listener, final Object source) {
		final File cascadeFile = new File(context.getFilesDir(), CASCADE_FILE);
		if (!cascadeFile.exists()) {
			copyAssetFile(context, CASCADE_FILE);
		}

		new Thread(new Runnable() {
			public void run() {
				analyzeProc(img, cascadeFile.getAbsolutePath(), params, listener, source);
			}
		}).start();
	}

	private static void analyzeProc(Bitmap img, String cascadePath, Parameters params, final ImageAnalyzerListener listener, final Object source) {
		long startAt = System.currentTimeMillis();

		final ImageAnalyzerResult result = new ImageAnalyzerResult();

		// A null image skips every step; the listener still gets a result with zero size and no
		// colours.
		if (img != null) {
			// store original size
			final int width  = img.getWidth();
			final int height = img.getHeight();

			result.setWidth(width);
			result.setHeight(height);
			result.setCenterOfGravity(new PointF((float)width / 2, (float)height / 2));
			result.setRegionOfInterest(new Rect(0, 0, width, height));

			// calculate scaling parameter
			double ratio = 1;
			// ratio is a whole divisor. With scaleUnit 400, a 1000x600 image gives ceil(2.5) = 3
			// and scales by ceiling to 334x200, while a 300x200 image keeps ratio 1. A zero or
			// negative scaleUnit means no resize.
			if (params.scaleUnit > 0) {
				ratio = Math.ceil((double)Math.max(width, height) / params.scaleUnit);
			}

			// color extraction
			if (params.useColorExtraction) {
				int scaledWidth  = (int)Math.ceil(width  / ratio);
				int scaledHeight = (int)Math.ceil(height / ratio);

				result.setScaledWidth(scaledWidth);
				result.setScaledHeight(scaledHeight);

				int numColors = 5;
				Bitmap scaledImg  = Bitmap.createScaledBitmap(img, scaledWidth, scaledHeight, true);
				result.setColors(getColorsByHueHistorgram(scaledImg, numColors));
			}
		}

		// callback
		if (listener != null) {
			sHandler.post(new Runnable() {
				public void run() {
					listener.onComplete(source, result);
				}
			});
		}

		// output performance log
		Util.log(Log.DEBUG, "Analysis: " + Long.toString(System.currentTimeMillis() - startAt) + "ms");
	}

	private static PointF calcCenterOfGravity(PointF a, float weightA, PointF b, float weightB) {
		float aRatio = weightA / (weightA + weightB);
		float bRatio = 1 - aRatio;
		float x = a.x * aRatio + b.x * bRatio;
		float y = a.y * aRatio + b.y * bRatio;
		return new PointF(x, y);
	}

	/**
	 * Reverses the colour format of getColorsByHueHistorgram, which holds hue in degrees and
	 * saturation and value in percent: {210, 50, 80} becomes hue 210, saturation 0.5, value 0.8.
	 */
	public static int convertToAndroidColor(int[] color) {
		return Color.HSVToColor(new float[]{color[0], color[1]/100f, color[2]/100f});
	}

	/**
	 * Copies an asset into the files directory under the same name in 4 KB chunks. Returns the
	 * absolute path, or null if any step throws. Both streams are closed in every case.
	 */
	public static String copyAssetFile(Context context, String filename) {
		String resultFilePath = null;
		InputStream is          = null;
		FileOutputStream os     = null;

		try {
			is       = context.getAssets().open(filename);
			File dstFile = new File(context.getFilesDir(), filename);
			os = new FileOutputStream(dstFile);
			int len;
			byte[] buf = new byte[4096];
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			resultFilePath = dstFile.getAbsolutePath();
		} catch (IOException e) {
			Util.log(Log.ERROR, Log.getStackTraceString(e));
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Util.log(Log.ERROR, Log.getStackTraceString(e));
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Util.log(Log.ERROR, Log.getStackTraceString(e));
				}
			}
		}

		return resultFilePath;
	}

	/**
	 * Returns at most numColors int[3] colours of hue degrees, saturation percent and value
	 * percent. Hue buckets come first, most populous first, and greys only fill the remaining
	 * slots.
	 */
	private static List<int[]> getColorsByHueHistorgram(Bitmap bmp, int numColors) {
		long startAt = System.currentTimeMillis();
	
		List<int[]> colors       = new ArrayList<int[]>();
		Map<Integer, Integer> bucketsForHue  = new HashMap<Integer, Integer>();
		Map<Integer, Integer> bucketsForGrey = new HashMap<Integer, Integer>();

		// Hue falls into 36 ten-degree buckets, and colorToHSV keeps hue below 360, so indexes
		// stay 0 to 35. Saturation below 0.1 counts as grey, keyed by value rounded to tenths (0
		// to 10). A coloured pixel with value 0.1 or lower is dropped.
		final int bucketUnit = 10;
		final int bucketNum  = 360 / bucketUnit;
		final double greyThreshold = 0.1;
		double[] totalSaturationInBucket = new double[bucketNum];
		double[] totalValueInBucket      = new double[bucketNum];

		// create histgram
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w];
		float[] hsv  = new float[3];
		for (int y = 0; y < h; y++) {
			bmp.getPixels(pixels, 0, w, 0, y, w, 1);
			for (int x = 0; x < w; x++) {
				Color.colorToHSV(pixels[x], hsv);

				int bucket      = (int)hsv[0] / bucketUnit;
				double saturation = hsv[1];
				double value      = hsv[2];

				if (saturation < greyThreshold) {
					// gray
					int grey = (int)Math.round(value * 100 / bucketUnit);
					if (bucketsForGrey.containsKey(grey))
						bucketsForGrey.put(grey, bucketsForGrey.get(grey)+1);
					else
						bucketsForGrey.put(grey, 1);
				} else if (greyThreshold < value) {
					// other
					if (bucketsForHue.containsKey(bucket))
						bucketsForHue.put(bucket, bucketsForHue.get(bucket)+1);
					else
						bucketsForHue.put(bucket, 1);

					totalSaturationInBucket[bucket] += saturation;
					totalValueInBucket[bucket]      += value;
				}
			}
		}

		// ValueComparator sorts keys by descending pixel count and breaks ties by key, so equal
		// counts are not merged and iteration meets the busiest buckets first.
		Map<Integer, Integer> bucketsForHue_sort = new TreeMap<Integer, Integer>(new ValueComparator(bucketsForHue));
		bucketsForHue_sort.putAll(bucketsForHue);

		Iterator<Integer> iter = bucketsForHue_sort.keySet().iterator();
		while (iter.hasNext()) {
			int key = iter.next();
			int[] color = new int[3];
			// Hue: convert from bucket number to color
			color[0] = key * bucketUnit;
			// Saturation and Value: calc average for each bucket
			color[1] = (int)Math.round(totalSaturationInBucket[key] / bucketsForHue_sort.get(key) * 100);
			// Example: bucket 21 with 4 pixels, a saturation sum of 2.0 and a value sum of 3.2
			// gives {210, 50, 80}; hue is the bucket's lower edge, not an average.
			color[2] = (int)Math.round(totalValueInBucket[key] / bucketsForHue_sort.get(key) * 100);
			colors.add(color);

			if (colors.size() == numColors) {
				break;
			}
		}

		// Greys get hue 0 and saturation 0, so grey key 7 becomes {0, 0, 70}.
		if (colors.size() < numColors) {
			// add greys
			Map<Integer, Integer> bucketsForGrey_sort = new TreeMap<Integer, Integer>(new ValueComparator(bucketsForGrey));
			bucketsForGrey_sort.putAll(bucketsForGrey);

			Iterator<Integer> iter2 = bucketsForGrey_sort.keySet().iterator();
			while (iter2.hasNext()) {
				int key = iter2.next();
				int[] color = new int[3];
				// Hue = 0 (the lowest of the range)
				color[0] = 0;
				// Saturation = 0 (the lowest of the range)
				color[1] = 0;
				// Value: convert from bucket number to color
				color[2] = key * bucketUnit;
				colors.add(color);

				if (colors.size() == numColors) {
					break;
				}
			}
		}

		long endAt = System.currentTimeMillis();
		{
			StringBuilder sb = new StringBuilder();
			sb.append(endAt - startAt);
		}

		return colors;
	}

	/**
	 * Finds the largest aspectX:aspectY rectangle inside the original size, centres it on the
	 * region of interest, and shifts it back inside the image.
	 */
	public static Rect getCroppedRegion(ImageAnalyzerResult faceAnalyzerResult, int aspectX, int aspectY) {
		Rect croppingRegion   = faceAnalyzerResult.getRegionOfInterest();

		double croppingWidth;
		double croppingHeight;
		// Portrait ratios start at full height and others at full width, each shrinking to the
		// other side on overflow. For example, 1000x600 at 1:1 would need 1000 high, so it becomes
		// 600x600.
		if (aspectX < aspectY) {
			croppingWidth  = (double)faceAnalyzerResult.getHeight() / aspectY * aspectX;
			croppingHeight = faceAnalyzerResult.getHeight();

			if (faceAnalyzerResult.getWidth() < croppingWidth) {
				croppingWidth  = faceAnalyzerResult.getWidth();
				croppingHeight = croppingWidth / aspectX * aspectY;
			}
		} else {
			croppingWidth  = faceAnalyzerResult.getWidth();
			croppingHeight = croppingWidth / aspectX * aspectY;

			if (faceAnalyzerResult.getHeight() < croppingHeight) {
				croppingHeight = faceAnalyzerResult.getHeight();
				croppingWidth  = croppingHeight / aspectY * aspectX;
			}
		}

		double center_x = (croppingRegion.left + croppingRegion.right) / 2.0;
		double center_y = (croppingRegion.top + croppingRegion.bottom) / 2.0;
		double left   = center_x - croppingWidth / 2;
		double top    = center_y - croppingHeight / 2;
		double right  = left + croppingWidth;
		double bottom = top + croppingHeight;

		// Shifting keeps the size; centred at (500, 300), that 600x600 crop spans 200 to 800
		// across and 0 to 600 down.
		if (left < 0) {
			left  = 0;
			right = croppingWidth;
		} else if (faceAnalyzerResult.getWidth() < right) {
			left  = faceAnalyzerResult.getWidth() - croppingWidth;
			right = faceAnalyzerResult.getWidth();
		} else {
			right = left + croppingWidth;
		}
		if (top < 0) {
			top    = 0;
			bottom = croppingHeight;
		} else if (faceAnalyzerResult.getHeight() < bottom) {
			top    = faceAnalyzerResult.getHeight() - croppingHeight;
			bottom = faceAnalyzerResult.getHeight();
		} else {
			bottom = top + croppingHeight;
		}

		// Floor on the start and ceiling on the end round outward, never shrinking the rectangle.
		return new Rect((int)Math.floor(left), (int)Math.floor(top), (int)Math.ceil(right), (int)Math.ceil(bottom));
	}
}
