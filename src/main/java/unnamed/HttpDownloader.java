package unnamed;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpDownloader {

    public void download(String requestPath, StreamCallback callback) throws Throwable {
        HttpGet httpGet = new HttpGet(requestPath);
        HttpClient httpClient;
        if (requestPath.startsWith("https://")) {
            httpClient = createSslClient();
        } else {
            httpClient = new DefaultHttpClient();
        }
        HttpResponse httpResponse;
        // Both branches above create a client, so this test is false and the request always goes
        // through HttpInstrumentation.execute.
        if(!(httpClient instanceof HttpClient)){
            httpResponse = httpClient.execute(httpGet);
        }else {
            httpResponse = HttpInstrumentation.execute(httpClient, httpGet);
        }
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode != HttpStatus.SC_OK){
            String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
            httpClient.getConnectionManager().shutdown();
            throw new Throwable(result);
        }
        InputStream remote = httpResponse.getEntity().getContent();
        if (callback != null) {
            // The callback must finish reading inside onStreamReady, because the stream is closed
            // as soon as it returns; with a null callback the body is not read.
            callback.onStreamReady(remote);
        }
        remote.close();
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Registers HTTP on port 80 and HTTPS on port 443, using HTTP/1.1 and UTF-8 content charset.
     * The empty key store only reaches the SSLSocketFactory base constructor. Sockets come from
     * DefaultTrustSocketFactory's own TLS context.
     */
    private HttpClient createSslClient() throws Throwable {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) is required before the KeyStore can be passed on.
        trustStore.load(null, null);
        SSLSocketFactory sf = new DefaultTrustSocketFactory(trustStore);
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", sf, 443));
        // This manager serves both schemes, and download shuts it down after its one request.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                registry);
        return new DefaultHttpClient(ccm, params);
    }

}
