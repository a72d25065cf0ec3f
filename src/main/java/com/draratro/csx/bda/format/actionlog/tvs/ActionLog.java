package com.draratro.csx.bda.format.actionlog.tvs;

import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.tv.TvServiceInfo;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;

/**
 * <p>TV 用の ActionLog のデータ型</p>
 * <p>ActionLog V1.2 のデータ型を継承したもの。serviceInfo には TvServiceInfo を用いる。</p>
 * @param <ACTION_CLASS> アクション系データ( Actionオブジェクト )
 * @param <CONTENT_CLASS> コンテンツデータ( Contents の要素 )
 *
 */
public class ActionLog<ACTION_CLASS, CONTENT_CLASS extends Content<?>> extends ActionLogV12<TvServiceInfo, ACTION_CLASS, Contents<CONTENT_CLASS>> {
}
