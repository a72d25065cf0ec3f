/*
 * Splits a semicolon-separated list of key=value pairs, the third protocolInfo field passed in by
 * ProtocolInfo2, into named fields and a map. The DTCP host, DTCP port, DTCP RA port and content
 * format get their own fields, and every other pair goes into the params map. Parsing runs once,
 * from the constructor.
 */
package upnp.didl;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ContentFeatures
{
	public ContentFeatures(String params)
	{
		featuresText = params;
		// featuresText keeps the raw string even when it is null or empty; in that case nothing is
		// parsed and params stays null, so getParam returns null.
		parseFeatures(params);
	}

	/**
	 * @return DTCP-IPで接続を確立する先のIPアドレスやホスト名
	 */
	public String getDtcp1Host()
	{
		return dtcp1Host;
	}

	/**
	 * @return DTCP-IPの接続を確立する時のポート番号
	 */
	public String getDtcp1Port()
	{
		return dtcp1Port;
	}

	/**
	 * @return DTCP1RAPORTの値
	 */
	public String getDtcp1RaPort()
	{
		return dtcp1RaPort;
	}

	/**
	 * @return Content Format
	 */
	public String getContentFormat()
	{
		return contentFormat;
	}

	/**
	 * 上記以外のパラメータの値を返す。
	 */
	public String getParam(String key)
	{
		return params != null ? params.get(key) : null;
	}

	public String getFeaturesText()
	{
		return featuresText;
	}

	public final void parseFeatures(String params)
	{
		if ( !TextUtils.isEmpty(params) )
		{
			this.params = new HashMap<>();
			// The -1 limit keeps empty pieces, and those have no '=' so they are skipped below;
			// "a=1;;b=2" yields two pairs.
			String[] array = params.split(";",-1);
			for ( int i = 0; i < array.length; i++ )
			{
				// Only param[1] is used as the value, so "k=a=b" gives key k and value a, and
				// whatever follows the second '=' is dropped.
				String[] param = array[i].split("=",-1);
				if ( param == null || param.length < 2 )
					continue;

				// Keys are compared case-insensitively with an English locale. The null checks
				// keep the first occurrence of each known key, and a repeated known key falls
				// through to the params map under its original spelling.
				if ( dtcp1Host == null && "DTCP1HOST".equals(param[0].toUpperCase(Locale.ENGLISH)) )
					dtcp1Host = param[1];
				else if ( dtcp1Port == null && "DTCP1PORT".equals(param[0].toUpperCase(Locale.ENGLISH)) )
					dtcp1Port = param[1];
				else if ( contentFormat == null && "CONTENTFORMAT".equals(param[0].toUpperCase(Locale.ENGLISH)) )
					contentFormat = param[1].replaceAll("\"|&qout;", "");
				else if ( dtcp1RaPort == null && "DTCP1RAPORT".equals(param[0].toUpperCase(Locale.ENGLISH)) )
					dtcp1RaPort = param[1].replaceAll("\"|&qout;", "");
				else
					this.params.put(param[0], param[1]);
			}
		}
	}

	public String contentFormat;
	public String dtcp1Host;
	public String dtcp1Port;
	public String dtcp1RaPort;
	public Map<String, String> params;

	public final String featuresText;
}
