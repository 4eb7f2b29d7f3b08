/*
 * Reads a password-change reply into a StatusCode that holds the top-level integer "result". On
 * malformed JSON it logs the stack trace and returns null instead of throwing ParseException.
 */
package unnamed;

import android.util.Log;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.StatusCode;
import com.cydavia.sdk.core.ws.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChangePasswordParser extends StringParser {

	private final String tag = ChangePasswordParser.class.getSimpleName();

	@Override
	protected StatusCode parse(String responseBody) throws ParseException {
		return checkErrors(responseBody);
	}

	protected StatusCode checkErrors(String jsonString) throws ParseException {

		// The full raw response is written to the info log before parsing.
		CpicLog.logInfoWithTag(tag,jsonString);
		StatusCode statusCode = null;
		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			if(json != null){
				statusCode = new StatusCode();
				statusCode.setCode(json.getInt("result"));
			}
		} catch (JSONException e) {
			CpicLog.logErrorWithTag(tag,Log.getStackTraceString(e));
			statusCode = null;
		}

		return statusCode;
	}

}
