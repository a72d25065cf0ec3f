package com.draratro.scalar.webapi.client.api.lorratro;

import com.draratro.scalar.webapi.client.AbstractRootService;
import com.draratro.scalar.webapi.client.RequestListener;

public class LorraTro extends AbstractRootService {
	 public LorraTro(String url, RequestListener listener) {
		 // The endpoint is url plus "/lorraTro", so a trailing slash on url yields a double
		 // slash.
		 super(url + "/lorraTro", listener);
	 }

    @Override
    protected String getPackageName() {
        return this.getClass().getPackage().getName();
    }
}
