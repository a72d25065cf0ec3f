/*
 * Parses a scene list string into an array of SceneEntry objects. The string is split on
 * underscores into entries. Each entry is then split on colons into three integers: scene id,
 * start offset and end offset. Entries that fail to parse are dropped silently, so the array can
 * be shorter than the number of tokens, and after a parse it is never null.
 */
package dlna.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

public class SceneList {
    public static final int DEFAULT_LIMIT = 45000;
    public static final String SEPARATOR = "_";
    public SceneEntry[] scenes = null;

    public static class SceneEntry {
        public static final int DEFAULT_LIMIT = 45000;
        public static final String DELIMITER = ":";
        public int sceneId = 0;
        public int startOffset = 0;
        public int endOffset = 0;

        public SceneEntry() {
        }

        public SceneEntry(int sceneId, int startOffset, int endOffset) {
            setValues(sceneId, startOffset, endOffset);
        }

        /**
         * Ignores the result of parse, so a malformed entry leaves all three values at zero.
         */
        public SceneEntry(String entry) {
            parse(entry);
        }

        public int getStartOffset() {
            return this.startOffset;
        }

        public int getEndOffset() {
            return this.endOffset;
        }

        public int getSceneId() {
            return this.sceneId;
        }

        public void setValues(int sceneId, int startOffset, int endOffset) {
            this.sceneId = sceneId;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        /**
         * Reads three ints in order and returns false at the first missing or non-numeric one,
         * leaving the fields unchanged; text after the third int is ignored. Example: 3:1200:4500
         * gives scene 3, start 1200 and end 4500, while 3:1200 returns false.
         */
        public boolean parse(String entry) {
            Scanner scanner = new Scanner(entry);
            scanner.useDelimiter(DELIMITER);
            if (!scanner.hasNextInt()) {
                scanner.close();
                return false;
            }
            int sceneId = scanner.nextInt();
            if (!scanner.hasNextInt()) {
                scanner.close();
                return false;
            }
            int startOffset = scanner.nextInt();
            if (!scanner.hasNextInt()) {
                scanner.close();
                return false;
            }
            setValues(sceneId, startOffset, scanner.nextInt());
            scanner.close();
            return true;
        }
    }

    public SceneList() {
    }

    public SceneList(String sceneList) {
        parse(sceneList);
    }

    public SceneEntry[] getScenes() {
        return this.scenes;
    }

    /**
     * Example: 1:0:100_bad_2:100:250 yields two entries, because the middle token fails.
     * StringTokenizer skips empty tokens, so a doubled underscore adds nothing. Each call replaces
     * scenes with a new array.
     */
    public void parse(String sceneList) {
        List<SceneEntry> arrayList = new ArrayList<>();
        StringTokenizer stringTokenizer = new StringTokenizer(sceneList, SEPARATOR);
        while (stringTokenizer.hasMoreTokens()) {
            SceneEntry sceneEntry = new SceneEntry();
            if (sceneEntry.parse(stringTokenizer.nextToken())) {
                arrayList.add(sceneEntry);
            }
        }
        this.scenes = arrayList.toArray(new SceneEntry[arrayList.size()]);
    }
}
