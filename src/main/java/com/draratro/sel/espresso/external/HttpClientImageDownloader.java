/*
 * Downloads an image URL with AndroidHttpClient and returns a Bitmap or null. A 200 reply's body
 * is buffered into bytes and handed to any download listener. When decoding is required, the bytes
 * are decoded by the decode delegate, with ByteArrayDecoder as fallback if the delegate is absent
 * or returns null. It returns null for a bad URL, a non-200 status, an empty entity, out of memory
 * or any exception, and also after a good download when no decode is needed. In that last case the
 * listener is the only user of the bytes. The client is closed on every path.
 */
package com.draratro.sel.espresso.external;

import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;

import com.draratro.sel.espresso.util.ByteArrayDecoder;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpClientImageDownloader
  extends ImageDownloadStrategy
{
  private static final String TAG = HttpClientImageDownloader.class.getSimpleName();
  
  public HttpClientImageDownloader() {}
  
  public HttpClientImageDownloader(boolean decodeRequired)
  {
    super(decodeRequired);
  }
  
  protected Bitmap doDownload(String url)
  {
    HttpClient client = AndroidHttpClient.newInstance("Android");
    HttpGet get;
    try
    {
      get = new HttpGet(url);
    }
    catch (IllegalArgumentException e)
    {
      // The client is opened before the URL is checked, so it must be closed here too.
      if (client instanceof AndroidHttpClient) {
        ((AndroidHttpClient)client).close();
      }
      return null;
    }
    try
    {
      BasicHttpParams httpParameters = new BasicHttpParams();
      // Connection timeout is 10000 ms and socket read timeout is 30000 ms.
      HttpConnectionParams.setTcpNoDelay(httpParameters, true);
      HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
      HttpConnectionParams.setSoTimeout(httpParameters, 30000);
      get.setParams(httpParameters);
      
      HttpResponse response = client.execute(get);
      if (response.getStatusLine().getStatusCode() == 200)
      {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
          try
          {
            // Buffering reads the whole body into memory before the bytes are taken, which is why
            // OutOfMemoryError is caught below.
            BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
            byte[] data = EntityUtils.toByteArray(bufferedHttpEntity);
            if (getOnDownloadListener() != null) {
              getOnDownloadListener().onDownload(url, data);
            }
            if (needsDecode())
            {
              Bitmap bitmap = null;
              if (getDecodeDelegate() != null) {
                bitmap = getDecodeDelegate().doDecode(data);
              }
              if (bitmap == null) {
                bitmap = new ByteArrayDecoder(data).decode();
              }
              return bitmap;
            }
          }
          catch (OutOfMemoryError e)
          {
            return null;
          }
          finally
          {
            // Runs on every exit from the inner try, including the OutOfMemoryError return, so the
            // entity's stream is released.
            entity.consumeContent();
          }
        }
      }
    }
    catch (IOException e)
    {
      // abort drops the failed request's connection before the outer finally closes the client.
      get.abort();
    }
    catch (IllegalStateException e)
    {
      get.abort();
    }
    catch (Exception e)
    {
      get.abort();
    }
    finally
    {
      if (client instanceof AndroidHttpClient) {
        ((AndroidHttpClient)client).close();
      }
    }
    return null;
  }
}
