package com.cydavia.sdk.core.ws;

import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Allows the user to add parameters to an HTTP GET or POST.
 * 
 */
public class HttpDataReader extends RemoteReader {

  private RequestMethod requestMethod;
  private String url;
  private String body;
  private ArrayList<NameValuePair> formParams;
  private ArrayList<NameValuePair> headers;
  /**
   * These two fields govern this reader's timeouts, because readFromUrl is overridden and
   * RemoteReader's connectTimeout is never consulted here.
   */
  private int connectTimeout = 60 * 1000; // value in milliseconds (this is 60 seconds)
  private int readTimeout = 60 * 1000;   // value in milliseconds (this is 60 seconds)
  
  /**
   * @return the statusMessage
   */
  public String getStatusMessage() {
    return statusMessage;
  }

  /**
   * Stays null until a response has been received.
   */
  private String statusMessage;

  /**
   * 
   * @param url
   */
  public HttpDataReader(String url) {
    this.url = url;
    formParams = new ArrayList<NameValuePair>();
    headers = new ArrayList<NameValuePair>();
  }

  /**
   * 内容：添加HTTP请求的头部字段<p>
   * 参数：name,value:需要添加的头部字段的name,value <p>
   * 返回值：无<p>
   */
  public void addHeader(String name, String value) {
    headers.add(new BasicNameValuePair(name, value));
  }

  /**
   * 
   * @param json
   */
  public void setBody(String json) {
    //log body without logging the user password
	String novalue="******";
    // Masks the password value in the log only; the body keeps the real value. For example,
    // {"password":"abc"} is logged as {"password":"******"}.
    String log=json.replaceAll("\"password\"\\s*:\\s*\".*?\"", "\"password\":\""+novalue+"\"");
    SdkUtils.logDebug("DataReader", log);
    this.body = json;
  }

  /**
   * Specifies whether the HTTP call will be a GET or POST.
   * 
   * @param method
   */
  public void setRequestMethod(RequestMethod method) {
    this.requestMethod = method;
  }

  /**
   * We will encode the parameters using the UTF-8 standard.
   * 
   * @return
   * @throws IOException
   */
  public HttpUriRequest buildRequest() throws IOException {

    HttpUriRequest request = null;
    // requestMethod must be set first. A null value throws NullPointerException in this switch.
    switch (requestMethod) {
      case POST: {
        HttpPost postRequest = new HttpPost(url);
        for (NameValuePair nvp : headers) {
          postRequest.addHeader(nvp.getName(), nvp.getValue());
        }
        // The body takes precedence: when both a body and form params exist, the form params are
        // not sent.
        if (body != null) {
          postRequest.setEntity(new StringEntity(body, "UTF-8"));
        }
        else if (!formParams.isEmpty()) {
          postRequest.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
        }
        request = postRequest;
        break;
      }
      case GET: {
        String params = "";
        if (!formParams.isEmpty()) {
          params += "?";
        }
        for (NameValuePair nvp : formParams) {
          // Only values are URL-encoded, not names, and spaces become "+".
          String paramEncoded = nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8");
          // After "?" the length is 1, so the first pair is appended without "&". For example, a=1
          // and b=2 give "?a=1&b=2".
          if (params.length() > 1) {
            params += "&" + paramEncoded;
          }
          else {
            params += paramEncoded;
          }
        }
        HttpGet getRequest = new HttpGet(url + params);
        for (NameValuePair nvp : headers) {
          getRequest.addHeader(nvp.getName(), nvp.getValue());
        }
        request = getRequest;
        break;
      }
    }
    return request;
  }

  @Override
  public ByteArrayOutputStream readFromUrl(URL url) throws IOException {
    ByteArrayOutputStream returnStream = null;
    InputStream inputStream = null;
    BasicHttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
    HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
    HttpClient client = new DefaultHttpClient(httpParameters);
    try {
      HttpUriRequest request = this.buildRequest();

      // execute the request through the instrumentation wrapper
      HttpResponse response = HttpInstrumentation.execute(client, request);
      // Stored before the >= 400 check so BaseRequest can report the code when the EASError below
      // propagates.
      this.statusCode = response.getStatusLine().getStatusCode();
      this.statusMessage = response.getStatusLine().getReasonPhrase();

      SdkUtils.logDebug("Data reader", "response code=" + this.statusCode);
      SdkUtils.logDebug("Data reader", "message=" + this.statusMessage);

      // -- Server error
      if (this.statusCode >= 400) {
        // just throw this custom exception right now
        // don't worry about other behaviour (parsing json response) this
        // exception is meant to be cached above.
        throw new EASError(this.statusCode, this.statusMessage, null);
      }
      else {
        // get the response
        HttpEntity entity = response.getEntity();
        // With no entity, null is returned and BaseRequest passes null to the parser.
        if (entity != null) {
          // A Simple JSON Response Read
          inputStream = entity.getContent();
          // The buffer's initial size comes from the initialBufferSize value set by BaseRequest.
          returnStream = this.readStream(inputStream);
        }

      }
    }
    catch (IOException e) {
      // just rethrow this. The calling function will catch this.
      throw e;
    }
    catch (IllegalStateException e) {
      // just rethrow this. The calling function will catch this.
      throw e;
    }
    finally {
      if (inputStream != null) {
        // The stream is closed before the connection manager shuts down, even when an exception
        // was thrown.
        inputStream.close();
      }
      // When HttpClient instance is no longer needed, shut down the connection manager to ensure
      // immediate deallocation of all system resources
      client.getConnectionManager().shutdown();
    }
    return returnStream;
  }

}
