package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.tv.action.TvDetailedPlacement;

/**
 * <pre>
 * TV SA Actionログのtvs:impress属性内で必要となるクラスです。
 * {@link TvDetailedPlacement}クラスを継承しています。
 * </pre>
 */
public class TvsImpressAction extends com.draratro.csx.bda.format.actionlog.tv.action.TvDetailedPlacement {

}
