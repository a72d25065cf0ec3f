/*
 * Downloads an image URL with HttpURLConnection and returns a Bitmap or null. The body is read in
 * 512-byte chunks into a growing buffer and handed to any download listener. When decoding is
 * required, the bytes are decoded by the delegate or, if that yields null, by ByteArrayDecoder.
 * Bad URLs and I/O errors give null, as does a finished download with no decode needed. The stream
 * is closed and the connection disconnected in finally.
 */
package com.draratro.sel.espresso.external;

import android.graphics.Bitmap;

import com.draratro.sel.espresso.util.ByteArrayDecoder;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HttpUrlConnectionImageDownloader
  extends ImageDownloadStrategy
{
  public static final String TAG = HttpUrlConnectionImageDownloader.class.getSimpleName();
  
  public HttpUrlConnectionImageDownloader() {}
  
  public HttpUrlConnectionImageDownloader(boolean decodeRequired)
  {
    super(decodeRequired);
  }
  
  protected Bitmap doDownload(String url)
  {
    URL imageUrl = null;
    HttpURLConnection urlConnection = null;
    InputStream is = null;
    BufferedInputStream bis = null;
    ByteArrayBuffer baf = null;
    try
    {
      imageUrl = new URL(url);
      
      urlConnection = (HttpURLConnection)imageUrl.openConnection();
      urlConnection.setConnectTimeout(15000);
      urlConnection.setReadTimeout(30000);
      // "identity" asks for an uncompressed body, so the bytes read are the image itself.
      urlConnection.setRequestProperty("Accept-Encoding", "identity");
      // Allows a cached response up to 7200 seconds stale.
      urlConnection.setRequestProperty("Cache-Control", "max-stale=7200");
      is = urlConnection.getInputStream();
      bis = new BufferedInputStream(is);
      // 50 is only the starting capacity, and the buffer grows as chunks are appended.
      baf = new ByteArrayBuffer(50);
      byte[] buffer = new byte[512];
      // read returns -1 at end of stream, and each pass appends only the rxByte bytes actually
      // read.
      for (int rxByte = 0; (rxByte = bis.read(buffer)) != -1;) {
        baf.append(buffer, 0, rxByte);
      }
      byte[] data = baf.toByteArray();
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
    catch (MalformedURLException e) {}catch (IOException e) {}finally
    {
      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException e) {}
      }
      if (urlConnection != null)
      {
        urlConnection.disconnect();
      }
    }
    return null;
  }
}
