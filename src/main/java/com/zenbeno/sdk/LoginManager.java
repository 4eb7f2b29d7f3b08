/*
 * Logs a user in two stages. login sends an HTTP GET with the phone and password to host, and a
 * successful JSON reply yields an account, IP and port that connect passes to SdkJni. Status from
 * SdkJni arrives through a LoginListener registered just before connect, and handler relays it to
 * the LoginCallback set by setListener. release removes that listener. Every relay checks listener
 * for null, so events that arrive before setListener are dropped.
 */
package com.zenbeno.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.seldeto.hycsdk.HycSdkListeners;
import com.seldeto.hycsdk.SdkJni;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.HttpRequest;
import unnamed.HttpTask;
import unnamed.LoginCallback;

public class LoginManager {
	
	/**
	 * Message codes for handler; the values 100 and 200 match the status strings onLogin maps to
	 * them.
	 */
	private final int msgStageOne = 100;
	private final int msgStageTwo = 200;
	private final int msgError = 26074;
	private LoginCallback listener;
	private Context context;
	private final String host;//服务器地址
	private final String phone;//用户手机号
	private final String appKey;//分配给用户的appKey
	private final String password;//分配给用户的密码 
	
	private HycSdkListeners.LoginListener loginListener;
	
	public LoginManager(Context context, String ipport, String serverOsId, String phone, String hycpuKey, String hycpuPW) {
		super();
		this.context = context;
		this.host = ipport;
		this.phone = phone;
 		this.appKey = hycpuKey;
		this.password = hycpuPW;
	}
	
	/**
	 * Built with the no-argument Handler constructor, so stage and error callbacks run on the
	 * Looper of the thread that constructed this LoginManager.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgStageOne:
				if (listener != null) {
					listener.onLoginStageOne();
				}
				break;
			case msgStageTwo:
				if (listener != null) {
					listener.onLoginStageTwo();
				}
				break;
			case msgError:
				if (listener != null) {
					// obj is null for the error that connect posts, so onLoginError can receive
					// null.
					listener.onLoginError((String)msg.obj);
				}
				break;
			default:
				break;
			}

		};
	};
	

	/**
	 * 注册登录状态的监听者
	 */
	private void registerLoginListener() {
		loginListener = new HycSdkListeners.LoginListener() {
			
			@Override
			public void onLogin(String status, String info, int type) {
				if (type == 0) {
					try {
						// "100" and "200" become stage messages, any other number becomes an error
						// carrying info, and a non-numeric status lands in the catch as a generic
						// error.
						switch (Integer.valueOf(status)) {
						case 100:
							Message stageOneMsg = new Message();
							stageOneMsg.what = msgStageOne;
							handler.sendMessage(stageOneMsg);						
							break;
						case 200:
							Message stageTwoMsg = new Message();
							stageTwoMsg.what = msgStageTwo;
							handler.sendMessage(stageTwoMsg);
							break;
						default:
							Message errorMsg = new Message();
							errorMsg.what = msgError;
							errorMsg.obj = info;
							handler.sendMessage(errorMsg);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						AppLog.logException(e);
						Message errorMsg = new Message();
						errorMsg.what = msgError;
						errorMsg.obj = "登录异常";
						handler.sendMessage(errorMsg);
					}
				}
			}
		};
		SdkJni.getinstance().addLoginListener(loginListener);
	}
	
	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	/**
	 * 获取 连接服务器的ip地址
	 */
	public void login() {
		
		// Phone and password are URL-encoded into the query string, and the request has no body.
		String url = String.format("http://%s/caf-carassess-web/fingertipAppManager/appLogin?p13=%s&pwd=%s", 
				host, Uri.encode(phone), Uri.encode(password));
		
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");      
		headers.put("From", phone);
		
		HttpRequest request = new HttpRequest("GET", url, headers, null);
		
		HttpTask loginTask = new HttpTask() {

			@Override
			protected void onPostExecute(Object object) {
				handleResponse((HttpRequest)object);
			}

			protected void handleResponse(HttpRequest response) {

				if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
					String responseText = new String(response.getContent());
					try {
						JSONObject jsonObject = new JSONObject(responseText);
						int result = jsonObject.getInt("result");
						String resultInfo = jsonObject.getString("resultInfo");
						// Any other result reports false with code 0 and resultInfo; a missing
						// loginInfo field, or a missing field inside it, throws JSONException,
						// which is reported the same way.
						if (result == 1) {
							JSONObject loginInfoObject = jsonObject.getJSONObject("loginInfo");
							if (loginInfoObject != null) {
								final String hycAccount = loginInfoObject.getString("hycAccount");
								final String loginIp = loginInfoObject.getString("loginIp");
								final int loginPort = loginInfoObject.getInt("loginPort");
								if (listener != null) {
									listener.onLoginResult(true, 1, hycAccount);
								}
								// Registered before connect, so status from SdkJni's Login call
								// has a listener to reach; each successful reply registers a new
								// listener object.
								registerLoginListener();
								connect(loginIp, loginPort, hycAccount);
							}
						} else {
							if (listener != null) {
								listener.onLoginResult(false, 0, resultInfo);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onLoginResult(false, 0, e.getMessage());
						}
					}
				} else {
					if (listener != null) {
						// Non-200 replies pass the HTTP status code and message straight to
						// onLoginResult.
						listener.onLoginResult(false, response.getStatusCode(), response.getStatusMessage());
					}
				}
			}

		};
		loginTask.execute(request);
	}

	/**
	 * 通过从服务器获取的数据，登录服务器
	 * 
	 * @param serverAddress
	 * @param port
	 * @param osId
	 */
	public void connect(String serverAddress, final int port, String osId) {
		SdkJni.getinstance().SetADNS(serverAddress, port);
		// osId is the hycAccount from the login reply; a nonzero return only posts an error
		// without a message.
		int loginResult = SdkJni.getinstance().Login(osId, appKey, password);
		if (loginResult != 0) {
			Message errorMsg = new Message();
			errorMsg.what = msgError;
			handler.sendMessage(errorMsg);
		}
	}
	
	public void release() {
		unregisterLoginListener();
	}
	
	private void unregisterLoginListener() {
		// Passes null if login never succeeded, because loginListener is only set on a successful
		// reply.
		SdkJni.getinstance().removeLoginListener(loginListener);
	}

}
