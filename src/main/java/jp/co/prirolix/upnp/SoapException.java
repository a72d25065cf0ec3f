/*
 * Checked exception with the three usual Exception constructors, plus a fixed serialVersionUID for
 * its serialized form.
 */
package jp.co.prirolix.upnp;

public class SoapException extends Exception
{
	public SoapException()
	{
		super();
	}
	
	public SoapException(String message, Throwable exception)
	{
		super(message, exception);
	}
	
	public SoapException(String message)
	{
		super(message);
	}
	
	private static final long serialVersionUID = 1129257779615989012L;
}
