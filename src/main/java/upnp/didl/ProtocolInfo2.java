/*
 * Splits a protocolInfo string into protocol, network, content features and additional info,
 * handing the last two fields to ContentFeatures and DlnaAdditionalInfo. When there are fewer than
 * four parts, the protocol and network become "*" and both sub-objects are built from null,
 * holding no values.
 */
package upnp.didl;

import android.text.TextUtils;

public class ProtocolInfo2
{
	public ProtocolInfo2(String params)
	{
		protocolInfoText = params;
		parseProtocolInfo(params);
	}

	/**
	 * トランスポート層プロトコル。`*`は任意。
	 */
	public String getProtocol()
	{
		return protocol;
	}

	public DlnaAdditionalInfo getAdditionalInfo()
	{
		return additionalInfo;
	}

	/**
	 * ネットワーク情報。`*`は任意。
	 */
	public String getNetwork()
	{
		return network;
	}

	/**
	 * protocolInfoの3番目のフィールドを解析した情報。
	 */
	public ContentFeatures getContentFeatures()
	{
		return contentFeatures;
	}

	public final void parseProtocolInfo(String params)
	{
		// Null or empty input leaves all four fields null, so callers of the getters must allow
		// for null.
		if ( TextUtils.isEmpty(params) )
			return;
		// The limit of 4 keeps any colons inside the last field. For example,
		// "http-get:*:video/mp4:DLNA.ORG_OP=01" gives protocol http-get, network *, the third
		// field video/mp4 and the DLNA pairs.
		String[] values = params.split(":", 4);
		if ( values.length < 4 )
		{
			protocol = "*";
			network = "*";
			contentFeatures = new ContentFeatures(null);
			additionalInfo = new DlnaAdditionalInfo(null);
		}
		else
		{
			protocol = values[0];
			network = values[1];
			contentFeatures = new ContentFeatures(values[2]);
			additionalInfo = new DlnaAdditionalInfo(values[3]);
		}
	}

	@Override
	public String toString()
	{
		return protocolInfoText;
	}

	public DlnaAdditionalInfo additionalInfo;
	public ContentFeatures contentFeatures;
	public String network;
	public String protocol;
	public final String protocolInfoText;
}
