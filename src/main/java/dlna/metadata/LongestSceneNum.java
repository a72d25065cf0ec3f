/*
 * ChapterIndex subtype tagged with the longestSceneNum element name; ChapterIndex stores the
 * index.
 */
package dlna.metadata;

public class LongestSceneNum extends ChapterIndex {

    public static final String ELEMENT_NAME = "longestSceneNum";

    public LongestSceneNum() {}

    public LongestSceneNum(int chapterIndex) {
        super(chapterIndex);
    }
}
