/*
 * Checks with a remote HTTPS API whether the stored access token lets the user watch a channel or
 * video. It also revokes that token and builds intents that open Sg25AuthActivity for
 * authorization. The check methods first read the token and its expiry from Sg25AuthStorage and
 * answer synchronously when the token is missing or expired; only otherwise do they start a
 * PermissionTask subclass on the shared thread pool. The task sends a GET with a Bearer header and
 * parses a 200 body with Gson into PermissionResponse. deliverResult then turns the HTTP code and
 * the parsed flag into an Sg25AuthState for the listener. revokeToken follows the same pattern
 * with SignoutTask and SignoutResponse.
 */
package com.draratro.tvsideview.common.sg25auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.draratro.tvsideview.common.http.trace.HttpTrace;
import com.draratro.tvsideview.common.util.Logger;
import com.draratro.util.ThreadPoolExecutorWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Sg25Auth {

  private static final String REVOKE_PATH = "auth/revoke";
  /**
   * Query parameter names joined into the permission URLs by the task constructors: os and the
   * channel or video id are always sent, rating only when it is non-empty.
   */
  private static final String OS_PARAM = "os";
  private static final String RATING_PARAM = "rating";
  private static final String GENRES_PARAM = "genres";
  private static final String CHANNEL_ID_PARAM = "channelID";
  private static final String VIDEO_ID_PARAM = "videoID";

  private static final String PROFILE_URL = "https://customer.service.example/account/profile";

  private static final boolean DEBUG_ENABLED = false;

  // -------------------------------------------------------------------------------------------
  // constants used within the API
  // -------------------------------------------------------------------------------------------

  public static final int AUTH_REQUEST_CODE       = 52141;

  /**
   * Pattern used by parseExpiryDate; 'T' and 'Z' are quoted literals, so the Z suffix is matched
   * as plain text and the time is read in the device's default time zone.
   */
  static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

  /**
   * Action set on the intents built by both createChannelAuthIntent and createVideoAuthIntent.
   */
  static final String ACTION_SHOW_AUTH             = "show_authorization_page";

  /**
   * Intent extra keys: channel intents carry channel id, rating and genres, and video intents
   * carry supplier and video id.
   */
  static final String EXTRA_CHANNEL_ID             = "channel_id_key";
  static final String EXTRA_SUPPLIER               = "supplier_key";
  static final String EXTRA_VIDEO_ID               = "video_id_key";
  static final String EXTRA_RATING                 = "rating_key";
  static final String EXTRA_GENRES                 = "genres_key";
  public static final String EXTRA_PERMISSION_RESPONSE  = "permission_response_key";
  public static final String EXTRA_AUTH_STATE    = "auth_state_key";

  /**
   * Authorize request with response_type=token, the OAuth implicit flow in which the server
   * returns the access token on the redirect; the redirect_uri value is already percent-encoded.
   */
  static final String AUTHORIZE_URL = "https://auth.service.example/oauth/authorize"
      + "?response_type=token"
      + "&client_id=YOUR_CLIENT_ID"
      + "&redirect_uri=tvsideview%3A%2F%2Fapp.service.example%2Foauth%2Fauthorized"
      + "&scope=read";

  static final String DEVICE_ID_KEY               = "device_id";
  static final String DEVICE_NAME_KEY             = "device_name";

  public static final String ERROR_CODE_10001 = "10001";
  public static final String ERROR_CODE_10002 = "10002";
  public static final String ERROR_CODE_10003 = "10003";
  public static final String ERROR_CODE_10004 = "10004";
  public static final String ERROR_CODE_10005 = "10005";
  public static final String ERROR_CODE_10006 = "10006";
  public static final String ERROR_CODE_10007 = "10007";
  public static final String ERROR_CODE_10008 = "10008";

  /**
   * Every request URL starts with this base followed by API_PATH, so the revoke URL is
   * AUTH_BASE_URL + api/v1/sg25/ + auth/revoke.
   */
  private static final String AUTH_BASE_URL           = "https://auth.service.example/";

  private static final String API_PATH                = "api/v1/sg25/";
  private static final String CHANNEL_PERMISSION_PATH   = "channel/permission";
  private static final String PERMISSION_PATH_SUFFIX  = "/permission";

  /**
   * The check methods and deliverResult choose among these. TOKEN_MISSING and TOKEN_EXPIRED come
   * before any request. The rest map HTTP 401 to UNAUTHORIZED; other non-200 codes, a false
   * permitted flag or a cancelled task to NOT_PERMITTED; a 200 with permitted true to PERMITTED;
   * and a null response from an IOException to NOT_DETERMINED.
   */
  public static enum Sg25AuthState {
    NOT_DETERMINED,
    ERROR_OCCURRED,
    TOKEN_MISSING,
    TOKEN_EXPIRED,
    UNAUTHORIZED,
    NOT_PERMITTED,
    PERMITTED
  }

  /**
   * Gson fills the annotated fields from a 200 response body; for any other status a blank
   * instance carries only the response code, so its getters return false or null.
   */
  public static class PermissionResponse implements Serializable {
    @SuppressWarnings("unused")
    @SerializedName("permitted") private boolean mPermitted;
    @SuppressWarnings("unused")
    @SerializedName("playingUrl") private String mPlayingUrl;
    @SuppressWarnings("unused")
    @SerializedName("error") private String mError;
    @SuppressWarnings("unused")
    @SerializedName("errorCode") private String mErrorCode;
    @SuppressWarnings("unused")
    private String mErrorLink;
    /**
     * Set by the task after parsing rather than read from the body.
     */
    private int  mResponseCode;

    void setResponseCode(int responseCode){
      mResponseCode = responseCode;
    }

    public int getResponseCode() {
      return mResponseCode;
    }

    public boolean isPermitted() {
      return mPermitted;
    }

    public String getPlayingUrl() {
      return mPlayingUrl;
    }

    public String getError() {
      return mError;
    }

    public String getErrorCode() {
      return mErrorCode;
    }

    public String getErrorLink() {
      return mErrorLink;
    }

  }

  /**
   * Filled from the error body only when revoke answers 401; otherwise only the response code is
   * set.
   */
  public static class SignoutResponse implements Serializable {
    @SerializedName("error")
    private String mError;
    @SerializedName("error_description")
    private String mErrorDescription;
    private int  mResponseCode;

    void setResponseCode(int responseCode){
      mResponseCode = responseCode;
    }

    public int getResponseCode() {
      return mResponseCode;
    }

    public String getErrorDescription() {
      return mErrorDescription;
    }

    public String getError() {
      return mError;
    }
  }


  /**
   * Called synchronously on the caller's thread for TOKEN_MISSING and TOKEN_EXPIRED, otherwise on
   * the main thread from the task's onPostExecute or onCancelled.
   */
  public interface PermissionListener {
    /**
     * Invoked when the permission task has finished.
     *
     * @param state the outcome of the access check
     * @param response the object representing the response returned by server, may be <code>null</code>
     */
    public void onPermissionResult(Sg25AuthState state, PermissionResponse response);
  }

  /**
   * Receives null when the task was cancelled or the request failed with an IOException.
   */
  public interface SignoutListener {
    /**
     * Invoked when the signout task has finished.
     *
     */
    public void onSignoutResult(SignoutResponse response);
  }

  // -------------------------------------------------------------------------------------------
  // members
  // -------------------------------------------------------------------------------------------

  private static final String LOG_TAG = Sg25Auth.class.getName();

  // -------------------------------------------------------------------------------------------
  // API
  // -------------------------------------------------------------------------------------------

  public static Intent createChannelAuthIntent(Context context, String channelId, String rating, String genres) {
    // Explicit intent for Sg25AuthActivity; a null rating or genres value is stored as a null
    // extra.
    Intent i = new Intent(context, Sg25AuthActivity.class);
    i.setAction(ACTION_SHOW_AUTH);
    i.putExtra(EXTRA_CHANNEL_ID, channelId);
    i.putExtra(EXTRA_RATING, rating);
    i.putExtra(EXTRA_GENRES, genres);
    return i;
  }

  public static Intent createVideoAuthIntent(Context context, String supplier, String videoId) {
    // Carries only supplier and video id, with no rating or genres extras.
    Intent i = new Intent(context, Sg25AuthActivity.class);
    i.setAction(ACTION_SHOW_AUTH);
    i.putExtra(EXTRA_SUPPLIER, supplier);
    i.putExtra(EXTRA_VIDEO_ID, videoId);
    return i;
  }

  /**
   * Opens profile page.
   *
   * @param activity the calling activity
   */
  public static void openAccountProfile(Activity activity) {
    AuthPageLauncher.launch(activity, PROFILE_URL);
  }

  /**
   * Starts asynchronous task checking if the client has permission to watch the given channel and
   * rating back.
   *
   * @param listener the callback object informed about the outcome of the operation
   * @param channelId parameter needed by the API
   * @param rating parameter needed by the API
   */
  public static void checkChannelPermission(PermissionListener listener, String channelId, String rating) {
    // A null listener makes the call a no-op: nothing is reported and no request starts. The token
    // is tested before expiry, so a missing token reports TOKEN_MISSING even when no expiry is
    // stored.
    if (listener != null) {
      if (TextUtils.isEmpty(getToken())) {
        // if token is not found we can report immediately without running any request
        listener.onPermissionResult(Sg25AuthState.TOKEN_MISSING, null);
      } else if (isTokenExpired()) {
        // if token is expired we can report immediately without running any request
        listener.onPermissionResult(Sg25AuthState.TOKEN_EXPIRED, null);
      } else {
        // if we keep the token we can run the task registering the listener as client's callback
        startChannelPermissionTask(listener, channelId, rating);
      }
    }

  }

  /**
   * Starts asynchronous task checking if the client has permission to watch the given video.
   *
   * @param listener the callback object informed about the outcome of the operation
   * @param supplier parameter needed by the API
   * @param videoId parameter needed by the API
   */
  public static void checkVideoPermission(PermissionListener listener, String supplier, String videoId) {
    // Same gatekeeping as checkChannelPermission, ending in a VideoPermissionTask.
    if (listener != null) {
      if (TextUtils.isEmpty(getToken())) {
        // if token is not found we can report immediately without running any request
        listener.onPermissionResult(Sg25AuthState.TOKEN_MISSING, null);
      } else if (isTokenExpired()) {
        // if token is expired we can report immediately without running any request
        listener.onPermissionResult(Sg25AuthState.TOKEN_EXPIRED, null);
      } else {
        // if we keep the token we can run the task registering the listener as client's callback
        startVideoPermissionTask(listener, supplier, videoId);
      }
    }
  }

  // -------------------------------------------------------------------------------------------
  // internals
  // -------------------------------------------------------------------------------------------

  private static String getToken() {
    return Sg25AuthStorage.getAccessToken();
  }

  /**
   * Calendar.after is strict, so at the exact expiry instant the token still counts as valid.
   */
  private static boolean isTokenExpired() {
    Calendar current = Calendar.getInstance();
    Calendar expiry = getTokenExpiry();
    // a missing or unparsable expiry date counts as expired
    return expiry == null || current.after(expiry);
  }

  /**
   * A null or empty stored string returns null without parsing, which isTokenExpired treats as
   * expired.
   */
  private static Calendar getTokenExpiry() {
    Calendar expiry = null;
    String expiryStr = Sg25AuthStorage.getExpiryDate();
    if (!TextUtils.isEmpty(expiryStr)) {
      expiry = parseExpiryDate(expiryStr);
    }
    return expiry;
  }

  /**
   * Returns null instead of throwing on bad input. parse(String) needs only the start of the text
   * to match, so trailing characters after the pattern are ignored. The default lenient mode rolls
   * out-of-range fields over, for example month 13 becomes January of the next year.
   */
  public static Calendar parseExpiryDate(String date) {
    Date expiryDate = null;
    Calendar expiryDateCal = null;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Sg25Auth.DATE_FORMAT, Locale.getDefault());
    try {
      expiryDate = simpleDateFormat.parse(date);
    } catch (ParseException e) {
      // unparsable date yields no expiry
    }
    if (expiryDate != null) {
      expiryDateCal = Calendar.getInstance();
      expiryDateCal.setTime(expiryDate);
    }
    return expiryDateCal;
  }

  /**
   * The task captures the token at construction, so a later change in storage does not affect a
   * running request.
   */
  private static void startChannelPermissionTask(PermissionListener listener, String channelId, String rating) {
    // execute the task on appropriate executor
    new ChannelPermissionTask(listener, channelId, rating, getToken()).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
  }

  private static void startVideoPermissionTask(PermissionListener listener, String supplier, String videoId) {
    // execute the task on appropriate executor
    new VideoPermissionTask(listener, supplier, videoId, getToken()).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
  }

  /**
   * The task using HTTP api to communicate with SG25 website.
   */
  private static class PermissionTask extends AsyncTask<Void, Void, PermissionResponse> {

    /**
     * Set by the subclass constructors right after super returns, and read in requestPermission.
     */
    protected String  requestUrl;
    private String  accessToken;
    /**
     * Held weakly so a pending task does not keep the listener alive; if the listener has been
     * collected, the outcome is dropped.
     */
    private WeakReference<PermissionListener> listenerRef;

    protected PermissionTask(PermissionListener listener, String token) {
      accessToken   = token;
      listenerRef  = new WeakReference<PermissionListener>(listener);
    }

    @Override
    protected PermissionResponse doInBackground(Void... params) {
      return requestPermission(params);
    }

    /**
     * Returns null when an IOException is thrown before a response object exists, which
     * deliverResult maps to NOT_DETERMINED.
     */
    protected PermissionResponse requestPermission(Void... params) {
      HttpsURLConnection connection = null;
      BufferedReader reader = null;
      PermissionResponse permissionResponse = null;

      try
      {
        URL url   = new URL(requestUrl);
        connection = (HttpsURLConnection)url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestMethod("GET");
        // Request headers are captured before connect because getRequestProperties throws
        // IllegalStateException once the connection is open; they are used only for tracing.
        Map<String, List<String>> headerMap = connection.getRequestProperties();

        connection.connect();

        int responseCode = connection.getResponseCode();
        HttpTrace.logConnection(connection, headerMap);

        // Only a 200 body is read; for 401, 403 and any other code a blank response just records
        // the code for deliverResult.
        if(responseCode == 200)
        {
           InputStream is = connection.getInputStream();
           reader = new BufferedReader(new InputStreamReader(is));
           StringBuilder sb = new StringBuilder();
           String line;
           while ((line = reader.readLine()) != null)
             sb.append(line).append("\n");

           HttpTrace.logBody(sb.toString());
           permissionResponse = new Gson().fromJson(sb.toString(), Sg25Auth.PermissionResponse.class);
        } else {
          permissionResponse = new PermissionResponse();
        }
        permissionResponse.setResponseCode(responseCode);
      }
      catch (IOException e) {
        Logger.logException(e);
      }
      finally {
        // Disconnects and closes the reader on every path, including after an IOException.
        if (connection != null)
        {
          connection.disconnect();
        }
        try
        {
          if (reader != null)
          {
            reader.close();
          }
        }
        catch (IOException e)
        {
          Logger.logException(e);
        }

      }
      return permissionResponse;
    }

    @Override
    protected void onCancelled(PermissionResponse result) {
      super.onCancelled(result);
      notifyCancelled(result);
    }

    @Override
    protected void onPostExecute(PermissionResponse result) {
      deliverResult(result);
    }

    protected void notifyCancelled(PermissionResponse result) {
      if (listenerRef.get() != null) {
        Logger.debug(LOG_TAG, "permission task cancelled");
        listenerRef.get().onPermissionResult(Sg25AuthState.NOT_PERMITTED, null);
      }
    }

    /**
     * Checks run in order: null, 401, any other non-200, then the parsed flag. For example, 401
     * gives UNAUTHORIZED, 500 gives NOT_PERMITTED, and 200 with permitted false gives
     * NOT_PERMITTED with error and errorCode left on the response.
     */
    protected void deliverResult(PermissionResponse result) {
      Sg25AuthState state = Sg25AuthState.NOT_DETERMINED;
        if (result == null) {
          Logger.debug(LOG_TAG, "permission response is null");
        } else if (result.getResponseCode() == 401){
          Logger.debug(LOG_TAG, "unauthorized");
          state = Sg25AuthState.UNAUTHORIZED;
        } else if (result.getResponseCode() != 200 ) {
          Logger.debug(LOG_TAG, "other htttp error: " + result.getResponseCode());
          state = Sg25AuthState.NOT_PERMITTED;
        } else if (result.isPermitted()) {
          Logger.debug(LOG_TAG, "permitted");
          state = Sg25AuthState.PERMITTED;
        } else {
          Logger.debug(LOG_TAG, "not permitted - error occurred: " + result.getError()+ "\n"+result.getErrorCode());
          state = Sg25AuthState.NOT_PERMITTED;
        }
      if (listenerRef.get() != null) {
        listenerRef.get().onPermissionResult(state, result);
      }
    }

  }

  private static class VideoPermissionTask extends PermissionTask {

    public VideoPermissionTask(PermissionListener listener, String supplier, String videoId, String token) {
      super(listener, token);
      // For example, supplier abc and videoId 42 give AUTH_BASE_URL +
      // api/v1/sg25/abc/permission?os=android&videoID=42; values are joined as given, so callers
      // must pass text that is already valid in a URL.
      requestUrl  = AUTH_BASE_URL + API_PATH + supplier + PERMISSION_PATH_SUFFIX + "?" + OS_PARAM + "=" + "android" + "&" + VIDEO_ID_PARAM + "=" + videoId;
    }
  }

  private static class ChannelPermissionTask extends PermissionTask {

    public ChannelPermissionTask(PermissionListener listener, String channelId, String rating, String token) {
      super(listener, token);
      // Uses the fixed channel/permission path with channelID; genres are not part of the request.
      requestUrl  = AUTH_BASE_URL + API_PATH + CHANNEL_PERMISSION_PATH + "?" + OS_PARAM + "=" + "android" + "&" + CHANNEL_ID_PARAM + "=" + channelId;
      // rating is appended only when non-empty, for example rating 12 adds &rating=12.
      if(!TextUtils.isEmpty(rating)){
        requestUrl += "&" + RATING_PARAM + "=" + rating;
      }
    }
  }

  /**
   * Unlike the permission checks, no token presence or expiry test runs first; a null listener is
   * accepted and simply gets no callback.
   */
  public static void revokeToken(SignoutListener signoutListener){
    new SignoutTask(signoutListener, getToken()).executeOnExecutor(ThreadPoolExecutorWrapper.EXECUTOR);
  }

  private static class SignoutTask extends AsyncTask<Void, Void, SignoutResponse> {
    protected String  revokeUrl;

    private String accessToken;
    private WeakReference<SignoutListener> listenerRef;

    protected SignoutTask(SignoutListener listener, String token) {
      accessToken = token;
      listenerRef = new WeakReference<SignoutListener>(listener);
      // The revoke URL is fixed; the token travels only in the Authorization header.
      revokeUrl  = AUTH_BASE_URL + API_PATH + REVOKE_PATH;
    }

    @Override
    protected SignoutResponse doInBackground(Void... params) {
      return requestSignout(params);
    }

    protected SignoutResponse requestSignout(Void... params) {
      HttpsURLConnection connection = null;
      BufferedReader reader = null;
      SignoutResponse signoutResponse = null;

      try
      {
        URL url   = new URL(revokeUrl);
        connection = (HttpsURLConnection)url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestMethod("GET");
        Map<String, List<String>> headerMap = connection.getRequestProperties();

        connection.connect();

        int responseCode = connection.getResponseCode();

      HttpTrace.logConnection(connection, headerMap);

        // Only a 401 body is parsed, and it comes from getErrorStream because getInputStream
        // throws for 4xx codes; a 200 or any other code leaves a blank response holding just the
        // code.
        if(responseCode == 401)
        {
          InputStream is = connection.getErrorStream();
          reader = new BufferedReader(new InputStreamReader(is));
          StringBuilder sb = new StringBuilder();
          String line;
          while ((line = reader.readLine()) != null)
            sb.append(line).append("\n");
          HttpTrace.logBody(sb.toString());
          signoutResponse = new Gson().fromJson(sb.toString(), Sg25Auth.SignoutResponse.class);
        } else {
          signoutResponse = new SignoutResponse();
        }
        signoutResponse.setResponseCode(responseCode);
      }
      catch (IOException e) {
        Logger.logException(e);
      }
      finally {
        if (connection != null)
        {
          connection.disconnect();
        }
        try
        {
          if (reader != null)
          {
            reader.close();
          }
        }
        catch (IOException e)
        {
          Logger.logException(e);
        }

      }
      return signoutResponse;

    }

    @Override
    protected void onCancelled(SignoutResponse result) {
      super.onCancelled(result);
      notifyCancelled(result);
    }

    @Override
    protected void onPostExecute(SignoutResponse result) {
      deliverResult(result);
    }

    /**
     * Reports null, the same as a failed request, so the listener cannot tell a cancellation from
     * an IOException.
     */
    protected void notifyCancelled(SignoutResponse result) {
      if (listenerRef.get() != null) {
        Logger.debug(LOG_TAG, "permission task cancelled");
        listenerRef.get().onSignoutResult(null);
      }
    }

    /**
     * Only logs the outcome; the listener receives the result whatever the code, and sign-out
     * succeeded only when the code is 200.
     */
    protected void deliverResult(SignoutResponse result) {
      if (result == null) {
        Logger.debug(LOG_TAG, "permission response is null");
      } else if (result.getResponseCode() == 200){
        Logger.debug(LOG_TAG, "you've been signed out");
      } else {
        Logger.debug(LOG_TAG, "error occured, signing out not successfull");
      }
      if (listenerRef.get() != null) {
        listenerRef.get().onSignoutResult(result);
      }

    }
  }
 

}
