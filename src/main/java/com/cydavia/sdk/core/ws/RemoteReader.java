package com.cydavia.sdk.core.ws;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Package-private base reader. Subclasses set statusCode, which BaseRequest reads through
 * getStatusCode().
 */
class RemoteReader {

  private HttpURLConnection connection;
  private int connectTimeout;
  private int initialBufferSize;
  private boolean reading;
  protected int statusCode = -1;

  public RemoteReader() {
  }

  /**
   * Open a connection to the server.
   */
  public ByteArrayOutputStream readFromUrl(URL url) throws IOException {
    // Reset so a failed read never reports the code of an earlier request.
    this.statusCode = -1;
    this.connection = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
    this.connection.setConnectTimeout(connectTimeout);
    InputStream inputStream = null;
    ByteArrayOutputStream dataStream;
    try {
      // open an InputStream
      inputStream = new BufferedInputStream(connection.getInputStream());
      dataStream = readStream(inputStream);
    }
    finally {
      try {
        // get the status code, unless disconnect() from another thread cancelled the read: its
        // partial data is returned with the status code left at -1
        HttpURLConnection connection = this.connection;
        if (connection != null) {
          this.statusCode = connection.getResponseCode();
        }
        // Close the input stream
        if (inputStream != null) {
          inputStream.close();
        }
      }
      catch (IOException e) {
        // ignore. status code won't be changed.
      }
      finally {
        disconnect();
      }
    }
    return dataStream;
  }

  /**
   * Reads from an input stream and returns a data stream. If the input stream is null, then null will be returned.
   * Reading stops early if the connection is terminated.
   * 
   * @param inputStream
   * @return
   * @throws IOException
   */
  public ByteArrayOutputStream readStream(InputStream inputStream) throws IOException {

    ByteArrayOutputStream dataStream = null;
    reading = true;
    if (inputStream != null) {
      // available() is only an estimate and is capped by initialBufferSize as the initial capacity. For
      // example, 12000 available with initialBufferSize 5120 gives capacity 5120, and reading continues to
      // the end. initialBufferSize is 0 if never set.
      int n = Math.min(inputStream.available(), initialBufferSize);
      // 数据长度不能小于0
      if (n < 0) {
        throw new IOException("RemoteReader unable to read InputStream.");
      }
      dataStream = new ByteArrayOutputStream(n);
      int current;
      // stop at the end of the stream or when disconnected.
      current = inputStream.read();
      // disconnect() may clear reading, which ends the loop early and returns the bytes read so
      // far.
      while (current != -1 && reading) {
        // write the byte
        dataStream.write((byte) current);
        // read the next byte
        current = inputStream.read();
      }
    }

    return dataStream;
  }

  /**
   * Close the connection.
   */
  public synchronized void disconnect() {
    if (connection != null) {
      connection.disconnect();
      connection = null;
    }
    // Cleared even when there is no open connection, so an HttpDataReader read loop also stops.
    reading = false;
  }

  public void setConnectTimeout(int timeoutMillis) {
    connectTimeout = timeoutMillis;
  }

  public void setInitialBufferSize(int initialBufferSize) {
    this.initialBufferSize = initialBufferSize;
  }

  public int getStatusCode() {
    return this.statusCode;
  }

}
