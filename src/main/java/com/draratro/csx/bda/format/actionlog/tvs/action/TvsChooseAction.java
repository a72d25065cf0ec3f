/*
 * Reuses the TV choose action unchanged under the TVS action package.
 */
package com.draratro.csx.bda.format.actionlog.tvs.action;

import com.draratro.csx.bda.format.actionlog.tv.action.TvChooseAction;

public class TvsChooseAction extends TvChooseAction {
}
