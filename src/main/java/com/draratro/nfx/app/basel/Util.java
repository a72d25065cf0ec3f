/*
 * Random-number helpers plus a logging entry point and its on/off switch.
 */
package com.draratro.nfx.app.basel;

public class Util {
	private static final String TAG = "Basel";
	private static boolean sDebug;

	public static int getRandomInt(int min, int max) {
		// Inclusive range: for min 1 and max 6, floor(random*6) is 0..5, giving 1..6.
		return (int)(Math.floor(Math.random() * (max - min + 1)) + min);
	}

	public static int getWeightedRandomInt(int[] weights) {
		int totalWeight = 0;
		for (int i = 0; i < weights.length; i++) {
			totalWeight += weights[i];
		}

		double[] weightNormalized = new double[weights.length];
		for (int i = 0; i < weights.length; i++) {
			weightNormalized[i] = (double)weights[i] / totalWeight;
		}

		// return number
		double rnd = Math.random();
		double sum = 0.0;
		int i;
		for (i = 0; i < weights.length; i++) {
			sum += weightNormalized[i];
			if (rnd < sum) {
				break;
			}
		}
		return i;
	}

	public static void log(int logLevel, String message) {
	}

	public static void setLogOutput(boolean output) {
		sDebug = output;
	}
}
