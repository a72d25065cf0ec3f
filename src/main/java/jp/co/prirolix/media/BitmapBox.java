package jp.co.prirolix.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import jp.co.prirolix.media.DlnaMediaMetadataRetriever.ScaleParameter;

/**
 * Letterboxes a frame for the BOX scale type: the frame is centred, at its own aspect ratio, on a
 * black bitmap of the aspect ratio the ScaleParameter asks for, so a later scale to that size does
 * not distort it.
 */
class BitmapBox {

	Bitmap create(Bitmap src, ScaleParameter parameter) {
		int w = src.getWidth();
		int h = src.getHeight();
		long tw = parameter.getWidth();
		long th = parameter.getHeight();
		int boxW = w;
		int boxH = h;
		if (w * th > h * tw) {
			// wider than the target: bars above and below
			boxH = (int) ((w * th + tw - 1) / tw);
		} else if (w * th < h * tw) {
			// taller than the target: bars left and right
			boxW = (int) ((h * tw + th - 1) / th);
		}
		if (boxW == w && boxH == h) {
			return src;
		}
		Bitmap box = Bitmap.createBitmap(boxW, boxH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(box);
		canvas.drawColor(Color.BLACK);
		canvas.drawBitmap(src, (boxW - w) / 2f, (boxH - h) / 2f, new Paint(Paint.FILTER_BITMAP_FLAG));
		return box;
	}
}
