/*
 * ChapterIndex subtype marked with the normalSceneNum element name; ChapterIndex keeps the index.
 */
package dlna.metadata;

public class NormalSceneNum  extends ChapterIndex {

    public static final String ELEMENT_NAME = "normalSceneNum";

    public NormalSceneNum() {}

    public NormalSceneNum(int chapterIndex) {
        super(chapterIndex);
    }
}
