/*
 * A fixed genre table whose rows hold an id, a name and a parent id, which is null for the three
 * big genres. Big ids have three characters and each small id begins with its parent's id, which
 * is why a big id can be cut from a small id's first three characters. Both maps are built from
 * rows on first use and then reused, so later edits to rows do not reach them.
 */
package app.genre;

import java.util.HashMap;
import java.util.Map;

public class GenreTable {
    public static Map<String, String> idToName;
    public static Map<String, String> nameToId;

    public static String[][] rows = new String[][] {
        { "0x0", "スポーツ", null },
        { "0x1", "洋画", null },
        { "0x2", "邦画", null },
        { "0x00", "テニス", "0x0" },
        { "0x01", "バスケットボール", "0x0" },
        { "0x02", "ラグビー", "0x0" },
        { "0x03", "アメリカンフットボール", "0x0" },
        { "0x04", "ボクシング", "0x0" },
        { "0x05", "プロレス", "0x0" },
        { "0x0f", "その他", "0x0" },
        { "0x10", "アクション", "0x1" },
        { "0x11", "SF／ファンタジー", "0x1" },
        { "0x12", "コメディー", "0x1" },
        { "0x13", "サスペンス／ミステリー", "0x1" },
        { "0x14", "恋愛／ロマンス", "0x1" },
        { "0x15", "ホラー／スリラー", "0x1" },
        { "0x16", "ウエスタン", "0x1" },
        { "0x17", "ドラマ／社会派ドラマ", "0x1" },
        { "0x18", "アニメーション", "0x1" },
        { "0x19", "ドキュメンタリー", "0x1" },
        { "0x1a", "アドベンチャー／冒険", "0x1" },
        { "0x1b", "ミュージカル／音楽映画", "0x1" },
        { "0x1c", "ホームドラマ", "0x1" },
        { "0x1f", "その他", "0x1" },
        { "0x20", "アクション", "0x2" },
        { "0x21", "SF／ファンタジー", "0x2" },
        { "0x22", "お笑い／コメディー", "0x2" },
        { "0x23", "サスペンス／ミステリー", "0x2" },
        { "0x24", "恋愛／ロマンス", "0x2" },
        { "0x25", "ホラー／スリラー", "0x2" },
        { "0x26", "青春／学園／アイドル", "0x2" },
        { "0x27", "任侠／時代劇", "0x2" },
        { "0x28", "アニメーション", "0x2" },
        { "0x29", "ドキュメンタリー", "0x2" },
        { "0x2a", "アドベンチャー／冒険", "0x2" },
        { "0x2b", "ミュージカル／音楽映画", "0x2" },
        { "0x2c", "ホームドラマ", "0x2" },
        { "0x2f", "その他", "0x2" },
    };

    /**
     * Names repeat across big genres, so each name maps to the id of its first row: "アクション" gives
     * "0x10" and "その他" gives "0x0f", never the later ids. An unknown name returns null.
     */
    public static String idOfName(String name) {
        if (nameToId == null) {
            nameToId = new HashMap<>();
            for (String[] row : rows) {
                String id = row[0];
                String name2 = row[1];
                // the first id listed for a name wins
                if (!nameToId.containsKey(name2)) {
                    nameToId.put(name2, id);
                }
            }
        }
        return nameToId.get(name);
    }

    /**
     * Ids are unique, so every row keeps its own entry; an unknown id returns null.
     */
    public static String nameOfId(String id) {
        if (idToName == null) {
            idToName = new HashMap<>();
            for (String[] row : rows) {
                String id2 = row[0];
                String name = row[1];
                idToName.put(id2, name);
            }
        }
        return idToName.get(id);
    }
}
