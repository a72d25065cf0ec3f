/*
 * Extends the version 1.0 common fields with three typed sections: serviceInfo, action and
 * contents. The caller chooses their classes through type parameters, with the contents type
 * bounded by Contents. All three start null and are plain references with no checks or Restriction
 * annotations, so any combination of them, including none, can be set.
 */
package com.draratro.csx.bda.format.actionlog.v10;

import com.draratro.csx.bda.format.actionlog.Contents;

/**
 * ActionLogのバージョン1.0用テンプレートモデルクラス<br/>
 *
 */
public class ActionLogV10<SERVICEINFO_CLASS, ACTION_CLASS, CONTENTS_CLASS extends Contents<?>> extends ActionLogV10Base {

    /** serviceInfo部 */
    private SERVICEINFO_CLASS serviceInfo = null;

    /** action部 */
    private ACTION_CLASS action = null;

    /** contents部 */
    private CONTENTS_CLASS contents = null;

    /**
     * @return serviceInfo
     */
    public SERVICEINFO_CLASS getServiceInfo() {
        // Returns null until setServiceInfo is called; no default instance is created.
        return serviceInfo;
    }

    /**
     * @param serviceInfo セットする serviceInfo
     */
    public void setServiceInfo(final SERVICEINFO_CLASS serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * @return action
     */
    public ACTION_CLASS getAction() {
        return action;
    }

    /**
     * @param action セットする action
     */
    public void setAction(final ACTION_CLASS action) {
        this.action = action;
    }

    /**
     * @return contents
     */
    public CONTENTS_CLASS getContents() {
        return contents;
    }

    /**
     * @param contents セットする contents
     */
    public void setContents(final CONTENTS_CLASS contents) {
        this.contents = contents;
    }

}
