package com.welledex.pakofesta;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import com.welledex.util.JSONTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds requests to the content service. Every request carries the version, UUID and platform
 * headers added by newRequest or newPostRequest.
 */
public class ServiceConnector
{
  public class SoftwareUpdateResponse
  {
    /**
     * True if an update is available, or false if the software is up to date or if the service
     * could provide no information.
     */
    public boolean updateIsAvailable;
    
    /**
     * If available, is provided with the version information for the server-recommended update
     */
    public String version;
    
    /**
     * If available, is provided with the summary of changes for the server-recommended update
     */
    public String summary;
    
    /**
     * If available, is provided with the URI from which the server-recommended update can be
     * downloaded.
     */
    public Uri uri;
  }
  
  private static final String HEADER_NAME_VERSION = "x-app-version";
  private static final String HEADER_NAME_TIMESTAMP = "x-app-ds-timestamp";
  private static final String HEADER_NAME_UUID = "x-app-uuid";
  private static final String HEADER_NAME_PLATFORM = "x-app-platform";
  private static final String HEADER_NAME_UPDATE_VERSION = "X-App-Update-Version";
  private static final String HEADER_NAME_UPDATE_SUMMARY = "X-App-Update-Summary";
  private static final String HEADER_NAME_UPDATE_URL = "X-App-Update-URL";
  private static final String TAG = "ServiceConnector";
  private static final boolean USE_UNRELEASED_DATA = false;
  
  private static final String DEFAULT_SERVICE_URI = "https://festival-app.example";
  private static final String SERVICE_URI_PROPERTY = "pakofesta.service.uri";
  private static ServiceConnector defaultConnector;
  
  protected Uri baseUri;
  
  /**
   * If one has not already been set, creates and stores a ServiceConnector instance configured
   * to access the standard data store. Otherwise, just returns the existing instance.
   */
  public static ServiceConnector getDefaultConnector()
  {
    // Created on first use and reused afterwards.
    if (defaultConnector == null)
      defaultConnector = new ServiceConnector(Uri.parse(System.getProperty(SERVICE_URI_PROPERTY, DEFAULT_SERVICE_URI)));
    return defaultConnector;
  }
  
  /**
   * Creates a new instance with the given base URI. The URI should normally be a simple
   * hostname without any path component. Scheme and query strings may be included, but
   * this is not recommended.
   */
  public ServiceConnector(Uri baseUri)
  {
    this.baseUri = baseUri;
  }
  
  /**
   * Constructs a new HttpClient for this application on the current platform.
   */
  public AndroidHttpClient newClient()
  {
    return AndroidHttpClient.newInstance(App.getShortName()+"/"+App.getVersion()+" Android/"+
      Build.VERSION.RELEASE);
  }
  
  public HttpUriRequest newRequestForAsset(String remoteStorageId)
  {
    return newRequest(getURIForRemoteAsset(remoteStorageId));
  }
  
  public HttpUriRequest newRequestForAsset(String remoteStorageId, long byteOffset)
  {
    HttpUriRequest req = newRequestForAsset(remoteStorageId);
    // An open-ended range asks for everything from the offset onward. For example, offset 1024
    // gives "bytes=1024-", which resumes a partial download.
    req.setHeader("Range", "bytes="+byteOffset+"-");
    return req;
  }
  
