package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.tvs.content.TvsSettingContentInfo;

/**
 * <p>
 * The content class for settings.</p>
 */
public class Setting extends TvsSettingContentInfo {
}
