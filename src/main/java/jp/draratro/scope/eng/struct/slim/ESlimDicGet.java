package jp.draratro.scope.eng.struct.slim;

import java.util.ArrayList;

/**
 * <p>クラス名：slim辞書効率検索結果</p>
 * <p>説明　　：slim辞書の全解検索の検索結果情報を保持する。</p>
 */
public final class ESlimDicGet extends ArrayList<ESlimDicEntry> {
	/** シリアルバージョンID */
    private static final long serialVersionUID = 1L;
}
