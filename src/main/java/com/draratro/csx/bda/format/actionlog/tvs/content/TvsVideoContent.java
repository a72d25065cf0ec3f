package com.draratro.csx.bda.format.actionlog.tvs.content;

import com.draratro.csx.bda.format.actionlog.content.VideoContent1015;

/**
 * actionTypeId : 1015<br>
 *
 */
public class TvsVideoContent extends VideoContent1015<Object> {

    /**
     * <u>アプリケーションコードで呼び出してはいけない。</u>
     *
     * {@inheritDoc}
     */
    @Override
    @Deprecated
    public void setInfo(final Object info) {}

}
