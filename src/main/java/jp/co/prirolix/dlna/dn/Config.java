/*
 * Loads the downloader settings from a properties file named mdmd.conf in an "env" folder under
 * the app's private files directory. On first use it copies that file there from the bundled
 * assets. The constructor reads every key once into final fields, and the getters return those
 * fields. Numeric keys go through range-checked helpers that log and fall back to a default when a
 * key is missing, unparsable or out of range. Flags are true only for the integer 1. Indexed list
 * keys are read from suffix 0 upward until the first missing index. The config directory must be
 * resolved before the file path, because the file lookup reads that field.
 */
package jp.co.prirolix.dlna.dn;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import jp.co.prirolix.dlna.DataFormatException;
import jp.co.prirolix.dlna.ProtocolInfo;
import jp.co.prirolix.util.Log;

public class Config {
    /**
     * Log tag shared by every message in this class, including the messages from the static
     * parsing helpers.
     */
    private final static String TAG = "DnConfig";

    private static final int DEFAULT_RETRY_COUNT = 5;
    /**
     * Default for the retry interval; getRetryInterval accepts only values from 0 to 180000 (3 *
     * 60 * 1000), and this default of 60000 lies inside that range.
     */
    private static final long DEFAULT_RETRY_INTERVAL = 60000L;
    /**
     * Used when the connect timeout key is missing or invalid; it equals MIN_TIMEOUT, so the
     * default is itself a valid value.
     */
    private static final int DEFAULT_TIMEOUT_CONNECT = 30;
    /**
     * Used when the stalled timeout key is missing or invalid; it equals MAX_TIMEOUT.
     */
    private static final int DEFAULT_TIMEOUT_STALLED = 300;
    /**
     * Logged in milliseconds by the constructor; getProgressInterval keeps it when the configured
     * value is negative or unparsable.
     */
    private static final int DEFAULT_PROGRESS_INTERVAL_MSEC = 1000;
    private static final int DEFAULT_PROGRESS_MIN_DIFF_PERCENT = 1;
    /**
     * Inclusive lower bound shared by both timeouts in getTimeout; a value of 29 falls back to the
     * default.
     */
    private static final int MIN_TIMEOUT = 30;
    /**
     * Inclusive upper bound shared by both timeouts; a value of 301 falls back to the default.
     */
    private static final int MAX_TIMEOUT = 300;

    /**
     * Evaluated once, when the class is first initialized, to the absolute path of the external
     * storage root.
     */
    public static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    /**
     * The same name is used for the asset that is copied and for the file written on disk.
     */
    private static final String CONFIG_FILE_NAME = "mdmd.conf";

    private static final String CONFIG_FILE_DIR = "env";
    /**
     * Absolute path of the "env" folder. It is set first in the constructor because
     * getTargetConfFile builds the file path from it.
     */
    private final String mConfigDir;

    private static final boolean sIsPreInstalled = false;

    private static final String SYSTEM_CONFIG_FILE_DIR = "/system/etc/jp.co.prirolix.dlna";
    private final String mConfigFile;

    /**
     * Each list prefix is followed by a decimal index starting at 0, e.g.
     * downloader.protocolInfo.video_0, video_1; see genProtocolInfoList for how reading stops.
     */
    private static final String VIDEO_PROTOCOLINFO_PREFIX = "downloader.protocolInfo.video_";
    private static final String AUDIO_PROTOCOLINFO_PREFIX = "downloader.protocolInfo.audio_";
    private static final String IMAGE_PROTOCOLINFO_PREFIX = "downloader.protocolInfo.image_";
    private static final String THUMB_PROTOCOLINFO_PREFIX = "downloader.protocolInfo.thumb_";

    /**
     * Read with genStringList into mPNList, using the same 0-based index suffix convention.
     */
    private static final String PROTECT_PN_PREFIX = "downloader.protect.dtvmvppn_";

    /**
     * Read into mVendorPNList with the same 0-based index suffix convention.
     */
    private static final String VENDOR_DEF_PN_PREFIX = "downloader.protocolmatching.vendor_profileName_";


