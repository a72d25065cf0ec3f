package jp.obnotia.sscore.adreport.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.adreport.SSCoreAdReport;
import jp.obnotia.sscore.adreport.SSCoreAdReportConfigException;
import jp.obnotia.sscore.adreport.SSCoreAdReportListener;
import jp.obnotia.sscore.type.Result;

/** SSCoreAdReport Button shown on an ad placement. */
public final class SSCoreAdReportButton extends ImageView implements View.OnClickListener {
  /** A class that can be implemented to get configuration status and user interaction results. */
  public interface Listener {
    /**
     * Callback for configuration result.
     *
     * <p>This method is always called when a function that could cause this callback is called.
     */
    void onConfigured(@NonNull Result result);

    /**
     * Callback for clicked report button.
     *
     * @param report {@link jp.obnotia.sscore.adreport.SSCoreAdReport} object that is possessed
     *     {@link jp.obnotia.sscore.adreport.view.SSCoreAdReportButton}
     */
    void onClicked(@NonNull SSCoreAdReport report);
  }

  /** Button size. */
  public static class Size {
    /** 16 x 16, scaled by density */
    public static final int MINI = 16;

    /** 32 x 32, scaled by density */
    public static final int NORMAL = 32;
  }

  @NonNull public final SSCoreAdReport report;
  @NonNull public final Listener listener;

  /**
   * The icon is decoded from the embedded Base64 data every time a button is built. A click
   * anywhere on the view reports the configured report.
   */
  public SSCoreAdReportButton(
      @NonNull Context context, @NonNull SSCoreAdReport report, @NonNull Listener listener) {
    super(context);
    this.report = report;
    this.listener = listener;

    String imageSourceBase64 =
        "iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAECUlEQVR4Ae2cO4sUQRDHd71FFNRAA1HEwEyFOy42ODnwfICJiZwoqBhoKnofQsHEwES4UBATDRQMDjk/wQlipMEh+AAFH4Hv9V84C1vHOls9O7XTPfMvKGarp7q66je90z2ws60WhQRIgARIgARIgARIgARIgAQiJdAumle3292Pvhegc9Dd0E3QOspXFLUKfQy93W63nxcpMhg0AK/HQDegl6DrigyacJ8/yP0W9DKA/wipIwh0BvkRBpgNGaSGvkuo6WgI7NAZKTO56ZBl3ggDYWEW84zO7snPEDn04piTScxRbiOT1nt2CDRZ+EL8E+MWnK6wECYm6Zi8/jnJ7qIK6WDW/M4bGN82qeNnno/TOTOTkBkqW7gqZKNh0A0GHw8XM5MQ0FXtky0QLT4eoM1MQkB7JGqJaYFo8bGM5eZD0G5odWCC1jzcLIJ2Q6sDE7Tm4WYRtBtaHZigNQ83i6Dd0OrABK15uFkE7YZWByZozcPNImg3tDowQWsebhZBu6HVgQla83CzCNoNrQ5M0JqHm0XQbmh1YILWPNwsgnZDqwMTtObhZhG0G1odmKA1DzeLoN3Q6sAErXm4WQTthlYHJmjNw80iaDe0OjBBK15uFkE7YZWByZozcPNwsgnZDqwMTtObhZhG0G1odmKA1DzeLoN3Q6sAErXm4WQTthlYHJmjNw80iaDe0OjBBax5uVsjvo92SGBJ4Ar9/7g7xif50CjM6eoiWBAnaQqkEH4IuAaIlREqgX6OgU9CdmcpnaUtCQl5/q3JBEqBTeGnoYz9VrJFbYa9Ad/W3j/MzcjIxDJnRuW9GORe3sBayjJe1LTiPnRfezCQE9Pu8EZ3PPcmJn3cup1spp8xMQkDLVzRGMX11nRI3MwkBfc8pWUvYgzlOMznnvE+ZmZhnAxYe+fuIF9A93tkPiB/jYvgKee7FOmH6OwnzjM4CnkHw7wNAeDfJrmIFF3seuiPTeWmDVrHjEAanrZDh2zLPaHEWQZHHcLgD3SJ2A+Uzap4H5IchtZtndC9oNsA07LtQ8/am1z/ho9QqNU+HQpaag2e0dOoJZvc2fJ6Fysvnm3vtBY7b0edigX7DunyCw03oKBPiC/qvQpcA+AOO6Qou2CS0bHmDgFOxUOnEkkjJebxEvDnMQNkZRCHB9+goss5PQnYiB2KCLOnWDfQyapoB5HdSXExSJ9APAPYwIMsCGJ3UBfQiyJ4A5G/REc4SqgPo6wB8HjrKFi7W61NuXtiGFd3eXSk3k5pHKwD6F/qcTQlLivtouQ+fxK1CFr9kJDXQsqM4DshPkyGcJZoS6LfI+QggywNJcpIKaHmUPgTI0TxSh17pFLZ3UT5S1w30MgqSR2q5bVBGJfCf7d19tEf/V5ij1j7W/gNAL6JtYqxJNGGwNaCvNaHmSmrsA321kgSaMihA74Oea0q9rJMESIAESIAESIAESIAESMBG4C/p2KgcFDxlqwAAAABJRU5ErkJggg==";
    final byte[] decodedString = Base64.decode(imageSourceBase64, Base64.DEFAULT);
    // decodeByteArray returns null when the bytes are not a decodable image, and the view then
    // shows no image.
    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    this.setImageBitmap(decodedByte);
    this.setBackgroundColor(Color.TRANSPARENT);
    this.setOnClickListener(this);
  }

