/*
 * Records whether a work is available on a named device, linked to the work both by object and by
 * id.
 */
package com.draratro.csx.meta.entity.video;

import com.draratro.csx.meta.Identifier;

public class WorkDevice extends Identifier {

    private static final long serialVersionUID = 6907478779328912706L;

    public String name; // デバイス名

    public Boolean available; // 利用可否

    public String workId;

    public Work work;
}
