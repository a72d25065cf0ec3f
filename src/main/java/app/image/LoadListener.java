package app.image;

/**
 * Told whether ImageLoader.loadImage put the image into its view.
 */
public interface LoadListener {
    void onLoadSucceeded();

    void onLoadFailed();
}
