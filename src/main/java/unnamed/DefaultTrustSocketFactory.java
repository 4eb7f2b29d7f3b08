/*
 * Adapts the Apache client's SSLSocketFactory so both socket-creating methods draw from a private
 * TLS SSLContext with default managers. The base class still supplies the hostname verifier. The
 * key store given to the constructor goes only to super.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket factory for the Apache client whose sockets come from its own TLS context, not from the
 * key store passed to the base class.
 */
public class DefaultTrustSocketFactory extends SSLSocketFactory {

    /**
     * Created after the base constructor runs, so NoSuchAlgorithmException surfaces from the
     * constructor.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public DefaultTrustSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        // null trust managers select the platform's default certificate validation
        sslContext.init(null, null, null);
    }

    /**
     * Layers TLS over an existing socket; autoClose closes the underlying socket along with it.
     * The host name is checked with the verifier set on this factory, as the base factory does.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // The cast holds because a JSSE socket factory returns an SSLSocket when layering over an
        // existing socket.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        try {
            // A failed check closes the new socket before rethrowing, so no socket is left open.
            // With autoClose true, this also closes the plain socket beneath it.
            getHostnameVerifier().verify(host, sslSocket);
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // No host is known yet, so no hostname check happens here.
        return sslContext.getSocketFactory().createSocket();
    }
}
