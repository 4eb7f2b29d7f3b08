/*
 * Also receives the user name and password the task was started with.
 */
package unnamed;

/**
 * Result of a LoginTask: error is null on success, else the text to show.
 */
public interface LoginResultListener {

	void onResult(String userName, String passWord, String error);
}
