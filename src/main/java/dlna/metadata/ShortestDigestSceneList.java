/*
 * A SceneList under the shortestDigestSceneList key; its string constructor parses with the
 * inherited underscore-and-colon format.
 */
package dlna.metadata;

public class ShortestDigestSceneList extends SceneList {
    public static final String SHORTEST_DIGEST_SCENE_LIST_KEY = "shortestDigestSceneList";

    public ShortestDigestSceneList() {
    }

    public ShortestDigestSceneList(String sceneList) {
        super(sceneList);
    }
}
