/*
 * Picks collision-free names for downloads and album art in a directory, creates the files through
 * the file factory, and later renames hidden temporary files to their final names. A name is built
 * from a title or key plus an extension taken from the store type, profile id or MIME type. It is
 * then cut so its UTF-8 length, with room for serial suffixes and the temporary marks, stays
 * within 255 bytes. Temporary names take the form "." + name + ".tmp".
 */
package jp.co.prirolix.dlna.dn;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Locale;

import jp.co.prirolix.dlna.ContentItem;
import jp.co.prirolix.dlna.MimeType;
import jp.co.prirolix.dlna.MimeTypeParseException;
import jp.co.prirolix.dlna.dn.api.StoreType;
import jp.co.prirolix.io.FileUtils;
import jp.co.prirolix.util.Log;
import jp.co.prirolix.util.UUIDGenerator;

public class DnFileUtils {
    private static final String TAG = DnFileUtils.class.getSimpleName();

    /**
     * Added to the path for delete and to both paths for rename when isAfsStoreType holds; created
     * paths and the paths stored on DownloadFile stay unprefixed.
     */
    private static final String AFS_SCHEME = "afs://";
    /**
     * Used for every name under the two local store types, whatever the profile id or MIME type
     * say, and for the Dtv temporary names.
     */
    private static final String AFS_FILE_EXT = "pafs";
    private static final int FILENAME_MAX = 255;
    /**
     * Exclusive bound for the numbering loops, so numbered names run from 1 to 99999.
     */
    private static final int SEQ_MAX = 100000;
    static final String[] SUPPORTED_ALBUMART_EXT = {"jpg"};

    private DnFileFactory mFileFactory;

    DnFileUtils(Context context) {
        mFileFactory = new DnFileFactory(context);
    }

    /**
     * parent must name a directory, since File.list returns null otherwise and the length check
     * would then throw. The filter matches the album-art name in final or temporary form, and
     * title goes into it as given, without the escaping createAlbumArtTmpFilename applies to its
     * key.
     */
    public boolean albumArtFileExists(String parent, String title) {
        boolean exists = false;
        File dir = new File(parent);

        if (dir.list(getDnAlbumArtFilter(title)).length != 0) {
            exists = true;
            Log.d(TAG, "albumArt for " + title + " already downloaded.");
        }

        return exists;
    }

    /**
     * Escapes the key and returns the temporary form, with no existence or length check. Example:
     * key "a.b" with a jpg extension gives ".AlbumArt_{a_b}_Small.jpg.tmp"; when no extension is
     * found the name ends in "_Small.tmp".
     */
    public String createAlbumArtTmpFilename(String key, String profileId, String mimeType, Uri uri) {
        String filename = null;

        key = escape4Filename(key);
        String ext = getExtension(profileId, mimeType, uri, StoreType.CLEARTEXT);
        String basename = createAlbumArtBasename(key);

        filename = basename;
        if (ext != null) {
            filename += "." + ext;
        }
        filename = genTmpFilename(filename);

        return filename;
    }

    /**
     * Returns the created file's absolute path, or null when the album-art check in
     * createUniqueFilename refuses the item.
     */
    public String createFile(ContentItem contentItem, int albumArtType, String dir, String title, String profileId, String mimeType, Uri uri, StoreType storeType) {
        return createUniqueFile(contentItem, albumArtType, dir, title, profileId, mimeType, uri, false, storeType);
    }

    /**
     * Creates nothing; the result is a bare name relative to dir that was free only at the moment
     * of the check.
     */
    public String createFilename(ContentItem contentItem, int albumArtType, String dir, String title, String profileId, String mimeType, Uri uri, StoreType storeType) {
        return createUniqueFilename(contentItem, albumArtType, dir, title, profileId, mimeType, uri, false, storeType);
    }

