/*
 * Turns the update-check reply into an AppDetailInfo after StringParser has rejected bodies
 * carrying "error" or "!error". The reply fields are stored in AppDetailInfo properties with
 * different names. JSON failures become ParseException carrying the raw body.
 */
package unnamed;

import com.cydavia.sdk.appcatalog.model.AppDetailInfo;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.cydavia.sdk.core.ws.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the software update information response into an AppDetailInfo object.
 */
public class SoftInfoParser extends StringParser {
	
	@Override
	protected AppDetailInfo parse(String responseBody) throws ParseException {
		return this.checkErrors(responseBody);
	}

	/**
	 * Parses the "result" object; returns null when "result" is false.
	 */
	protected AppDetailInfo checkErrors(String jsonString) throws ParseException {
		SdkUtils.logDebug("SoftInfoParser", jsonString);
		AppDetailInfo result = null;
		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();
			// optBoolean treats any non-boolean "result" as true, so an object is parsed, while a
			// missing "result" reaches getJSONObject and fails.
			if (json.optBoolean("result", true)) {
				JSONObject info = json.getJSONObject("result");
				result = parseSoftInfoObject(info);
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
	
	private AppDetailInfo parseSoftInfoObject(JSONObject json) throws JSONException {
		AppDetailInfo appDetailInfo = new AppDetailInfo();
      // The mapping is version to title, update to subtitle, url to summary, message to
      // description and update_context to detailUrl; each absent key becomes "".
      appDetailInfo.setTitle(json.optString("version", ""));
      appDetailInfo.setSubtitle(json.optString("update", ""));
      appDetailInfo.setSummary(json.optString("url", ""));
      appDetailInfo.setDescription(json.optString("message", ""));
      appDetailInfo.setDetailUrl(json.optString("update_context", ""));
      
      return appDetailInfo;
	}

}