    /**
     * Each key in this group is read by getBooleanSetting, so only the value "1" enables it.
     */
    private static final String BOOT_COMPLETD = "downloader.behavior.ACTION_BOOT_COMPLETED";
    private static final String ACTION_SHUTDOWN = "downloader.behavior.ACTION_SHUTDOWN";
    private static final String ACTION_MEDIA_EJECT_AND_MOUNTED = "downloader.behavior.ACTION_MEDIA_EJECT_AND_MOUNTED";
    private static final String ACTION_PHONE_STATE_CHANGED = "downloader.behavior.ACTION_PHONE_STATE_CHANGED";
    private static final String WIFI_STATE_CHANGED_ACTION = "downloader.behavior.WIFI_STATE_CHANGED_ACTION";
    private static final String CANCEL_STORED_TASK = "downloader.behavior.CANCEL_STORED_TASK";
    private static final String CONVERT = "downloader.behavior.CONVERT";
    private static final String THREE_DIMENSIONS_JPEG_SUPPORTED = "downloader.behavior.3DJPEG_SUPPORTED";
    private static final String STREAMING_TRANSFER_SUPPORTED = "downloader.behavior.STREAMING_TRANSFER_SUPPORTED";
    private static final String DELETE_COMPLETED_RECORD = "downloader.behavior.DELETE_COMPLETED_RECORD";

    /**
     * Accepted range is 0 to 10 inclusive; see getRetryCount.
     */
    private static final String RETRY_COUNT = "downloader.retry.count";
    private static final String RETRY_INTERVAL = "downloader.retry.interval";

    /**
     * Both timeout keys share the 30 to 300 range in getTimeout.
     */
    private static final String TIMEOUT_CONNECT = "downloader.timeout.connect";
    private static final String TIMEOUT_STALLED = "downloader.timeout.stalled";

    /**
     * A percentage from 0 to 100; see getProgressMinDiff.
     */
    private static final String PROGRESS_MIN_DIFF_PERCENT = "downloader.progress.min.diff";
    private static final String PROGRESS_INTERVAL_MSEC = "downloader.progress.interval";

    /**
     * These four lists are never null, since each is a new ArrayList that may be empty. The
     * getters return them directly, so a caller's changes are seen by every other holder.
     */
    private final List<ProtocolInfo> mVideoList;
    private final List<ProtocolInfo> mAudioList;
    private final List<ProtocolInfo> mImageList;
    private final List<ProtocolInfo> mThumbList;

    private final List<String> mPNList;

    private final List<String> mVendorPNList;

    private final boolean mRcvBootCompleted;
    private final boolean mRcvShutdown;
    private final boolean mRcvMediaEjtMnt;
    private final boolean mRcvPhoneStateChanged;
    private final boolean mRcvWifiStateChanged;

    private final boolean mCancelStoredTask;
    private final boolean mConvert;
    private final boolean m3dJpegSupported;
    private final boolean mStreamingTransferSupported;
    private final boolean mDeleteCompletedRecord;
    /**
     * Fixed to false in the constructor and not read from the properties file.
     */
    private final boolean mSprlDlmvSupported;

    private final int mRetryCount;
    private final long mRetryInterval;

    private final int mTimeoutConnect;
    private final int mTimeoutStalled;

    private final int mProgressMinDiff;
    private final int mProgressInterval;

    /**
     * Unlike the other keys, this prefix has no "downloader." part; it is read as an indexed list
     * like the others.
     */
    private static final String NI_NAME_PREFIX = "ni_name_";
    private final List<String> mNiList;

    private static final String STORAGE_MOUNT_POINT = "downloader.storage.REMOVABLE_STORAGE_MOUNTPOINT";
    /**
     * Stored as raw text with no validation; null when the key is absent.
     */
    private final String mStorageMountPoint;

    /**
     * use internal media store
     */
    private static final String USE_INTERNAL_MEDIASTORE = "downloader.storage.USE_INTERNAL_MEDIASTORE";

    /**
     * Raw text of the key above, or null when the key is absent; the constructor logs it as is.
     */
    private final String mUseInternalMs;

