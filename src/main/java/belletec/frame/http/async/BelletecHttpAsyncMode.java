package belletec.frame.http.async;

/**
 * HTTP verb of a BelletecHttpTask.
 */
public enum BelletecHttpAsyncMode {
	GET, POST
}
