/*
 * Keeps named OAuth settings in release and developer maps that a subclass fills in build(). get()
 * runs build() once, on the first lookup, and then reads whichever map the developer-mode flag
 * selects.
 */
package com.draratro.sns;

import com.draratro.oauth.Oauth.OauthSettingParams;

import java.util.HashMap;

public abstract class AppProfiles {
	
	protected HashMap<String, OauthSettingParams> release;
	
	protected HashMap<String, OauthSettingParams> developer;
	
	private boolean built = false;
	
	private boolean b_developerMode = false;
	
	public AppProfiles() {
		release = new HashMap<String, OauthSettingParams>();
		developer = new HashMap<String, OauthSettingParams>();
	}
	
	abstract protected void build();
	
	public AppProfiles useDeveloperMode()
	{
		b_developerMode = true;
		return this;
	}
	
	public OauthSettingParams get(String key)
	{
		if(!built)
		{
			build();
			built = true;
		}
		
		HashMap<String, OauthSettingParams> map;
		// The flag is read on every call, so useDeveloperMode() takes effect whether it is called
		// before or after the first lookup. An unknown key yields null.
		if(b_developerMode)
		{
			map = developer;
		}else{
			map = release;
		}
		if(map.get(key)==null)
		{
		}
		return map.get(key);
	}

}