    /**
     * Throws IOException when the asset copy fails or the config file cannot be opened; no fields
     * are defaulted in that case, because the object is never built.
     */
    public Config(Context context) throws IOException {
        final Properties prop = new Properties();

        // Must run before getConfigFilepath(context), which reads mConfigDir to locate the file.
        mConfigDir = selectConfigDir(context).getAbsolutePath();
        mConfigFile = getConfigFilepath(context);
        final InputStream in = new FileInputStream(mConfigFile);
        try {
            prop.load(in);
        } finally {
            // Closed in finally so the stream is released even when load throws on malformed
            // input.
            in.close();
        }

        mVideoList = genProtocolInfoList(prop, VIDEO_PROTOCOLINFO_PREFIX);
        mAudioList = genProtocolInfoList(prop, AUDIO_PROTOCOLINFO_PREFIX);
        mImageList = genProtocolInfoList(prop, IMAGE_PROTOCOLINFO_PREFIX);
        mThumbList = genProtocolInfoList(prop, THUMB_PROTOCOLINFO_PREFIX);

        mPNList = genStringList(prop, PROTECT_PN_PREFIX);
        mVendorPNList = genStringList(prop, VENDOR_DEF_PN_PREFIX);

        mRcvBootCompleted = getBooleanSetting(prop, BOOT_COMPLETD);
        mRcvShutdown = getBooleanSetting(prop, ACTION_SHUTDOWN);
        mRcvMediaEjtMnt = getBooleanSetting(prop, ACTION_MEDIA_EJECT_AND_MOUNTED);
        mRcvPhoneStateChanged = getBooleanSetting(prop, ACTION_PHONE_STATE_CHANGED);
        mRcvWifiStateChanged = getBooleanSetting(prop, WIFI_STATE_CHANGED_ACTION);

        mCancelStoredTask = getBooleanSetting(prop, CANCEL_STORED_TASK);
        mConvert = getBooleanSetting(prop, CONVERT);
        m3dJpegSupported = getBooleanSetting(prop, THREE_DIMENSIONS_JPEG_SUPPORTED);
        mStreamingTransferSupported = getBooleanSetting(prop, STREAMING_TRANSFER_SUPPORTED);
        mDeleteCompletedRecord = getBooleanSetting(prop, DELETE_COMPLETED_RECORD);
        // Hard-coded rather than read from a key, unlike the other flags.
        mSprlDlmvSupported = false;

        mRetryCount = getRetryCount(prop);
        mRetryInterval = getRetryInterval(prop);

        // check connect timeout is in the range.
        mTimeoutConnect = getConnectTimeout(prop);
        mTimeoutStalled = getStalledTimeout(prop);

        mNiList = genStringList(prop, NI_NAME_PREFIX);

        // Left as whatever string the file holds, or null; callers must handle a missing mount
        // point.
        mStorageMountPoint = prop.getProperty(STORAGE_MOUNT_POINT);
        mUseInternalMs = prop.getProperty(USE_INTERNAL_MEDIASTORE);

        mProgressMinDiff = getProgressMinDiff(prop);
        mProgressInterval = getProgressInterval(prop);

        // Debug output of the resolved values after all parsing is done, so it shows the defaults
        // that replaced any invalid keys.
        Log.d(TAG, "CANCEL_TASK: " + isCancelStoredTask());
        Log.d(TAG, "CONVERT: " + isConvert());
        Log.d(TAG, "3DJPEG: " + is3dJpegSupported());
        Log.d(TAG, "STREAMING: " + isStreamingTransferSupported());
        Log.d(TAG, "DEL_RECORD: " + isDeleteCompletedRecord());
        Log.d(TAG, "SPRL_DLMV: " + isSprlDlmvSupported());
        Log.d(TAG, "INTERNAL_MS: " + mUseInternalMs);

        Log.d(TAG, "PROG_INTERVAL: " + mProgressInterval + " [msec]");
        Log.d(TAG, "PROG_DIFF: " + mProgressMinDiff + " [%]");
    }

    /**
     * Absolute path of the file actually loaded, inside mConfigDir.
     */
    public String getConfigFilepath() {
        return mConfigFile;
    }

    /**
     * Creates the "env" folder and any missing parents on first run; on later runs the existing
     * folder is returned as is.
     */
    private File selectConfigDir(Context context) {
        File localDir = context.getFilesDir();
        File confDir = new File(localDir, CONFIG_FILE_DIR);
        if (!confDir.exists()) {
            confDir.mkdirs();
        }

        Log.d(TAG, "selectConfigDir: " + confDir.getAbsolutePath());
        return confDir;
    }

    private String getConfigFilepath(Context context) throws IOException {
        return getTargetConfFile(context, CONFIG_FILE_NAME);
    }

    /**
     * The asset is copied only when the target is missing, so an existing on-disk copy, including
     * one edited later, is kept across launches and is never replaced by the asset.
     */
    private String getTargetConfFile(Context context, String filename) throws IOException {
        // copy the file from assets if it does not exist yet
        File target = new File(mConfigDir, filename);
        if (!target.exists()) {
            AssetManager am = context.getAssets();
            writeAssetToFile(am, filename, target);
        }

        return target.getAbsolutePath();
    }

