package unnamed;

import com.cydavia.sdk.core.ws.ParseException;

/**
 * Contract for turning a raw HTTP response body into a T. Unusable input raises ParseException.
 */
public interface ResponseParser<T> {
    
    /**
     * Parses the raw bytes coming in from an HTTP response and generates and object out of them.
     * 
     * @param responseValue
     *          The raw bytes coming in from the HTTP response.
     *          
     * @return Generates an object by parsing the raw data.
     * @throws ParseException 
     */
    public T parseBytes(byte[] responseValue) throws ParseException;

}
