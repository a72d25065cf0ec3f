/*
 * Derives representative colors from a bitmap in two ways: a synchronous five-point average, and
 * an asynchronous color extraction by the Image analyzer that reports through ColorCallback. Both
 * reject null inputs with IllegalArgumentException before touching the bitmap.
 */
package com.draratro.tvsideview.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.draratro.nfx.app.basel.Image;
import com.draratro.nfx.app.basel.ImageAnalyzerListener;
import com.draratro.nfx.app.basel.ImageAnalyzerResult;

import java.util.List;

/**
 * 画像から色情報を抽出する
 */
public class ImageColorAnalyzer {
    
    public interface ColorCallback {
        /**
         * 画像から抽出した色情報が返される
         * @param colors 抽出された色情報
         */
        public void onColorsExtracted(int[] colors);
    }
    
    /**
     * ビットマップデータを受け取り平均色を算出する
     * 
     * <p>算出方法：<br>
     * 幅と高さをそれぞれ4等分した格子点のうち、中心と左上・右上・左下・右下の計5点が持つ色の平均
     * </p>
     * 
     * @param bitmap 画像を表すビットマップデータ
     * @return 色情報
     */
    public static int[] extractAverageColor(Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        
        // A one-element array gives both methods the same int[] result shape.
        int[] result = new int[1];
        
        // Integer quarters keep every sample inside the bitmap, since 3*(w/4) is less than w for
        // any w of 1 or more, and a 1×1 bitmap samples pixel (0,0) five times. Example: 100×80
        // gives points (25,20), (75,20), (50,40), (25,60), (75,60).
        int baseSelectedWidth = bitmap.getWidth()/4;
        int baseSelectedHeight = bitmap.getHeight()/4;

        int upperLeftColor = bitmap.getPixel(baseSelectedWidth, baseSelectedHeight);
        int upperRightColor = bitmap.getPixel(baseSelectedWidth*3, baseSelectedHeight);
        int centerColor = bitmap.getPixel(baseSelectedWidth*2, baseSelectedHeight*2);
        int underLeftColor = bitmap.getPixel(baseSelectedWidth, baseSelectedHeight*3);
        int underRightColor = bitmap.getPixel(baseSelectedWidth*3, baseSelectedHeight*3);
        
        int rColorSum = Color.red(upperLeftColor) + Color.red(upperRightColor) 
                + Color.red(centerColor) + Color.red(underLeftColor) 
                + Color.red(underRightColor);

        // Integer division truncates each channel: red values 10, 20, 30, 40, 51 sum to 151 and
        // average to 30.
        int rAverage = rColorSum/5;

        int gColorSum = Color.green(upperLeftColor) + Color.green(upperRightColor) 
                + Color.green(centerColor) + Color.green(underLeftColor) 
                + Color.green(underRightColor);

        int gAverage = gColorSum/5;

        int bColorSum = Color.blue(upperLeftColor) + Color.blue(upperRightColor) 
                + Color.blue(centerColor) + Color.blue(underLeftColor) 
                + Color.blue(underRightColor);

        int bAverage = bColorSum/5;

        // The samples' alpha is ignored; Color.rgb returns a fully opaque color.
        int averageColor = Color.rgb(rAverage, gAverage, bAverage);
        result[0] = averageColor;
        
        return result;
    }
    
    public static void analyzeColors(Context context, Bitmap bitmap, final ColorCallback callback) {
        if(context == null || bitmap == null || callback == null){
            throw new IllegalArgumentException();
        }
        // A bitmap with a null config is not analyzed; the callback gets null synchronously on the
        // caller's thread, so callers must handle a null array.
        if(bitmap.getConfig() == null) {
            callback.onColorsExtracted(null);
            return;
        }
        Image.Parameters params = new Image.Parameters();
        params.scaleUnit = 200;
        params.useFaceDetection = false;
        params.usePersonDetection = false;
        params.useFeaturePointDetection = false;
        // Only color extraction is enabled; every detection feature is switched off.
        params.useColorExtraction = true;
        params.useLibFace = false;
        Image.analyzeAsync(context, bitmap, params, new ImageAnalyzerListener() {
            @Override
            public void onComplete(Object tag, ImageAnalyzerResult resultData) {
                List<int[]> colors = resultData.getColors();
                // Each extracted color is converted to an Android color int in the analyzer's
                // order; an empty list yields an empty array, not null.
                int[] colorInts = new int[colors.size()];
                for(int i = 0; i < colors.size(); i++) {
                    colorInts[i] = Image.convertToAndroidColor(colors.get(i));
                }
                callback.onColorsExtracted(colorInts);
            }
        });
    }
}
