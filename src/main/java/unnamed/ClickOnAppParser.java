/*
 * Parses the reply to an app-click report into an AppLabel whose label is the "status" string of
 * the "result" object. JSON, index and cast failures become ParseException, and StringParser has
 * already rejected bodies carrying "error" or "!error".
 */
package unnamed;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.AppLabel;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.cydavia.sdk.core.ws.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ClickOnAppParser extends StringParser {

	@Override
	protected AppLabel parse(String responseBody) throws ParseException {
		return this.checkErrors(responseBody);
	}

	protected AppLabel checkErrors(String jsonString) throws ParseException {

		SdkUtils.logDebug("ClickOnAppParser", jsonString);
		AppLabel result = new AppLabel();
		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			JSONObject object = json.getJSONObject("result");
			// The optional "url" entry is only logged; opt gives null when it is absent, which is
			// logged as "null".
			CpicLog.logDebugWithTag("ClickOnAppParser",object.opt("url")+"");
			if(object != null){
				// A missing status throws JSONException, which becomes a ParseException carrying
				// the raw body.
				result.setLabel(object.getString("status"));
			}
		} catch (JSONException e) {
			throw new ParseException(e.getLocalizedMessage(), jsonString);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new ParseException(e.getLocalizedMessage());
		} catch (ClassCastException e) {
			throw new ParseException(e.getLocalizedMessage());
		}

		return result;
	}

}
