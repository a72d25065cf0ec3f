/*
 * Provides blocking HTTP helpers built on Apache HttpClient and HttpURLConnection: a GET returning
 * the body as a string, a GET or form POST returning the raw response stream, HEAD checks and a
 * POST returning text. Each request method builds its own client and treats any status other than
 * 200 as failure. Exceptions become a null, empty or false result instead of being thrown. The
 * stream-returning request methods hand back the open entity stream and leave reading and closing
 * it to the caller. convertStreamToString is shared by the string-returning paths and closes the
 * stream it reads.
 */
package com.draratro.sel.espresso.util;

import android.net.http.AndroidHttpClient;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper
{
	private static final String LOGTAG = "HttpHelper";
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	/**
	 * request(url, params, method) recognises this name but builds no request and returns null for
	 * it.
	 */
	public static final String HTTP_METHOD_MULTIPART_POST = "MULTIPART-POST";
	/**
	 * Zero is passed to HttpClient's connect, socket-read and pool-wait timeouts, where zero means
	 * waiting indefinitely.
	 */
	private static final int CONNECTION_TIMEOUT = 0;
	private static final int SOCKET_TIMEOUT = 0;

	/**
	 * Fetches url with GET and returns the whole body as one string with line breaks dropped. It
	 * returns null for a blank or malformed url, a non-200 status, a protocol error or an I/O
	 * failure.
	 */
	public String execute(String url)
    {
        if(url == null || url.equals(""))
        {
            return null;
        }		
		
		String result = null;
		AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        HttpGet request;
        try
        {
            request = new HttpGet(url);
        }
        catch(IllegalArgumentException err) 
        {
            // The client must be closed here because the finally below only covers the second try.
            httpClient.close();         
            return null;
        }
		 
		try 
		{
			HttpResponse response = httpClient.execute(request);
			if(response.getStatusLine().getStatusCode() != 200)
			{
				// The finally still closes the client on this early return.
				return result;
			}

			HttpEntity entity = response.getEntity();
			InputStream content= entity.getContent(); 		

			Header contentencoding = response.getFirstHeader("Content-Encoding");
			// Gzip bodies are decompressed before being read as text; any other encoding is read
			// as is.
			if(contentencoding != null && contentencoding.getValue().equalsIgnoreCase("gzip"))
			{								
				content = new GZIPInputStream(content);
			}

			result = convertStreamToString(content);							

		}
		catch (ClientProtocolException err) 
		{			
		} 
		catch (IOException err) 
		{
			request.abort();			
        } 
		finally { httpClient.close(); }
	    
		return result;
	
	}

	/**
	 * GETs url with a client that stores cookies and accepts them without validation. On status
	 * 200 it returns the open body stream, gunzipped when needed; a blank or malformed url,
	 * another status or a failure gives null.
	 */
	public InputStream request(String url)
	{
        if(url == null || url.equals(""))
        {
            return null;
        }		
		
		// The client is shut down only on a non-200 status. On success it stays open so the
		// returned stream can still be read.
		final DefaultHttpClient client = new DefaultHttpClient();
			
		client.setCookieStore(new BasicCookieStore());

		// Cookie spec that accepts cookies without validating them
		client.getCookieSpecs().register("easy", new CookieSpecFactory()
		{
			@Override
			public CookieSpec newInstance(HttpParams params)
			{
				return new BrowserCompatSpec()
				{
					@Override
					public void validate(Cookie cookie, CookieOrigin origin)
					{	
					}
				};
			}
		});

		// Selects the spec registered above under "easy"; the name must match that registration.
		client.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");		
		InputStream content = null;
		HttpGet request;
		try
		{
			request = new HttpGet(url);
		}
		catch(IllegalArgumentException err) 
		{	
			return content;
		}

		try
		{
			HttpResponse response = client.execute(request);
			
			if(response.getStatusLine().getStatusCode() != 200)
			{
				client.getConnectionManager().shutdown();
				return null;
			}

			HttpEntity entity = response.getEntity();
			content= entity.getContent();			

			Header contentencoding = response.getFirstHeader("Content-Encoding");
			if(contentencoding != null && contentencoding.getValue().equalsIgnoreCase("gzip"))
			{
				content = new GZIPInputStream(content);
			}

		}
		catch (ClientProtocolException err) 
		{			
			content = null;
		} 		
		catch (IOException err) 
		{
			content = null;
			request.abort();
        } 		

		return content;
	}

	/**
	 * Sends a GET or a form-encoded POST built from params and returns the open entity stream for
	 * status 200, with no gzip handling. A blank or malformed url, an unknown or multipart method,
	 * or a failure gives null.
	 */
	public InputStream request(String url, Bundle params, String method) 
	{
        if(url == null || url.equals(""))
        {
            return null;
        }		
		
		InputStream content = null;    

		HttpParams param = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(param, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(param, SOCKET_TIMEOUT);
		ConnManagerParams.setTimeout(param, CONNECTION_TIMEOUT);

		final DefaultHttpClient client = new DefaultHttpClient(param);
		HttpUriRequest request =  null;				
		
		// Method names are compared case-sensitively, so "get" or a null method leaves request
		// null and the method returns null below.
		if ("GET".equals(method))
		{          
			request = prepareGetReq(url, params);
		}
		else if ("POST".equals(method))
		{
			request = preparePostReq(url, params);
		}
		else if ("MULTIPART-POST".equals(method))
		{            
			return content;
		}
                
		try 
		{
			if (request == null)
			{
				// Reached for an unknown method, or when a prepare helper returned null for a bad
				// url or bad params.
				return content;
			}
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200)
			{                
				HttpEntity entity = response.getEntity();
				// A 200 response without an entity also yields null.
				if(entity != null)
				{
					content = entity.getContent();
				}                   
			}		
			else
			{
				client.getConnectionManager().shutdown();
			}
		}                           
		catch (ClientProtocolException err) 
		{
			content = null;
		} 
		catch (ConnectTimeoutException err) 
		{
			content = null;
			request.abort();
		}	
		catch (IOException err) 
		{
			content = null;
			request.abort();
		} 
        
		return content;
	}    

	/**
	 * Builds a GET for url, returning null for a blank or malformed url.
	 */
	private HttpGet prepareGetReq(String url, Bundle params) 
	{
        if(url == null || url.equals(""))
        {
            return null;
        }		
		
        HttpGet request =  null;                
                
        try
        {
			request = new HttpGet(url);
        }
        catch(IllegalArgumentException err) 
        {
            return null;
        }
        
        return request;
	}
    
    /**
     * Builds a POST whose body is params encoded as UTF-8 application/x-www-form-urlencoded. For
     * example, keys a="1" and b="x y" give a body such as a=1&b=x+y, with the pair order following
     * the Bundle's key set.
     */
    private HttpPost preparePostReq(String url, Bundle params) 
    {
		if(url == null || url.equals(""))
		{
			return null;
        }		
		
		HttpPost request = null;
                
		try 
		{
			request = new HttpPost(url);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();            
			for(String key : params.keySet())             
			{
				// Bundle.getString yields null for a value that is not a String, so such a key
				// carries a null value.
				String param = params.getString(key);				
				nvps.add(new BasicNameValuePair(key, param));                
			}

			UrlEncodedFormEntity entity = null;
			try 
			{
				entity = new UrlEncodedFormEntity(nvps, "UTF-8");
			} 
			catch (UnsupportedEncodingException err) 
			{
				entity = null;
			}

			request.setEntity(entity);		
        } 
        catch (Exception err) 
        {
            // A null params, a malformed url or any other failure while building discards the
            // request and returns null.
            request = null;
        }        
        return request;        
	}	
	/**
	 * Returns a new HTTP/1.1 client with a pooled ThreadSafeClientConnManager for http on port 80
	 * and https on 443. It uses a utf-8 content charset, skips the Expect: 100-continue handshake
	 * and sets no timeouts.
	 */
	public DefaultHttpClient getHttpClient()
	{
		HttpParams param = new BasicHttpParams();

		HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(param, "utf-8");
		param.setBooleanParameter("http.protocol.expect-continue", false);            

		HttpConnectionParams.setConnectionTimeout(param, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(param, SOCKET_TIMEOUT);
		ConnManagerParams.setTimeout(param, CONNECTION_TIMEOUT);

		// registers schemes for both http and https
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory ssl= SSLSocketFactory.getSocketFactory();
		
		// Hostname checks follow browser-compatible rules, under which a wildcard certificate name
		// also matches deeper subdomains.
		ssl.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", ssl, 443));

		final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(param, schemeRegistry);
		return new DefaultHttpClient(manager, param);

	}

	/**
	 * Returns the charset parameter of the entity's first Content-Type element; for example,
	 * "text/html; charset=UTF-8" gives "UTF-8". It falls back to ISO-8859-1 when the header or the
	 * parameter is absent, as with "text/html". A null entity throws IllegalArgumentException.
	 */
	public String getContentCharSet(final HttpEntity entity) 
	{
		if (entity == null) 
		{
			throw new IllegalArgumentException("HTTP entity may not be null");            
		}

		String charset = null;
		if (entity.getContentType() != null) 
		{
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) 
			{
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) 
				{
					charset = param.getValue();
				}
			}
		}
		if (charset == null) 
		{
			charset = "ISO-8859-1";
		}
		return charset;
	}
                
        /**
         * Opens url as a POST with a form content type but writes no body, then reads the response
         * through FlushedInputStream into one string. It returns null on any exception, including
         * an error status reported by getInputStream.
         */
        public String httpRequest(String url)
        {            
            InputStream input = null;
            HttpURLConnection connection = null;
            try 
            {
                connection =  (HttpURLConnection)(new URL(url).openConnection());
                
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestMethod(HTTP_METHOD_POST);                
                connection.setRequestProperty("User-Agent", "AVD");
                connection.setRequestProperty("Accept_Language", "en-US");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");                
                
                input = connection.getInputStream();
                return convertStreamToString(new FlushedInputStream(input));                
            } 
            catch(Exception err) 
            {
            } 
            finally 
            {
                // This runs on both the return and the exception path. Closing a stream that
                // convertStreamToString already closed has no effect under the Closeable contract.
                if(connection != null)
                {
                    connection.disconnect();
                }
                safeClose(input);
            }
            return null;
        }   
	/**
	 * Concatenates every line of is without line terminators, so "a\nb\n" becomes "ab", decoding
	 * with the platform default charset. Null gives "". A read failure keeps the text read so far,
	 * and a non-null stream is always closed.
	 */
	public String convertStreamToString(InputStream is) 
	{
		if (is == null) 
		{
			return "";
		}  
		StringBuilder sbStr = new StringBuilder();
		try 
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line = null;            
			while ((line = br.readLine()) != null) 
			{
				sbStr.append(line);
			}
		} 
		catch (Exception err) 
		{
		} 
		finally 
		{
            try
            {            
                is.close();
            } 
            catch(IOException e){}
		}
		return sbStr.toString();
	}

	/**
	 * Sends a HEAD request and returns true only for status 200. A blank or malformed url, any
	 * other status or a failure gives false.
	 */
	public boolean headrequest(String url)
    {
        if(url == null || url.equals(""))
        {
            return false;
        }		
		
        DefaultHttpClient client = new DefaultHttpClient();
        boolean success = false;
        HttpHead request;
        
        try
        {
            request = new HttpHead(url);
        }
        catch(IllegalArgumentException err) 
        {
            return success;
        }
                
        try
        {
            final HttpResponse response = client.execute(request);
            
            if(response.getStatusLine().getStatusCode() == 200)
            {
                success = true;
            }
        }
        catch (ClientProtocolException err) 
        {
        }
        catch (IOException err)
        {
            request.abort();
        }        
        return success;
	}
    /**
     * Any exception, including a malformed url or a failed connection, gives false.
     */
    public boolean exists(String checkurl)
    {            
        HttpURLConnection connection = null;
        try 
        {
            // Redirect following is turned off for this connection only. A redirect response
            // therefore counts as not existing.
            connection = (HttpURLConnection) new URL(checkurl).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod("HEAD");
            return (connection.getResponseCode() == HttpURLConnection.HTTP_OK);
        } 
        catch (Exception err)
        {
         return false;
        }
    }    
    /**
     * Closes c if it is not null and ignores any IOException, so callers can use it inside finally
     * blocks without a try.
     */
    private void safeClose(Closeable c)
    {
        try 
        {
            if(c != null)
            {
                c.close();
            }
        } 
        catch (IOException err) 
        {
        }
    }

	/**
	 * Wraps a stream so that skip continues until n bytes are skipped or the end is reached. For n
	 * = 3 over a stream whose skip returns 0, three single reads each add 1 and skip returns 3, or
	 * fewer if the end of the stream comes first.
	 */
	class FlushedInputStream extends FilterInputStream 
	{
        public FlushedInputStream(InputStream inputStream) 
        {
            super(inputStream);
        }

        // Skips the full count, reading single bytes when the wrapped stream skips nothing
        @Override
        public long skip(long n) throws IOException 
        {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) 
            {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) 
                {
                    // read goes through FilterInputStream to the wrapped stream and consumes
                    // exactly one byte.
                    int b = read();
                    if (b < 0) 
                    {
                        break;
                    } 
                    else 
                    {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
