/*
 * Turns a catalog list response into AppDescriptor objects. StringParser.parseString first rejects
 * bodies with an "error" or "!error" key, then calls parse, which hands off to this class's
 * checkErrors to read the "result" array and map each entry through parseAppDescriptor. JSON,
 * index and cast failures are rethrown as ParseException, so the caller gets either the whole list
 * or an exception, never a partial list.
 */
package unnamed;

import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.cydavia.sdk.appcatalog.model.AppResource;
import com.cydavia.sdk.core.ws.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppListParser extends StringParser {

	@Override
	protected List<AppDescriptor> parse(String responseBody)
			throws ParseException {
		return this.checkErrors(responseBody);
	}

	/**
	 * This checkErrors is separate from StringParser's private method of the same name; here it
	 * only parses.
	 */
	protected List<AppDescriptor> checkErrors(String jsonString)
			throws ParseException {

		List<AppDescriptor> result = new ArrayList<AppDescriptor>();
		try {
			JSONObject json = (JSONObject) new JSONTokener(jsonString).nextValue();

			// optBoolean returns the default true for anything that is not a boolean. So
			// {"result":false} yields an empty list, while {"result":[...]} is read as an array; a
			// missing "result" reaches getJSONArray and fails as a ParseException.
			if (json.optBoolean("result", true)) {
				JSONArray list = json.getJSONArray("result");

				result = new ArrayList<AppDescriptor>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject jsonObject = list.getJSONObject(i);
					result.add(AppListParser
							.parseAppDescriptor(jsonObject));
				}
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

	//
	// collect information from JSON object and put it into an application descriptor
	//
	public static AppDescriptor parseAppDescriptor(JSONObject json)
			throws JSONException {
		// Integer fields are read only when present, so absent keys keep AppDescriptor's defaults,
		// while a present but non-numeric value throws JSONException.
		AppDescriptor result = new AppDescriptor();
		if (json.has("psk")) {
			result.setPsk(json.getInt("psk"));
		}
		
		if (json.has("version_psk")) {
			result.setVersionPsk(json.getInt("version_psk"));
		}
		
		if (json.has("sortweight")) {
			result.setSortWeight(json.getInt("sortweight"));
		}
		
		if (json.has("apptype")) {
			result.setAppType(json.getInt("apptype"));
		}
		
		// all kinds of properties from JSON
		result.setName(json.optString("name", null));
		// String fields default to null when absent, except version, alias_nm, is_showlist and
		// update_context, which fall back to "", "", "1" and "".
		result.setLowercaseAppName(json.optString("lowercase_appname", null));
		result.setShortDescription(json.optString("shortdescription", null));
		result.setReleaseDate(json.optString("releasedate", null));
		result.setIconName(json.optString("icon", null));
		result.setUrlScheme(json.optString("urlscheme", null));
		if (json.has("appID")) {
			result.setAppID(json.getInt("appID"));
		}
		
		if (json.has("status")) {
			result.setStatus(json.getInt("status"));
		}
		
		if (json.has("installable")) {
			result.setInstallable(json.getBoolean("installable"));
		}
		
		result.setInstallUri(json.optString("install_uri", null));
		result.setWebAppUri(json.optString("webapp_uri", null));
    result.setMarketUri(json.optString("marketapp_uri", null));
		result.setUri(json.optString("uri", null));
		// A present "version" is read again further down with getString, giving the same text;
		// when the key is absent the value stays "".
		result.setVersion(json.optString("version"));
		result.setBundleId(json.optString("bundleid", null));
		
		result.setAlias_nm(json.optString("alias_nm",""));
		result.setIs_showlist(json.optString("is_showlist","1"));
	    // Both flags default to false when missing or not boolean.
	    result.setMandatory(json.optBoolean("mandatory", false));
	      result.setForced(json.optBoolean("forced", false));

		if (json.has("version")) {
			result.setVersion(json.getString("version"));
		}
		
		// the property average_rating_score might be missing
		if (json.has("average_rating_score")) {
			// optDouble falls back to 0 when the value is not numeric, so "abc" becomes 0.0.
			result.setAverageRatingScore(json.optDouble("average_rating_score",
					0D));
		}

		if (json.has("resourcefile")) {
			List<AppResource> list_resource = new ArrayList<AppResource>();
			// Resources must be nested as resourcefile.res_array; a missing res_array throws and
			// aborts parsing of the whole list.
			JSONArray jarray = json.getJSONObject("resourcefile")
					.getJSONArray("res_array");
			for (int i = 0; i < jarray.length(); i++) {
				AppResource res = new AppResource();
				// Each resource gives its name, url and version; size and type are not sent.
				res.setName(jarray.getJSONObject(i).optString("rname",null));
				res.setUrl(jarray.getJSONObject(i).optString("rurl",null));
				res.setVersion(jarray.getJSONObject(i).optString("rversion",null));
				list_resource.add(res);
			}
			result.setResourcelist(list_resource);
		}
		
		if(json.has("version_name")){
			result.setVersion_name(json.getString("version_name"));
		}
		
		if(json.has("version_code")){
			result.setVersion_code(json.getString("version_code"));
		}
		
		result.setUpdate_context(json.optString("update_context",""));
		return result;
	}
}
