package com.cydavia.sdk.core.ws;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.RequestCallback;
import com.cydavia.sdk.core.utils.SdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.conn.ConnectTimeoutException;

import unnamed.ResponseParser;

/**
 * Base class of the Cydavia HTTP request objects.
 * 
 * To process a request, construct an instance of this object and then call getResult(). The operation will be synchronous and will wait for the HTTP request to complete before
 * returning a result.
 * 
 */
public class BaseRequest<T> implements Runnable {

  protected RequestCallback<T> callback;
  protected ResponseParser<T> parser;
  /**
   * Passed to the reader as its connect timeout before every read.
   */
  protected int timeoutMillis = 60000; // default connection timeout is 60 seconds.
  /**
   * Used only as the initial buffer capacity, not as a read limit. For example, a 20 KB response
   * still reads fully and starts from a 5120-byte buffer.
   */
  protected int bufferSize = 5 * 1024;   // initial buffer size, 5KB
  protected String encoding = "UTF-8";
  private HttpDataReader reader;

  /**
   * 
   * @return
   * @throws EASError
   */
  public T getResult() {
    // Runs on the calling thread. On failure, onFailure runs first and then the EASError
    // propagates.
    return execute();
  }

  /**
   * If callback was instantiated, make this a Runnable object. Any exceptions here should result in a call to the in/out callback.
   */
  @Override
  public void run() {
    // Asynchronous use requires a callback. Without one there is nowhere to report the result.
    if (callback == null) {
      throw new NullPointerException("Callback is null.");
    }
    try {
      execute();
    }
    catch (EASError e) {
      // execute has already passed this failure to the callback through onFailure.
    }
  }

  protected T execute() {
    T result = null;
    try {
      ByteArrayOutputStream dataStream = null;
      try {
        // HttpDataReader ignores this argument and uses the url given at its construction.
        dataStream = this.readFromUrl(null);
      } catch (SocketTimeoutException ste) {
        CpicLog.logError("Cydavia--SocketTimeoutException while reading data... " + ste.getMessage());
        // The status code is -1 if no response has been received on a fresh reader.
        throw new EASError(reader.getStatusCode(), "ERR:网络异常，请检查您的网络是否正常！", ste);	
      } catch (ConnectTimeoutException e){
    	CpicLog.logError("Cydavia--ConnectTimeoutException while reading data... " + e.getMessage());
        throw new EASError(reader.getStatusCode(), "ERR:网络异常，请检查您的网络是否正常！", e);	
      } catch (SocketException e) {
    	CpicLog.logError("Cydavia--ConnectTimeoutException while reading data... " + e.getMessage());
        throw new EASError(reader.getStatusCode(), "ERR:网络异常，请检查您的网络是否正常！", e);	
      }
      catch (IOException ioe) {
        if (ioe != null){
        	 CpicLog.logError("Cydavia--IOException while reading data... " + ioe.getMessage());
        }
       
        // remember that this is RETHROWING a custom exception. This will also be cached.
        throw new EASError(reader.getStatusCode(), "IOException while reading data.", ioe);
      }

      // Codes of 400 and above are already thrown as EASError by HttpDataReader. This check also
      // rejects the remaining codes, e.g. 204 or 302.
      if (reader.getStatusCode() != HttpStatus.SC_OK) {
    	 ParseException parseException = new ParseException("http code error : " + reader.getStatusCode());
         throw new EASError(reader.getStatusCode(), reader.getStatusMessage(), parseException);
      }

      try {
        result = this.parse(dataStream);
      }
      catch (ParseException e) {
        // remember that this is RETHROWING a custom exception. This will also be cached.
        throw new EASError(e.getLocalizedMessage(), e.getJSONString());
      }
      catch (EASError e) {
        // Rethrown as is, so the generic Exception catch below does not rewrap it.
        throw e;
      }
      catch (Exception e) {
        // remember that this is RETHROWING a custom exception. This will also be cached.
        throw new EASError(e.getLocalizedMessage(), e.getMessage());
      }
      // Reached only after a 200 status and a successful parse.
      this.onSuccess(result);
    }
    catch (EASError e) {
      /**
       * A final failure, could be:
       * IOException
       * ParseException
       * EASError
       * all exceptions thrown above
       */
      this.onFailure(e);

      // the exception will continue to be thrown so that subsequent calls will continue to fail
      // if the transaction is retried, then it will call getResult() again and throw the exception.
      throw e;
    }
    return result;
  } // end execute()

  /**
   * After a request has been executed, the parser will be called. If not parser is specified, then the base class returns the binary data stream.
   * 
   * @param data
   * @throws ParseException
   */
  protected T parse(ByteArrayOutputStream data) throws ParseException, EASError {
    // With no parser, the raw stream is returned through an unchecked cast. data is null when the
    // response had no entity, and the parser then receives null.
    return (parser != null ? parser.parseBytes(data != null ? data.toByteArray() : null) : (T) data);
  }

  protected ByteArrayOutputStream readFromUrl(URL url) throws IOException, ConnectTimeoutException {

    if (reader == null) {
      throw new NullPointerException("Reader is null");
    }

    // Reapplied before every read, so changes to the timeout or buffer size take effect on
    // retries.
    reader.setConnectTimeout(timeoutMillis);
    reader.setInitialBufferSize(bufferSize);

    try {
      return reader.readFromUrl(url);
    }
    catch (ConnectTimeoutException e){
      throw e;
    }
    	
    
  }

  /**
   * Disconnect the input stream.
   */
  public void disconnect() {
    if (reader != null) {
      reader.disconnect();
    }
  }

  /**
   * A null result skips the detail log but is still passed to the callback.
   */
  final protected void onSuccess(T object) {
    SdkUtils.logDebug("Cydavia", "Success");
    if (object != null) {
      SdkUtils.logDebug("Cydavia", object.toString());
    }
    if (callback != null) {
      this.callback.onSuccess(object);       // CALLBACK -- SUCCESS
    }
  }

  final protected void onFailure(Throwable error) {
    SdkUtils.logDebug("Cydavia", "Failure");
    SdkUtils.logDebug("Cydavia", "Class: " + error.getClass().toString());
    SdkUtils.logDebug("Cydavia", "Message: " + error.getMessage());
    // Disconnecting also clears the reader's reading flag, which ends any byte loop still in
    // progress.
    this.disconnect();
    if (callback != null) {
      this.callback.onFailure(error); // CALLBACK -- FAILURE
    }else {
    	 CpicLog.logError("Cydavia--CydaviaRequest failure! - Message: "+error.getMessage());
    }
  }

  /**
   * @param reader
   *          the reader to set
   */
  public void setReader(HttpDataReader reader) {
    this.reader = reader;
  }

  /**
   * @param parser
   *          the parser to set
   */
  public void setParser(ResponseParser<T> parser) {
    this.parser = parser;
  }

}
