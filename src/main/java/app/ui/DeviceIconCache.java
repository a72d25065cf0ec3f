/*
 * Caches device icons in two layers: an in-memory WeakHashMap keyed by device uuid, and PNG files
 * in the app cache directory named from the uuid. getDeviceIcon looks in memory, then on disk, and
 * otherwise starts an asynchronous download while returning the default icon at once. A finished
 * download fills both layers through loadIconAsync and writeIconFile. fetchIconUrl can swap a
 * record's icon info for a 120-pixel PNG entry before a download. Lookups and file operations need
 * a uuid with the "uuid:" prefix, as checked by extractFileName.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draratro.tvsideview.TvSideView;
import com.draratro.tvsideview.common.devicerecord.DeviceDbAccessor;
import com.draratro.tvsideview.common.devicerecord.DeviceIcon;
import com.draratro.tvsideview.common.devicerecord.DeviceRecord;
import com.draratro.tvsideview.common.devicerecord.DeviceRecordUtils;
import com.draratro.tvsideview.common.devicerecord.DeviceType;
import com.draratro.tvsideview.phone.R;
import com.draratro.tvsideview.util.BitmapUtils;


import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.WeakHashMap;

public class DeviceIconCache {

    public static final String TAG = "b";
    public static final String PNG_EXTENSION = ".png";
    public static final String UUID_PREFIX = "uuid:";
    public static final int ICON_SIZE = 120;
    public static final String PNG_MIME_TYPE = "image/png";
    /**
     * Weak keys let an entry disappear once its uuid string is no longer strongly referenced
     * elsewhere, so the disk copy is the lasting layer.
     */
    public static WeakHashMap<String, Drawable> cache = new WeakHashMap<String, Drawable>();

    public static WeakHashMap getCache() {
        return cache;
    }

    public static void cacheIcon(Context context, String uuid, Drawable drawable) {
        writeIconFile(context, uuid, drawable);
    }

    public static void clearCache() {
        cache.clear();
    }

    /**
     * Null downloads are neither cached nor reported. A loaded drawable is stored in memory and on
     * disk before the callback, if any, receives it fully opaque.
     */
    public static void loadIconAsync(final Context context, final String uuid, String url, final BitmapUtils.DrawableCallback callback) {
        BitmapUtils.loadDrawableAsync(url,
                new BitmapUtils.DrawableCallback() {
                    @Override
                    public void onDrawableLoaded(Drawable drawable) {
                        if (drawable != null) {
                            getCache().put(uuid, drawable);
                            cacheIcon(context, uuid, drawable);
                            if (callback != null) {
                                drawable.mutate().setAlpha(255);
                                callback.onDrawableLoaded(drawable);
                            }
                        }
                    }
                });
    }

    public static Drawable getDefaultIcon(final Context context) {
        return context.getResources().getDrawable(R.drawable.icon_default_device);
    }

    public static Drawable getDeviceIcon(final Context context, DeviceRecord deviceRecord, BitmapUtils.DrawableCallback callback) {
        String uuid;
        if (deviceRecord == null) {
            return getDefaultIcon(context);
        }

        uuid = deviceRecord.getUuid();
        Drawable drawable = cache.get(uuid);
        if (drawable != null) {
            // mutate keeps the alpha change from reaching other drawables that share the same
            // state; 255 makes the icon fully opaque.
            drawable.mutate().setAlpha(255);
            return drawable;
        }

        // A uuid without the prefix, or with an unusable name, cannot be cached, so the default
        // icon is returned and nothing is downloaded.
        if (extractFileName(uuid) == null) {
            return getDefaultIcon(context);
        }

        String iconPath = getCacheDirPath(context) + "/" + extractFileName(uuid);
        File iconFile = new File(iconPath);
        if (iconFile.exists()) {
            drawable = Drawable.createFromPath(iconPath);
            if (drawable != null) {
                cache.put(uuid, drawable);
                drawable.mutate().setAlpha(255);
                return drawable;
            }
        }

        // With no icon URL stored, tries to pick one from the record's icon list before
        // downloading.
        if ("".equals(deviceRecord.getIconInfo().getUrl())) {
            fetchIconUrl(context, deviceRecord);
        }

        loadIconAsync(context, uuid, deviceRecord.getIconInfo().getUrl(), callback);
        // The caller shows the default icon until the callback delivers the downloaded one.
        return getDefaultIcon(context);
    }

    // The cache file name is whatever follows the "uuid:" prefix, with a .png extension
    public static String extractFileName(String uuid) {
        // Example: "uuid:abc" splits into ["", "abc.png"] and returns "abc.png"; "abc" gives one
        // element and returns null.
        String[] name = (uuid + PNG_EXTENSION).split(UUID_PREFIX);
        if (name.length <= 1) {
            return null;
        }
        String fileName = name[1];
        // Names that contain a path separator or equal "." or ".." are refused, so the file stays
        // inside the cache directory.
        if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0
                || ".".equals(fileName) || "..".equals(fileName)) {
            return null;
        }
        return fileName;
    }

    public static void fetchIconUrl(Context context, DeviceRecord deviceRecord) {
        if (deviceRecord == null) {
            return;
        }
        String iconUrl = deviceRecord.getIconInfo().getUrl();

        List<DeviceIcon> iconList = DeviceRecordUtils.getIconList(deviceRecord);
        if (iconList != null) {
            for (DeviceIcon deviceIcon : iconList) {
                // Takes the first 120-pixel PNG icon whose URL differs from the current one. The
                // record is stored back asynchronously only if the device is registered. Nothing
                // changes when no icon matches.
                if (ICON_SIZE == deviceIcon.getWidth() && PNG_MIME_TYPE.equals(deviceIcon.getMimeType()) && !iconUrl.equals(deviceIcon.getUrl())) {
                    deviceRecord.setIconInfo(deviceIcon);
                    if (((TvSideView) context.getApplicationContext()).getDeviceRecordManager().isRegistered(deviceRecord.getUuid())) {
                        DeviceDbAccessor.getInstance().updateAsync(deviceRecord);
                    }
                    return;
                }
            }
        }
    }

    public static void refreshNasneIcon(Context context, String deviceId) {
        if (context != null && deviceId != null) {
            DeviceRecord deviceRecord = app.devices.DeviceRecordUtils.findRecordByUuid(context, deviceId);

            if (deviceRecord != null && deviceRecord.getDeviceType() == DeviceType.NASNE) {
                fetchIconUrl(context, deviceRecord);
                // The empty callback means the refresh only updates the memory and disk caches.
                loadIconAsync(context, deviceId, deviceRecord.getIconInfo().getUrl(),
                        new BitmapUtils.DrawableCallback() {

                            @Override
                            public void onDrawableLoaded(Drawable drawable) {
                            }
                        }
                );
            }
        }
    }

    public static String getCacheDirPath(final Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Drops the memory entry and the PNG file. A uuid without a usable file name is ignored
     * entirely.
     */
    public static void deleteIconFile(final Context context, final String uuid) {
        if (extractFileName(uuid) != null) {
            cache.remove(uuid);
            File iconFile = new File(getCacheDirPath(context), extractFileName(uuid));
            if (iconFile.exists()) {
                iconFile.delete();
            }
        }
    }

    public static void writeIconFile(final Context context, final String uuid, final Drawable drawable) {
        if (extractFileName(uuid) != null) {
            File file = new File(getCacheDirPath(context), extractFileName(uuid));
            // An existing file that cannot be deleted leaves the old icon in place.
            if (file.exists() && !file.delete()) {
                return;
            }
            try {
                file.createNewFile();
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file), 8192);
                DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
                try {
                    // drawable must be a BitmapDrawable, otherwise the cast throws. The bitmap is
                    // encoded as PNG at quality 100 in memory, then written through an 8 KB
                    // buffer. IOExceptions are swallowed, so a failed write only means there is no
                    // disk copy.
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    dataOutputStream.write(byteArrayOutputStream.toByteArray());
                    dataOutputStream.flush();
                } finally {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) { }
                }
            } catch (IOException e) { }
        }
    }
}
