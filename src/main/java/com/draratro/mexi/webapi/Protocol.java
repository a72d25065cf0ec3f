package com.draratro.mexi.webapi;

/**
 * The protocol of transfer.
 */
public enum Protocol {

	/**
	* The identifier of the HTTP protocol.
	*/
	HTTP_POST("http", "http"),

	/**
	* The identifier of the WebSocket protocol.
	*/
	WEBSOCKET("ws", "websocket");

	/**
	 * Matches only the scheme ("http" or "ws"), case-sensitively. The name "websocket" and null
	 * both throw IllegalArgumentException.
	 */
	public static Protocol getProtocol(final String schemeOrName)
	{
		for(final Protocol p : Protocol.values())
		{
			if(p.scheme.equals(schemeOrName))
			{
				return p;
			}
		}
		
		throw new IllegalArgumentException("undefined scheme :" + schemeOrName);
	}
	public final String scheme;

	public final String name;

	private Protocol(final String scheme, final String name)
	{
		this.scheme = scheme;
		this.name = name;
	}

}
