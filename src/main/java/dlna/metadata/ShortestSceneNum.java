/*
 * A ChapterIndex under the shortestSceneNum key; its int constructor passes the index on to the
 * parent.
 */
package dlna.metadata;

public class ShortestSceneNum extends ChapterIndex {
    public static final String SHORTEST_SCENE_NUM_KEY = "shortestSceneNum";

    public ShortestSceneNum() {
    }

    public ShortestSceneNum(int index) {
        super(index);
    }
}
