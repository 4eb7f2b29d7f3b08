/*
 * Parses the reply to an install report into an AppNoteInfo whose note is the "result" object
 * written back out as text. It runs after StringParser has rejected bodies carrying "error" or
 * "!error", and parsing failures become ParseException.
 */
package unnamed;

import com.cydavia.sdk.appcatalog.model.AppNoteInfo;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.cydavia.sdk.core.ws.ParseException;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SubareaParser extends StringParser {

	@Override
	protected AppNoteInfo parse(String responseBody) throws ParseException {
		return this.checkErrors(responseBody);
	}

	protected AppNoteInfo checkErrors(String jsonString) throws ParseException {

		SdkUtils.logDebug("SxtbsubareaParser", jsonString);
		AppNoteInfo result = new AppNoteInfo();
		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			// getJSONObject requires "result" to be an object; a string or a missing value throws
			// JSONException, which becomes a ParseException carrying the raw body.
			Object object = json.getJSONObject("result");
			if(object != null){
				// The object is serialised through JSONObjectInstrumentation.toString rather than
				// by calling toString on it directly.
				result.setNote((object instanceof JSONObject?JSONObjectInstrumentation.toString((JSONObject) object):object.toString()));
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