  /**
   * Add SSCoreAdReportButton to parent view. The parent view must support absolute layout like
   * {@link FrameLayout} or {@link android.widget.RelativeLayout}.
   *
   * <p>SSCoreAdReportButton options:
   *
   * <ul>
   *   <li>Gravity - the gravity for button position.
   *   <li>Size - the button size
   * </ul>
   *
   * @param parent View where the button is added.
   * @param context Application context
   * @param density Display density
   * @param gravity Button gravitation
   * @param size Button size
   * @param reportListener Listener that can be implemented to get report content selection etc
   *     event.
   * @param buttonListener Listener that can be implemented to get configuration status and button
   *     click event.
   * @see SSCoreAdReportListener
   * @see Listener
   */
  public static void addWithSize(
      @NonNull ViewGroup parent,
      @NonNull Context context,
      float density,
      int gravity,
      int size,
      @NonNull SSCoreAdReportListener reportListener,
      @NonNull SSCoreAdReportButton.Listener buttonListener) {
    // The thread that delivers the configuration result is not fixed here. All view work is
    // therefore posted to the main looper, where views must be created and attached.
    SSCoreAdReport.configureProductionInstance(
        context,
        result -> {
          Runnable postTask =
              () -> {
                new Handler(Looper.getMainLooper())
                    .post(
                        () -> {
                          // if config failed, call Listener#onConfigured method with failure
                          // parameter
                          if (result.error.isPresent() || result.data.isEmpty()) {
                            // An error and an absent report are both reported as configNotFound,
                            // so any original error is not passed on. No button is added in this
                            // case.
                            buttonListener.onConfigured(
                                Result.failure(SSCoreAdReportConfigException.configNotFound()));
                            return;
                          }
                          // Reached only after isEmpty returned false, so forced has a value to
                          // return.
                          SSCoreAdReport report = (SSCoreAdReport) result.data.forced();
                          // SSCoreAdReport listener setting
                          report.setListener(reportListener);
                          // add button to parent view at the given gravity
                          SSCoreAdReportButton adReportButton =
                              new SSCoreAdReportButton(context, report, buttonListener);
                          // The button is square, with each side equal to size times density.
                          // NORMAL at density 3.0 gives 96 x 96 px, and MINI at 2.0 gives 32 x 32
                          // px. FrameLayout params are used because they carry the gravity field.
                          FrameLayout.LayoutParams layoutParams =
                              new FrameLayout.LayoutParams(
                                  (int) (size * density), (int) (size * density));
                          // The 32dp bottom margin becomes 64 px at density 2.0 and only has an
                          // effect when gravity aligns the button to the bottom.
                          layoutParams.setMargins(0, 0, 0, (int) (32 * density));
                          layoutParams.gravity = gravity;
                          parent.addView(adReportButton, layoutParams);
                          // Called after the button is attached, on the main thread. Each call to
                          // addWithSize ends in exactly one onConfigured call, either success or
                          // failure.
                          buttonListener.onConfigured(Result.success(adReportButton));
                        });
              };
          // Running the task only queues the work, so none of it runs before this callback
          // returns.
          postTask.run();
        });
  }

  /**
   * Add SSCoreAdReportButton to parent view. The parent view must support absolute layout like
   * {@link FrameLayout} or {@link android.widget.RelativeLayout}.
   *
   * <p>SSCoreAdReportButton options:
   *
   * <ul>
   *   <li>Gravity - the gravity for button position.
   *   <li>Size - the button size
   * </ul>
   *
   * @param parent View where the button is added.
   * @param context Application context
   * @param density Display density
   * @param gravity Button gravitation
   * @param reportListener Listener that can be implemented to get report content selection etc
   *     event.
   * @param buttonListener Listener that can be implemented to get configuration status and button
   *     click event.
   * @see SSCoreAdReportListener
   * @see Listener
   */
  public static void addTo(
      @NonNull ViewGroup parent,
      @NonNull Context context,
      float density,
      int gravity,
      @NonNull SSCoreAdReportListener reportListener,
      @NonNull SSCoreAdReportButton.Listener buttonListener) {
    // Same as addWithSize with Size.NORMAL (32dp).
    addWithSize(
        parent,
        context,
        density,
        gravity,
        SSCoreAdReportButton.Size.NORMAL,
        reportListener,
        buttonListener);
  }

  /**
   * Add mini SSCoreAdReportButton to parent view. The parameters are same as {@link
   * SSCoreAdReportButton#addTo(ViewGroup, Context, float, int, SSCoreAdReportListener, Listener)}.
   *
   * @param parent View where the button is added.
   * @param context Application context
   * @param density Display density
   * @param gravity Button gravitation
   * @param reportListener Listener that can be implemented to get report content selection etc
   *     event.
   * @param buttonListener Listener that can be implemented to get configuration status and button
   *     click event.
   * @see SSCoreAdReportListener
   * @see SSCoreAdReportButton.Listener
   */
  public static void addMiniTo(
      @NonNull ViewGroup parent,
      @NonNull Context context,
      float density,
      int gravity,
      @NonNull SSCoreAdReportListener reportListener,
      @NonNull SSCoreAdReportButton.Listener buttonListener) {
    // Same as addWithSize with Size.MINI (16dp).
    addWithSize(
        parent,
        context,
        density,
        gravity,
        SSCoreAdReportButton.Size.MINI,
        reportListener,
        buttonListener);
  }

  @Override
  public void onClick(View v) {
    this.listener.onClicked(this.report);
  }
}
