/*
 * Content class for recorded information; it inherits everything from RecordedParamBase and
 * overrides only the reservation type getter.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.tv.content.IRecordedParam;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.RecordedParamBase;

/**
 * <p>
 * The content class for recorded information.</p>
 */
public class RecordedParam extends RecordedParamBase {

	@Override
	@Restriction(mandatory = true)
	public IRecordedParam.ReservationType getReservationType() {
		return super.getReservationType();
	}
}