    /**
     * Streams the asset to the target in 1024-byte chunks; an IOException from read, write or
     * flush propagates to the constructor.
     */
    private void writeAssetToFile(AssetManager am, String assetName, File target)
            throws IOException {
        Log.d(TAG, "Copy from assets:" + assetName + ", to:" + target.getAbsolutePath());
        InputStream is = am.open(assetName);
        OutputStream os = new FileOutputStream(target);

        final byte[] buffer = new byte[1024];
        int count;

        try {
            // The write sits in the loop's update clause, so each chunk is written right after a
            // successful read; the loop ends when read returns -1.
            for (; (count = is.read(buffer, 0, buffer.length)) != -1; os.write(buffer, 0, count))
                ;
            os.flush();
        } finally {
            // Close failures are ignored, so they never hide an exception thrown in the try block.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // nop
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
    }

    private static int getConnectTimeout(Properties prop) {
        return getTimeout(prop, TIMEOUT_CONNECT, DEFAULT_TIMEOUT_CONNECT);
    }

    private static int getStalledTimeout(Properties prop) {
        return getTimeout(prop, TIMEOUT_STALLED, DEFAULT_TIMEOUT_STALLED);
    }

    /**
     * Shared by both timeouts and bounded by MIN_TIMEOUT and MAX_TIMEOUT. For example, "120" gives
     * 120, "20" is below 30 and gives defValue, and "abc" throws NumberFormatException, which is
     * caught and gives defValue.
     */
    private static int getTimeout(Properties prop, String key, int defValue) {
        int result = defValue;
        String strTimeout = prop.getProperty(key);

        try {
            if (strTimeout != null) {
                int timeout = Integer.parseInt(strTimeout);
                if (MIN_TIMEOUT <= timeout && timeout <= MAX_TIMEOUT) {
                    result = timeout;
                } else {
                    Log.d(TAG, "[" + key + "] is invalid. use default value.");
                }
            } else {
                Log.d(TAG, "[" + key + "] is invalid. use default value.");
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "[" + key + "] is invalid. use default value.");
        }

        return result;
    }

    /**
     * Accepts 0 to 10 inclusive, so a value of 0 is allowed; "11" or a missing key gives the
     * default of 5.
     */
    private static int getRetryCount(Properties prop) {
        int result = DEFAULT_RETRY_COUNT;
        final int min = 0;
        final int max = 10;

        String strRetryCount = prop.getProperty(RETRY_COUNT);
        try {
            if (strRetryCount != null) {
                int count = Integer.parseInt(strRetryCount);
                if (min <= count && count <= max) {
                    result = count;
                } else {
                    Log.d(TAG, "[" + RETRY_COUNT + "] is invalid. use default value.");
                }
            } else {
                Log.d(TAG, "[" + RETRY_COUNT + "] is invalid. use default value.");
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "[" + RETRY_COUNT + "] is invalid. use default value.");
        }

        return result;
    }

    /**
     * Parsed as a long and bounded from 0 to 180000; for example, "200000" is too large and gives
     * 60000.
     */
    private static long getRetryInterval(Properties prop) {
        long result = DEFAULT_RETRY_INTERVAL;
        final long min = 0L;
        final long max = 3 * 60 * 1000L;

        String strRetryInterval = prop.getProperty(RETRY_INTERVAL);
        try {
            if (strRetryInterval != null) {
                long interval = Long.parseLong(strRetryInterval);
                if (min <= interval && interval <= max) {
                    result = interval;
                } else {
                    Log.d(TAG, "[" + RETRY_INTERVAL + "] is invalid. use default value.");
                }
            } else {
                Log.d(TAG, "[" + RETRY_INTERVAL + "] is invalid. use default value.");
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "[" + RETRY_INTERVAL + "] is invalid. use default value.");
        }

        return result;
    }

    /**
     * Bounded from 0 to 100; for example, "150" gives the default of 1, while "0" is accepted.
     */
    private static int getProgressMinDiff(Properties prop) {
        int result = DEFAULT_PROGRESS_MIN_DIFF_PERCENT;
        final int min = 0;
        final int max = 100;

        String strValue = prop.getProperty(PROGRESS_MIN_DIFF_PERCENT);
        try {
            if (strValue != null) {
                int value = Integer.parseInt(strValue);
                if (min <= value && value <= max) {
                    result = value;
                } else {
                    Log.d(TAG, "[" + PROGRESS_MIN_DIFF_PERCENT + "] is invalid. use default value.");
                }
            } else {
                Log.d(TAG, "[" + PROGRESS_MIN_DIFF_PERCENT + "] is invalid. use default value.");
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "[" + PROGRESS_MIN_DIFF_PERCENT + "] is invalid. use default value.");
        }

        return result;
    }

    /**
     * Has only a lower bound, so any non-negative int is accepted; "-5" gives the default of 1000.
     */
    private static int getProgressInterval(Properties prop) {
        int result = DEFAULT_PROGRESS_INTERVAL_MSEC;
        final int min = 0;

        String strValue = prop.getProperty(PROGRESS_INTERVAL_MSEC);
        try {
            if (strValue != null) {
                int value = Integer.parseInt(strValue);
                if (min <= value) {
                    result = value;
                } else {
                    Log.d(TAG, "[" + PROGRESS_INTERVAL_MSEC + "] is invalid. use default value.");
                }
            } else {
                Log.d(TAG, "[" + PROGRESS_INTERVAL_MSEC + "] is invalid. use default value.");
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "[" + PROGRESS_INTERVAL_MSEC + "] is invalid. use default value.");
        }

        return result;
    }

    /**
     * Never throws. "1" gives true; "0", "2", "true" and a missing key all give false, because
     * "true" fails integer parsing and the exception is swallowed.
     */
    private boolean getBooleanSetting(Properties prop, String section) {
        boolean result = false;
        String strValue = prop.getProperty(section);

        try {
            if (strValue != null) {
                int value = Integer.parseInt(strValue);
                if (value == 1) {
                    result = true;
                }
            }
        } catch (NumberFormatException e) {
            // nop.
        }

        return result;
    }

    /**
     * Reads prefix0, prefix1 and so on, stopping at the first missing index. With keys _0 and _2
     * only, just _0 is read. An entry that ProtocolInfo rejects is skipped, but the index still
     * advances.
     */
    private List<ProtocolInfo> genProtocolInfoList(Properties prop, String prefix) {
        List<ProtocolInfo> result = new ArrayList<ProtocolInfo>();

        String strValue;
        int i = 0;
        while ((strValue = prop.getProperty(prefix + String.valueOf(i))) != null) {
            try {
                result.add(new ProtocolInfo(strValue));
            } catch (DataFormatException e) {
                e.printStackTrace();
            }

            i++;
        }

        return result;
    }

    /**
     * Same index walk as genProtocolInfoList without parsing, so every present value is kept, in
     * index order.
     */
    private List<String> genStringList(Properties prop, String prefix) {
        List<String> result = new ArrayList<String>();

        String strValue;
        int i = 0;
        while ((strValue = prop.getProperty(prefix + String.valueOf(i))) != null) {
            result.add(strValue);
            i++;
        }

        return result;
    }

    public List<ProtocolInfo> getVideoProtocolInfoList() {
        return mVideoList;
    }

    public List<ProtocolInfo> getAudioProtocolInfoList() {
        return mAudioList;
    }

    public List<ProtocolInfo> getImageProtocolInfoList() {
        return mImageList;
    }

    public List<ProtocolInfo> getThumbProtocolInfoList() {
        return mThumbList;
    }

    public List<String> getProtectPNList() {
        return mPNList;
    }

    public List<String> getVendorPNList() {
        return mVendorPNList;
    }

    public boolean isRcvBootCompleted() {
        return mRcvBootCompleted;
    }

    public boolean isRcvShutdown() {
        return mRcvShutdown;
    }

    public boolean isRcvMediaEjectAndMounted() {
        return mRcvMediaEjtMnt;
    }

    public boolean isRcvPhoneStateChanged() {
        return mRcvPhoneStateChanged;
    }

    public boolean isRcvWifiStateChanged() {
        return mRcvWifiStateChanged;
    }

    public boolean isCancelStoredTask() {
        return mCancelStoredTask;
    }

    public boolean isConvert() {
        return mConvert;
    }

    public boolean is3dJpegSupported() {
        return m3dJpegSupported;
    }

    public boolean isStreamingTransferSupported() {
        return mStreamingTransferSupported;
    }

    public boolean isDeleteCompletedRecord() {
        return mDeleteCompletedRecord;
    }

    public boolean isSprlDlmvSupported() {
        return mSprlDlmvSupported;
    }

    /**
     * Always in the range 0 to 10.
     */
    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * Always in the range 0 to 180000.
     */
    public long getRetryInterval() {
        return mRetryInterval;
    }

    /**
     * Always in the range 30 to 300, as is getTimeoutStalled.
     */
    public int getTimeoutConnect() {
        return mTimeoutConnect;
    }

    public int getTimeoutStalled() {
        return mTimeoutStalled;
    }

    public List<String> getNiList() {
        return mNiList;
    }

    /**
     * May be null when the key is absent from the file.
     */
    public String getStorageMountPoint() {
        return mStorageMountPoint;
    }

    public String getUseInternalMsPath() {
        return mUseInternalMs;
    }

    /**
     * Always in the range 0 to 100.
     */
    public int getProgressMinDiff() {
        return mProgressMinDiff;
    }

    /**
     * Never negative.
     */
    public int getProgressInterval() {
        return mProgressInterval;
    }
}