  public HttpUriRequest newRequestToSubmitSurvey(long surveyId, List<NameValuePair> postParams)
  {
    HttpPost req = newPostRequest(getURIForSurveySubmission(surveyId));
    try
    {
      // Every Java platform supports UTF-8, so the catch only turns a checked exception into an
      // unchecked one.
      UrlEncodedFormEntity data = new UrlEncodedFormEntity(postParams, "UTF-8");
      req.setEntity(data);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e);
    }
    return req;
  }
  
  /**
   * Queries the remote data set.
   * @return A JSON data set if a newer data set than we already have was available for download,
   * or null if an update is not needed
   * @throws IOException If the data set could not be retrieved
   * @throws JSONException If the provided URL did not return a recognizable data set
   */
  public JSONObject checkForDataUpdate()
    throws IOException, JSONException
  {
    HttpUriRequest req = newRequest(getURIForRemoteDataset());
    DataStoreManager manager = DataStoreManager.getInstance();
    
    // The timestamp is sent only once a data set exists. Without it the server has nothing to
    // compare against and returns the full set.
    if (manager.getDatasetTimestamp() > 0)
      req.addHeader(HEADER_NAME_TIMESTAMP, String.valueOf(manager.getDatasetTimestamp()));
    
    JSONObject dataSet;
    AndroidHttpClient client = newClient();
    try
    {
      HttpResponse response = client.execute(req);
      StatusLine status = response.getStatusLine();
    
      // 304 is Not Modified: the server's data matches the sent timestamp.
      if (status.getStatusCode() == 304)
      {
        //Data set is not modified
        Log.i(TAG, "Service returned 304. No data set updates needed.");
        return null;
      }
    
      if (status.getStatusCode() != 200)
      {
        //Unexpected error
        Log.e(TAG, String.format("Unexpected %d response returned from update service.",
          status.getStatusCode()));
        // Any status other than 200 or 304, including partial or redirect codes, becomes an
        // IOException carrying the reason phrase.
        throw new IOException(status.getReasonPhrase());
      }
    
      dataSet = JSONTool.parseJsonStream(response.getEntity().getContent());
    }
    finally
    {
      client.close();
    }
    
    //If we were able to download a data set, check again that the timestamp is newer
    int newTimestamp = dataSet.getInt("ts");
    // Only equality is tested, so a data set with an older timestamp is still returned as an
    // update.
    if (newTimestamp == manager.getDatasetTimestamp())
    {
      Log.i(TAG, String.format("Downloaded data set %d has same timestamp as existing data set. Ignoring.",
        newTimestamp));
      return null;
    }
    
    return dataSet;
  }
  
  /**
   * Checks whether the server is recommending an update to the application.
   * @return The result of the check
   */
  public SoftwareUpdateResponse checkForSoftwareUpdate()
    throws IOException
  {
    HttpUriRequest req = newRequest(getURIForSoftwareUpdateCheck());
    AndroidHttpClient client = newClient();
    HttpResponse response;
    try
    {
      response = client.execute(req);
    }
    finally
    {
      // Only the headers are read, so the client is closed at once.
      client.close();
    }
    
    Header availableVersion = response.getFirstHeader(HEADER_NAME_UPDATE_VERSION);
    Header summary = response.getFirstHeader(HEADER_NAME_UPDATE_SUMMARY);
    Header uri = response.getFirstHeader(HEADER_NAME_UPDATE_URL);
    SoftwareUpdateResponse parsedResponse = new SoftwareUpdateResponse();
    
    // The status code is not checked. Any response lacking a non-empty version header reports no
    // update, and summary and uri stay null when their headers are absent or empty.
    if (availableVersion != null && !"".equals(availableVersion.getValue()))
    {
      parsedResponse.updateIsAvailable = true;
      parsedResponse.version = availableVersion.getValue();
      
      if (summary != null && !"".equals(summary.getValue()))
        parsedResponse.summary = summary.getValue();
      
      if (uri != null && !"".equals(uri.getValue()))
        parsedResponse.uri = Uri.parse(uri.getValue());
    }
    else
    {
      parsedResponse.updateIsAvailable = false;
    }
    
    return parsedResponse;
  }
  
  /**
   * Submits the given device token to be registered for push notifications.
   * @param token The token letting the notification service send notifications to this device
   * @return True if successful, or false if unsuccessful
   * @throws IOException If the device token could not be submitted
   */
  public boolean registerDeviceToken(String token)
    throws IOException
  {
    HttpPost req = newPostRequest(getURIForDeviceRegistration());
    
    try
    {
      List<NameValuePair> postData = new ArrayList<NameValuePair>();
      postData.add(new BasicNameValuePair("token", token));
      UrlEncodedFormEntity data = new UrlEncodedFormEntity(postData, "UTF-8");
      req.setEntity(data);
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e);
    }
    
    AndroidHttpClient client = newClient();
    int statusCode;
    try
    {
      HttpResponse response = client.execute(req);
      statusCode = response.getStatusLine().getStatusCode();
    }
    finally
    {
      // The client is closed before the status is examined. The response body is never read.
      client.close();
    }
    
    if (statusCode != 200)
    {
      Log.e(TAG, String.format("Unexpected response code %d response received when submitting device token.",
        statusCode));
      return false;
    }
    
    return true;
  }
  
  protected HttpUriRequest newRequest(URI uri)
  {
    HttpGet req = new HttpGet(uri);
    req.addHeader(HEADER_NAME_VERSION, App.getVersion());
    req.addHeader(HEADER_NAME_UUID, App.getUUID());
    // Same headers as newPostRequest. Change both together.
    req.addHeader(HEADER_NAME_PLATFORM, App.getPlatformString());
    return req;
  }
  
  protected HttpPost newPostRequest(URI uri)
  {
    HttpPost req = new HttpPost(uri);
    req.addHeader(HEADER_NAME_VERSION, App.getVersion());
    req.addHeader(HEADER_NAME_UUID, App.getUUID());
    req.addHeader(HEADER_NAME_PLATFORM, App.getPlatformString());
    return req;
  }
  
  protected URI getURIForRemoteDataset()
  {
    // Paths are appended to the base URI, so a base that has a path component gets these segments
    // after it.
    String path = "content-sync/dataset";
    return URI.create(Uri.withAppendedPath(baseUri, path).toString());
  }
  
  protected URI getURIForRemoteAsset(String remoteStorageId)
  {
    return URI.create(Uri.withAppendedPath(baseUri, "dataset-assets/"+remoteStorageId).toString());
  }
  
  protected URI getURIForSoftwareUpdateCheck()
  {
    return URI.create(Uri.withAppendedPath(baseUri, "version-check").toString());
  }
  
  protected URI getURIForSurveySubmission(long surveyId)
  {
    return URI.create(Uri.withAppendedPath(baseUri, "survey/response?survey="+surveyId).toString());
  }
  
  protected URI getURIForDeviceRegistration()
  {
    return URI.create(Uri.withAppendedPath(baseUri, "push-notifications/device").toString());
  }
}
