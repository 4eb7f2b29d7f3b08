package unnamed;

import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.cydavia.sdk.core.ws.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Converts the raw data coming in from an HTTP response into a String prior to having
 * the parse method called on it.
 *
 */
public abstract class StringParser<T> implements ResponseParser<T> {
    
	@Override
	public T parseBytes(byte[] responseValue) throws ParseException {
		// Decodes with the platform default charset, which is UTF-8 on Android.
		return this.parseString(new String(responseValue));
	}
    
    /**
     * Checks the string response to determine if an error occured, and if so generate an error response.
     * If no error occurred, then allows a subclass to simply parse the string.
     * @param responseString the response as a string
     * @return the response as an object of type T
     * @throws ParseException
     */
    public T parseString(String responseString) throws ParseException {
        // Calls the private checkErrors below. Subclass methods with the same name do not override
        // a private method, so both checks run, and the body is tokenized again in parse.
        this.checkErrors(responseString);
        return this.parse(responseString);
    }
    
    /**
     * Subclasses must implement this to turn the response string into an object.
     */
    protected abstract T parse(String responseString) throws ParseException;
    
    /**
     * Throws an EASError when the response reports an "error" or "!error" property.
     */
    private void checkErrors(String responseString) throws ParseException {
        try {
            // A top-level value that is not an object raises ClassCastException, which this method
            // does not catch.
            JSONObject errorDictionary = (JSONObject) new JSONTokener(responseString).nextValue();
            if(errorDictionary.has("error") || errorDictionary.has("!error")) {
            	SdkUtils.logDebug("StringParser", "Error was reported: " + errorDictionary);
            	// Any "error" or "!error" key, whatever its code, throws here with the whole body
            	// attached. AppCatalogApi.checkError can then read the code from that body.
            	throw new EASError("Error", responseString);
            }
        } catch(JSONException ex) {
            throw new ParseException(ex.getLocalizedMessage(), responseString);
        }
    }
    
}
