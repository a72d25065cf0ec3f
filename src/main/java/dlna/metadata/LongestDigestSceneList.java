/*
 * SceneList subtype whose only addition is the longestDigestSceneList element name; the list
 * string is handed to SceneList.
 */
package dlna.metadata;

/**
 * 最長ダイジェストのシーンリストを表すクラスです。
 */
public class LongestDigestSceneList extends SceneList {
    public static final String ELEMENT_NAME = "longestDigestSceneList";

    public LongestDigestSceneList() {}
    public LongestDigestSceneList(String numberList) {
        super(numberList);
    }
}
