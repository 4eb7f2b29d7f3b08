package belletec.frame.http;

/**
 * Result of a BelletecHttp request: status code, message (null on success, else the HTTP reason
 * or the failure text) and the body text.
 */
public class BelletecResponse {

	private final int code;
	private final String message;
	private final String content;

	public BelletecResponse(int code, String message, String content) {
		this.code = code;
		this.message = message;
		this.content = content;
	}

	public int code() {
		return code;
	}

	public String message() {
		return message;
	}

	public String content() {
		return content;
	}

	/** True for an HTTP 2xx answer. */
	public boolean success() {
		return code >= 200 && code < 300;
	}
}
