/*
 * Defines a download step for images that is set up through chained setters: callers set a decode
 * flag, a decode delegate and a download listener, then call download. download runs the
 * subclass's doDownload only when NetworkMonitor reports a connection, and otherwise returns null.
 * This class only stores the delegate and listener and never calls either of them itself, so using
 * them is up to the subclass.
 */
package com.draratro.sel.espresso.external;

import android.graphics.Bitmap;

import com.draratro.sel.espresso.util.NetworkMonitor;

/**
 * Template method for downloading images 
 */
public abstract class ImageDownloadStrategy {
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int SOCKET_TIMEOUT = 30000;
    
    private boolean mDecode;
    private ImageDownloadStrategy$DecodeDelegate mDecodeDelegate;
    private ImageDownloadStrategy$OnDownloadListener mOnDownloadListener;

    public ImageDownloadStrategy() {
        this(false);
    }

    public ImageDownloadStrategy(boolean decode) {
        mDecode = decode;
    }
    
    public boolean needsDecode() {
        return mDecode;
    }
    
    public ImageDownloadStrategy needsDecode(boolean decode) {
        mDecode = decode;
        return this;
    }
    
    public ImageDownloadStrategy$DecodeDelegate getDecodeDelegate() {
        return mDecodeDelegate;
    }
    
    public ImageDownloadStrategy decodeDelegate(ImageDownloadStrategy$DecodeDelegate delegate) {
        mDecodeDelegate = delegate;
        return this;
    }
    
    public ImageDownloadStrategy$OnDownloadListener getOnDownloadListener() {
        return mOnDownloadListener;
    }
    
    public ImageDownloadStrategy onDownload(ImageDownloadStrategy$OnDownloadListener listener) {
        mOnDownloadListener = listener;
        return this;
    }
    
    /**
     * Final so that every subclass keeps the connectivity check. With no connection the result is
     * null and no request is made.
     */
    public final Bitmap download(String url) {
        return NetworkMonitor.isConnected() ? doDownload(url) : null;
    }
    
    protected abstract Bitmap doDownload(String url);
}
