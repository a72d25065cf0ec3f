/*
 * Helpers for building download file names and for listing and deleting files. buildFileName and
 * makeUniqueName work together: the first joins a truncated title with a compact date, and the
 * second sanitizes that name, adds an index suffix and then a counter until the name is free in
 * the target directory.
 */
package app.download2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils {
    public static final String TAG = "e";
    public final static int MAX_PREFIX_LENGTH = 50;

    // Title truncated to MAX_PREFIX_LENGTH, followed by the date as yyyyMMdd.
    public static String buildFileName(String title, String dateFrom) {
        // The title must not be null, since its length is read straight away.
        String prefix = title;
        if (prefix.length() > MAX_PREFIX_LENGTH) {
            prefix = prefix.substring(0, MAX_PREFIX_LENGTH);
        }
        String outputName = String.format("%s_%s",
                prefix,
                FileUtils.formatIsoDate(dateFrom));
        return outputName;
    }

    /**
     * For filename "My Show_X" and count 3 the base is "My_Show_X_2"; if that exists,
     * "My_Show_X_2_1", "My_Show_X_2_2" and so on are tried until one is missing.
     */
    public static String makeUniqueName(String directory, String filename, int count) {
        filename = sanitizeFileName(filename) + "_" + String.format("%d", count - 1);
        int n = 0;
        String temp = filename;
        while (FileUtils.fileExists(directory, temp)) {
            n++;
            temp = filename + "_" + n;
        }
        return temp;
    }

    public static boolean fileExists(@NonNull String directory, @NonNull String name) {
        File file = new File(directory, name);
        return file.exists();
    }

    public static String formatDate(Date date) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date.getTime());
    }

    /**
     * Returns null for empty input or text that does not match the pattern, so callers must accept
     * null.
     */
    public static String formatIsoDate(String isoDateTime) {
        if (TextUtils.isEmpty(isoDateTime)) {
            return null;
        }
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date date = null;
        try {
            date = df.parse(isoDateTime);
            return FileUtils.formatDate(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static List<String> listFileNames(String path) {
        List<String> files = new ArrayList<>();
        File dir = new File(path);
        File[] children = dir.listFiles();
        // Gives an empty list when the path is not a directory or cannot be listed; only the names
        // of direct children are returned.
        if (dir.isDirectory() && children != null) {
            for (File file : children) {
                files.add(file.getName());
            }
        }
        return files;
    }

    public static boolean deleteRecursively(@Nullable File file) {
        if (file == null) return false;

        // Plain files and entries that cannot be listed are deleted directly.
        if (file.isFile() || file.listFiles() == null) return file.delete();

        for (File child : file.listFiles()) {
            // Stops at the first child that cannot be deleted, leaving the remaining entries and
            // the directory in place.
            if (! deleteRecursively(child)) {
                return false;
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(@NonNull String directory) {
        File file = new File(directory);
        if (! file.exists()) return false;
        return deleteRecursively(file);
    }

    public static boolean deleteChild(@NonNull String path, @NonNull String name) {
        File file = new File(path, name);
        if (! file.exists()) return false;
        return deleteRecursively(file);
    }

    // Replaces characters that are not allowed in file names with underscores.
    public static String sanitizeFileName(String name) {
        // Dots and spaces are replaced as well, so "a.b c" becomes "a_b_c".
        return name.replaceAll("(/|\uff0f|\\?|%|\\*|:|\"|<|>|\\.|\\\\|\\|| )", "_");
    }
}
