/*
 * Carries the three app-specific parts of a version-12 action log (service info, action and
 * contents) beside whatever ActionLogV12Base holds. Each part's type is a parameter, with contents
 * bound to Contents<?>, so callers plug in their own beans. Each field starts null and is read and
 * written only through its plain getter and setter.
 */
package com.draratro.csx.bda.format.actionlog.v12;

import com.draratro.csx.bda.format.actionlog.Contents;

public class ActionLogV12<SERVICEINFO_CLASS,

                          ACTION_CLASS,
                          CONTENTS_CLASS extends Contents<?>

                          >  extends ActionLogV12Base {

    private SERVICEINFO_CLASS   serviceInfo = null;

    private ACTION_CLASS        action      = null;

    private CONTENTS_CLASS      contents    = null;


    /*****************************************

    Getter/Setter

    *****************************************/
    public SERVICEINFO_CLASS getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(SERVICEINFO_CLASS serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ACTION_CLASS getAction() {
        return action;
    }

    public void setAction(ACTION_CLASS action) {
        this.action = action;
    }

    public CONTENTS_CLASS getContents() {
        return contents;
    }

    public void setContents(CONTENTS_CLASS contents) {
        this.contents = contents;
    }

}
