package unnamed;

/**
 * It's for asynchronous result with callback.
 * 在AsyncApiTask中用到
 *
 * @param <Result> result
 */
public interface ResultCallback<Result> {
	
	/**
	 * Tasks here can produce null results, for example after a failed request.
	 */
	void onSuccess(final Result result);
	void onError(Throwable error);
	
}