    public String createAfsTmpFile(String dir, String title, Calendar date, StoreType storeType) {
        String filename;
        File dirFile = ensureDirectory(dir);

        try {
            filename = createAfsTmpFilenameForDtv(dir, title, date);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "UTF-8 is not supported.", e);
            throw new IllegalArgumentException();
        }

        File file = new File(dirFile, filename);
        try {
            mFileFactory.createFile(file.getAbsolutePath(), storeType, 0666);
        } catch (IOException e) {
            Log.d(TAG, dir + "/" + filename + " can't create.", e);
            throw new IllegalArgumentException(dir + "/" + filename + " can't create.");
        }

        return file.getAbsolutePath();
    }

    /**
     * Tries up to 99999 time-based UUID names with the pafs extension until neither the name nor
     * its temporary form exists, and returns the temporary form.
     */
    private String createAfsTmpFilename(String dirname) {
        for (int i = 1; i < SEQ_MAX; ++i) {
            String filename = UUIDGenerator.timeUUIDStr() + "." + AFS_FILE_EXT;
            if (isFilenameAvairable(dirname, filename, true)) {
                return genTmpFilename(filename);
            }
        }

        Log.d(TAG, "gen tmp filename failed.");
        throw new IllegalArgumentException("gen tmp filename failed.");
    }

    /**
     * Builds model_title_yyyyMMdd.pafs and shortens the title when the worst-case length passes
     * 255 bytes. It then tries the name unnumbered and with serials 1 to 100000; a name counts as
     * taken when it or its temporary form exists.
     */
    private String createAfsTmpFilenameForDtv(String dirname, String title, Calendar date) throws UnsupportedEncodingException {
        DtvFilename filename = new DtvFilename(Build.MODEL, title, date, AFS_FILE_EXT);

        // Example: model 1 byte, title 300, date 8 and two underscores make a basename of 311
        // bytes. Adding 7 + 5 + 5 gives 328 > 255, so excess is 28 and the title is cut to 227
        // bytes.
        if (filename.getMaxBytes() > FILENAME_MAX) {
            // bytes used by everything except the title
            int excess = filename.getMaxBytes() - filename.getTitle().getBytes("UTF-8").length;
            // trimFilename cuts the title at a UTF-8 character boundary, and setTitle then runs
            // removeExtention, replaceExFonts and escaping over the cut text again before storing
            // it.
            filename.setTitle(trimFilename(filename.getTitle(), FILENAME_MAX - excess));
        }

        if (isFilenameAvairable(dirname, filename.toString(), true)) {
            return filename.getTmpFilename();
        }

        while (filename.incrementSerialNum()) {
            if (isFilenameAvairable(dirname, filename.toString(), true)) {
                return filename.getTmpFilename();
            }
        }

        Log.d(TAG, "gen tmp filename failed.");
        throw new IllegalArgumentException("gen tmp filename failed.");
    }

    /**
     * Like createFile, but the file gets the hidden temporary name, five bytes of the length
     * budget are reserved for the marks, and a name is also taken when its temporary form exists.
     */
    public String createTmpFile(ContentItem contentItem, int albumArtType, String dir, String title, String profileId, String mimeType, Uri uri, StoreType storeType) {
        return createUniqueFile(contentItem, albumArtType, dir, title, profileId, mimeType, uri, true, storeType);
    }

    /**
     * Returns false when the item has no path or its file is gone. A path that enableTmpFilepath
     * leaves unchanged counts as success without any rename. A successful renameTo records the new
     * path on the item.
     */
    public boolean enableTmpFile (DownloadFile file) {
        boolean result = false;
        String filepath = file.getFilepath();

        if (filepath == null || !new File(filepath).exists()) {
            return result;
        }

        filepath = enableTmpFilepath(filepath);

        // check result
        if (filepath.equals(file.getFilepath())) {
            return true;
        }

        // rename file
        if (!FileUtils.isExists(filepath) && renameTo(file, filepath)) {
            return true;
        }

        // try numbered filenames
        String suffix = null;
        String prefix = null;

        int extPos = filepath.lastIndexOf('.');
        // A dot in the directory part or at the start of the name is not treated as an extension
        // separator.
        if (extPos > filepath.lastIndexOf(File.separatorChar) + 1) {
            suffix = filepath.substring(extPos);
            prefix = filepath.substring(0, extPos);
        } else {
            prefix = filepath;
        }

        // Numbers go straight before the extension with no underscore, unlike the "_n" used at
        // creation: a taken "/d/song.mp3" leads to "/d/song1.mp3", "/d/song2.mp3" and so on.
        for (int i = 1; i < SEQ_MAX; i++) {
            StringBuilder s = new StringBuilder(prefix);
            s.append(i);
            if (suffix != null) {
                s.append(suffix);
            }
            
            if (!FileUtils.isExists(s.toString()) &&
                    renameTo(file, s.toString())) {
                return true;
            }
        }

        // failed
        return false;
    }

    /**
     * Only a name ending in ".tmp" whose remainder starts with "." is changed. Example:
     * "/d/.a.pafs.tmp" becomes "/d/a.pafs", while "/d/a.tmp" comes back as given. A changed result
     * is made absolute.
     */
    public String enableTmpFilepath(String filepath) {
        if (filepath.endsWith(".tmp")) {
            // path of the tmpfile without its tmp marks
            Log.d(TAG, "tmpfile: " + filepath);
            String result = filepath.substring(0, filepath.length() - 4);
            File resultFile = new File(result);
            String resultFilename = resultFile.getName();
            
            if (resultFilename.startsWith(".")) {
                resultFile = new File(resultFile.getParent(), resultFile.getName().substring(1));
                Log.d(TAG, "result: " + resultFile.getAbsolutePath());
                return resultFile.getAbsolutePath();
            }
            
            return filepath;
        }

        return filepath;
    }

    
    public static long getAvailableStorageSize(String path) throws FileNotFoundException {
        return FileUtils.getFsStatus(path).getFreeSpace();
    }

    /**
     * The extension is resolved as for cleartext storage with no URI, so only the profile id and
     * MIME type count. A null or empty result means unsupported; otherwise it must equal a listed
     * entry exactly.
     */
    public boolean isSupportedTypeForAlbumArt(String profileId, String mimeType) {
        boolean supported = false;
        String extention = getExtension(profileId, mimeType, null, StoreType.CLEARTEXT);

        if (TextUtils.isEmpty(extention)) {
            return supported;
        }

        for (String ext : SUPPORTED_ALBUMART_EXT) {
            if (ext.equals(extention)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

    /**
     * CPRM and SD_VIDEO files are never deleted, yet the call returns true for them. The path
     * stored on the item is left as it was.
     */
    public boolean deleteFile(DownloadFile file) {
        if (!isDeleteTarget(file.getStoreType())) {
            return true;
        }

        String filepath = file.getFilepath();
        if (isAfsStoreType(file.getStoreType())) {
            filepath = AFS_SCHEME + filepath;
        }

        boolean result = mFileFactory.delete(filepath);
        Log.d(TAG, "delete file: " + file.getFilepath() + ", result:" + result);
        return result;
    }

    /**
     * The item records newFilepath without the prefix, so stored paths stay plain.
     */
    public boolean renameTo(DownloadFile file, String newFilepath) {

        String srcFilepath = file.getFilepath();
        String dstFilepath = newFilepath;

        if (isAfsStoreType(file.getStoreType())) {
            // Add scheme
            srcFilepath = AFS_SCHEME + srcFilepath;
            dstFilepath = AFS_SCHEME + dstFilepath;
        }

        boolean result = mFileFactory.renameTo(srcFilepath, dstFilepath);
        Log.d(TAG, "rename " + file.getFilepath() + " to " + newFilepath + ", result:" + result);
        // The new path is recorded on the item only when the factory reports success.
        if (result) {
            file.setFilepath(newFilepath);
        }
        return result;
    }
    
    /**
     * These are the same two types that getExtension maps to pafs.
     */
    public static boolean isAfsStoreType(StoreType storeType) {
        boolean result = false;

        switch (storeType) {
        case LOCAL_ENCRYPT:
        case LOCAL_CLEARTEXT:
            result = true;
            break;
        default:
            // do nothing
        }

        return result;
    }

    private boolean isDeleteTarget(StoreType storeType) {
        return !( storeType == StoreType.CPRM || storeType == StoreType.SD_VIDEO );
    }

    /**
     * A missing dir throws before any name is chosen. A null name returns null with nothing
     * created, and an IOException from the factory becomes IllegalArgumentException.
     */
    private String createUniqueFile(ContentItem contentItem, int albumArtType, String dir, String title, String profileId, String mimeType, Uri uri, boolean tmp, StoreType storeType) {
        File dirFile = ensureDirectory(dir);
        String filename = createUniqueFilename(contentItem, albumArtType, dir, title, profileId, mimeType, uri, tmp, storeType);
        String filepath = null;

        if (filename != null) {
            File file = new File(dirFile, filename);
            try {
                mFileFactory.createFile(file.getAbsolutePath(), storeType, 0666);
            } catch (IOException e) {
                Log.d(TAG, dir + "/" + filename + " can't create.");
                throw new IllegalArgumentException(dir + "/" + filename + " can't create.");
            }
            filepath = file.getAbsolutePath();
        }

        return filepath;
    }

    /**
     * The title loses a known extension before escaping, because escaping turns dots into
     * underscores and the extension could no longer be found. When getUpnpClassTypes returns 4 and
     * albumArtType is 1 or 2, only a jpg extension is accepted and any other gives null. The
     * extension is then dropped, so the name has none.
     */
    private String createUniqueFilename(ContentItem contentItem, int albumArtType, String dir, String title, String profileId, String mimeType, Uri uri, boolean tmp, StoreType storeType) {
        String filename = null;
        String basename = escape4Filename(removeExtention(title));
        String ext = getExtension(profileId, mimeType, uri, storeType);


        if (contentItem.getUpnpClassTypes() == 4
                && (albumArtType == 1 || albumArtType == 2)
                ) {
            if (ext == null || !ext.equals("jpg")) {
                return null;
            }
            ext = null;
        }

        try {
            filename = createUniqueFilename(dir, basename, ext, tmp);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "UTF-8 is not supported.", e);
            throw new IllegalArgumentException();
        }

        return filename;
    }

    /**
     * suffixLen counts the UTF-8 bytes of ".ext", plus five for the temporary marks when tmp is
     * set. Example: tmp with mp3 gives 4 + 5 = 9, so a 250-byte basename is cut to 246. If that
     * name is taken, six more bytes are reserved for "_99999", giving 15, and the basename becomes
     * 240 bytes for tries "..._1.mp3" onward.
     */
    private String createUniqueFilename(String dir, String basename, String ext, boolean tmp) throws UnsupportedEncodingException {
        String filename = null;
        String suffix = null;
        int suffixLen = 0;
        
        if (ext != null) {
            filename = basename + "." + ext;
            suffix = "." + ext;
            suffixLen = suffix.getBytes("UTF-8").length;
        } else {
            filename = basename;
        }
        
        if (tmp) {
            suffixLen += "..tmp".getBytes("UTF-8").length;
        }

        // Measured once from the untrimmed basename; the second trim below also starts from the
        // untrimmed basename, not from the first cut.
        int basenameLen = basename.getBytes("UTF-8").length;
        if (basenameLen + suffixLen > FILENAME_MAX) {
            Log.d(TAG, "basename: " + filename + "(" + basenameLen + " bytes, suffix: " + suffixLen + " bytes)");
            filename = trimFilename(basename, FILENAME_MAX - suffixLen);
            if (ext != null) {
                filename = filename + "." + ext;
            }
        }

        if (isFilenameAvairable(dir, filename, tmp)) {
            return tmp ? genTmpFilename(filename) : filename;
        }

        suffix = "_99999";
        suffixLen += suffix.getBytes("UTF-8").length;
        
        if (basenameLen + suffixLen > FILENAME_MAX) {
            basename = trimFilename(basename, FILENAME_MAX - suffixLen);
        }

        for (int i = 1; i < SEQ_MAX; ++i) {
            filename = basename + "_" + i;
            if (ext != null) {
                filename = filename + "." + ext;
            }

            if (isFilenameAvairable(dir, filename, tmp)) {
                return tmp ? genTmpFilename(filename) : filename;
            }
        }

        Log.d(TAG, "gen tmp filename failed.");
        throw new IllegalArgumentException("gen tmp filename failed.");
    }
    
    /**
     * Cuts the UTF-8 bytes to fnLen, then walks back to a lead byte whose whole sequence fits, so
     * no character is split. Example: "aé" is 61 C3 A9; with fnLen 2, C3 starts a two-byte
     * sequence ending at 3 > 2, so the scan moves on to 61 and the result is "a". fnLen must not
     * exceed the byte length, or ByteBuffer.wrap throws; every caller trims only longer text.
     */
    private String trimFilename (String filename, int fnLen) throws UnsupportedEncodingException {
        
        byte[] byteString;
        try {
            byteString = filename.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw e;
        }
        
        Log.d(TAG, "title: " + filename + "(" + byteString.length + " bytes)");
        
        final ByteBuffer bb = ByteBuffer.wrap(byteString, 0, fnLen);
            
        for (int i = bb.limit() - 1; i >= 0; --i) {
            short b = (short) ((short)bb.get(i) & 0xFF);
            if ((b & 0xC0) != 0x80) {
                final int charLen = getNumOfCharForUtf8 (b);
                Log.d(TAG, "pos: " + i + ", value: " + String.format("%02X", b) + ", num: " + charLen + ", limit: " + bb.limit());
                // Position just past the last byte of the character
                int limitPos = i + charLen;
                if (limitPos <= bb.limit()) {
                    Log.d(TAG, "Set new limit: " + limitPos);
                    bb.limit(limitPos);
                    break;
                }
            }
            
        }
        
        byte[] newByteString = new byte[bb.limit()];
        bb.get(newByteString);
        
        String buf = new String(newByteString);
        Log.d(TAG, "title(candidate): " + buf);
        
        return buf;
    }
    
    /**
     * Maps a lead byte to its sequence length, e.g. E3 gives 3. Lead bytes C0, C1, FE and FF
     * throw, and continuation bytes never reach here from trimFilename.
     */
    private int getNumOfCharForUtf8(short b) {
        int num;
        if (b < 0x80) {
            num = 1;
        } else if (b < 0xC2) { // Illegal first byte.
            throw new IllegalArgumentException(String.format("%02X", b));
        } else if (b < 0xE0) {
            num = 2;
        } else if (b < 0xF0) {
            num = 3;
        } else if (b < 0xF8) {
            num = 4;
        } else if (b < 0xFC) {
            num = 5;
        } else if (b < 0xFE) {
            num = 6;
        } else {
            throw new IllegalArgumentException(String.format("%02X", b));
        }
        
        return num;
    }

    final String genTmpFilename (String filename) {
        StringBuilder tmpFilename = new StringBuilder(".");
        tmpFilename.append(filename).append(".tmp");
        return tmpFilename.toString();
    }

    private File ensureDirectory(String dir) {
        File dirFile = new File(dir);

        if (!dirFile.exists()) {
            throw new IllegalArgumentException(dir + " is not exist.");
        }
        return dirFile;
    }

    /**
     * Drops the text after the last dot only when ExtensionMap knows it. Example: "song.mp3" gives
     * "song" if mp3 is listed, while "v1.2" stays whole unless "2" is listed.
     */
    static String removeExtention(String title) {
        int period = title.lastIndexOf('.');

        if (period != -1) {
            String ext = title.substring(period + 1, title.length());
            if (ExtensionMap.getInstance().hasExtension(ext)) {
                title = title.substring(0, period);
            }
        }
        
        return title;
    }

    /**
     * Each run of backslash, slash, colon, asterisk, question mark, angle brackets, bar, dot or
     * double quote becomes one underscore, e.g. "a..b/c" gives "a_b_c".
     */
    static String escape4Filename(String title) {
        return title.replaceAll("[\\\\/:*?<>|\\.\"]+", "_");
    }

    static String removeWhiteSpace(String model) {
        return model.replaceAll("[\n\t\r \u3000]", "");
    }

    /**
     * Substitutes each UTF-16 char that has an ExFontMap display name and keeps the rest, so the
     * result can be longer than the input.
     */
    static String replaceExFonts(String title) {
        StringBuilder sb = new StringBuilder();
        int len = title.length();
        for (int i = 0; i < len; ++i) {
            char ch = title.charAt(i);
            String newCh = ExFontMap.getInstance().getDisplayName(ch);
            if (newCh != null) {
                Log.d(TAG, "replace: " + String.format("%02X", (int) ch) + " -> " + newCh );
                sb.append(newCh);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private FilenameFilter getDnAlbumArtFilter(final String key) {
        final String basename = createAlbumArtBasename(key);
        return new FilenameFilter() {
            @Override
            public boolean accept(File parent, String name) {
                for (String ext : SUPPORTED_ALBUMART_EXT) {
                    String filename = basename + "." + ext;
                    for (String target: new String[] { filename, genTmpFilename(filename) }) {
                        if (target.equals(name)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
    }
    
    private String createAlbumArtBasename(String key) {
        StringBuilder basename = new StringBuilder();
        basename.append("AlbumArt_").append("{").append(key).append("}").append("_Small");
        return basename.toString();
    }
    
    /**
     * The local store types always give pafs. Otherwise the profile id is looked up first, then
     * the MIME base type, lowercased with Locale.ENGLISH so the device locale does not change the
     * case mapping. An unparsable MIME type is logged and skipped, and when neither lookup finds
     * an extension the result is null.
     */
    private String getExtension(String profileId, String mimeType, Uri uri, StoreType storeType) {
    	String extension = null;
        switch (storeType) {
        case LOCAL_ENCRYPT:
        case LOCAL_CLEARTEXT:
            extension = AFS_FILE_EXT;
            break;
        default:
            if (profileId != null) {
                extension = ExtensionMap.getInstance().getExtensionFromProfileId(profileId);
                if (extension != null) {
                    break;
                }
            }
            if (mimeType != null) {
                try {
                    MimeType mime = new MimeType(mimeType);
                    extension = ExtensionMap.getInstance().getExtensionFromMimeType(mime.getBaseType().toLowerCase(Locale.ENGLISH));
                } catch (MimeTypeParseException e) {
                    Log.d(TAG, "mimeType format is invalid.", e);
                }
                if (extension != null) {
                    break;
                }
            }
            if (uri != null) {
                String uriStr = uri.toString();
                int dotPosition = uriStr.lastIndexOf('.');
                if (dotPosition >= 0) {
                    uriStr.substring(dotPosition + 1);
                }
            }
            // the extension found in the URI is not used
            extension = null;
        }
        return extension;
    }
    
    /**
     * Free means the name is absent from dir and, when checkTmp is set, its hidden temporary form
     * is absent too; with checkTmp false an existing ".name.tmp" is ignored.
     */
    private boolean isFilenameAvairable(String dir, String name, boolean checkTmp) {
        File f = new File(dir, name);
        File tmpF = new File(dir, genTmpFilename(name));

        if (!f.exists() && (!checkTmp || !tmpF.exists())) {
            return true;
        }

        return false;
    }
}
