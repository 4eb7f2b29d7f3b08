/*
 * Callback that receives a message, a callback id and a status code.
 */
package unnamed;

public interface StatusListener {
    public void onResult(String message, String callbackId, String statusCode);
}
