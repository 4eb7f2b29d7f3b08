/*
 * Receives an open response stream, which the downloader closes once this returns.
 */
package unnamed;

import java.io.InputStream;

public interface StreamCallback {

    public void onStreamReady(InputStream s);

}
