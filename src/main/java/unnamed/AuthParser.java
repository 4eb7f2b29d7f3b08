/*
 * Parses a login response into a SessionInfo. The body holds a "result" object whose own integer
 * "result" is the status code: a non-zero code throws EASError with the server message, and zero
 * copies whichever session fields are present. After a successful parse it writes the app version,
 * the Build fields and the login name to the log file, ignoring any failure there so the returned
 * result cannot change. It runs after StringParser has rejected bodies with an "error" or "!error"
 * key.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.AppCatalog;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.EASEWebserviceMethod;
import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.model.SessionData;
import com.cydavia.sdk.core.model.SessionInfo;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.cydavia.sdk.core.ws.ParseException;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Class to parse the return data from an authentication request.
 *
 */
public class AuthParser extends StringParser {
	
	@Override
	protected SessionInfo parse(String responseBody) throws ParseException {
		return this.checkErrors(responseBody);
	}
	
	protected SessionInfo checkErrors(String jsonString) throws ParseException {
		SdkUtils.logDebug("AuthParser", "Parsing authentication response");
		SessionInfo result = new SessionInfo();
		int code = 0;
		
		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			
			JSONObject action = json.getJSONObject("result");
			// For example, {"id":1,"result":{"result":0,"sessionToken":"t"}} yields a SessionInfo
			// with token "t"; a code of 5 throws EASError(5, message) and skips the login logging.
			code = action.getInt("result");
			SdkUtils.logDebug("AuthParser", "error code=" + code);
			if (code != 0) {
				throw new EASError(code, action.getString("message"), null);
			} else {
				if (action.has("sessionToken")) {
					result.setSessionToken(action.getString("sessionToken"));
				}
				
				// The call ID comes from the top-level "id", so that key is required even on
				// success; a missing id throws JSONException, which becomes ParseException.
				result.setCallID(EASEWebserviceMethod.fromInt(json.getInt("id")));
				
				if (action.has("sessionData")) {
					// Only the presence of sessionData is recorded; its contents are not copied
					// into the new SessionData.
					result.setSessionData(new SessionData());
				}
				
				if (action.has("is_p13_user")){
					result.setIs_p13_user(action.getBoolean("is_p13_user"));
				}
				
				if (action.has("corpcode")){
					result.setCorpcode(action.getString("corpcode"));
					CpicLog.logDebugWithTag("hfhf", "corpcode:   "  + result.getCorpcode());
				}

				if (action.has("sessionRandom")){
					result.setSessionRandom(action.getString("sessionRandom"));
				}
				
				if (action.has("loginName")) {
					result.setLoginName(action.getString("loginName"));
				}
				
				if(action.has("p13info")){
					result.setP13info(action.getString("p13info"));
					CpicLog.logDebugWithTag("hfhf",action.getString("p13info") +"===============p13info=========");
				}else{
					// A missing p13info is stored as "" rather than left unset.
					result.setP13info("");
					CpicLog.logDebugWithTag("hfhf","p13info为空");
				}

				String supportEmail = action.optString("supportEmail", "");
				// The literal text "null" is turned into "", and a missing supportEmail also gives
				// "".
				result.setSupportEmail("null".equals(supportEmail) ? "" : supportEmail);
			}
			
			//收集登录信息，不影响原有流程
			try {
				LogFile.logMulti("Login", "version", versionInfo());
				LogFile.logMulti("Login", "mobile", deviceInfo());
				String loginName = result.getLoginName();
				if (loginName != null) {
					LogFile.log("Login", "loginName", result.getLoginName());
				}
			} catch (Exception ex) {}
			
		} catch (EASError e1) {
			// Rethrown unchanged so the server's code and message reach the caller instead of a
			// ParseException.
			throw e1;
		} catch (JSONException e) {
			throw new ParseException(e.getLocalizedMessage());
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ParseException(e.getLocalizedMessage());
		} catch (ClassCastException e) {
			throw new ParseException(e.getLocalizedMessage());
		}
		
		return result;
	}
	
	private String deviceInfo() {
        StringBuffer sb = new StringBuffer();
        try {
            // Reads each field declared on Build through reflection with get(null); any exception
            // ends the loop, so the text holds only the fields read before it.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString());
                sb.append("\n");
            }
        } catch (Exception e) {

        }

        return sb.toString();
    }
    
    private String versionInfo() {
        String versionInfo = "Version unknown!";
        try {
            StringBuffer sb = new StringBuffer();
            // Needs AppCatalog.appContext to be set; any failure leaves the placeholder text in
            // place.
            Context context = AppCatalog.appContext;
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("versionCode=" + pi.versionCode).append("\n");
            sb.append("versionName=" + pi.versionName);
            versionInfo = sb.toString();
        } catch (Exception e) {
        }

        return versionInfo;
    }
}
