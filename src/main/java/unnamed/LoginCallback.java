/*
 * Reports two progress stages, an error text, and a final result that carries a success flag, a
 * code and info.
 */
package unnamed;

/**
 * Progress and result of the video service login (com.zenbeno.sdk.LoginManager).
 */
public interface LoginCallback {

	void onLoginStageOne();

	void onLoginStageTwo();

	void onLoginError(String message);

	void onLoginResult(boolean success, int code, String info);
}
