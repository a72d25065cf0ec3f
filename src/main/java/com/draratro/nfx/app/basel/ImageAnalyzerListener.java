/*
 * Callback receiving the source path or bitmap with its analysis result.
 */
package com.draratro.nfx.app.basel;

public interface ImageAnalyzerListener {
	public void onComplete(Object source, ImageAnalyzerResult result);
}
