/*
 * Content class for recommended information; it inherits everything from RecommendedParamBase and
 * overrides only the category type getter.
 */
package com.draratro.csx.enclave.client.util.actionlog.tvsideview.content;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.tv.content.IRecommendedParam;
import com.draratro.csx.enclave.client.util.actionlog.tv.content.RecommendedParamBase;

/**
 * <p>
 * The content class for recommended information.</p>
 */
public class RecommendedParam extends RecommendedParamBase {

	@Override
	@Restriction(mandatory = true)
	public IRecommendedParam.CategoryType getCategoryType() {
		return super.getCategoryType();
	}
}
