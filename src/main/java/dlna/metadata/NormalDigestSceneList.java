/*
 * SceneList subtype adding only the normalDigestSceneList element name; SceneList stores the
 * number list.
 */
package dlna.metadata;

/**
 * Digestのシーンリストを表すクラスです。
 */
public class NormalDigestSceneList extends SceneList {

    public static final String ELEMENT_NAME = "normalDigestSceneList";

    public NormalDigestSceneList() {

    }

    public NormalDigestSceneList(String numberList) {
        super(numberList);
    }
}
