package com.cydavia.sdk.appcatalog.ws;

import java.util.HashMap;

import com.cydavia.sdk.core.ws.HttpDataReader;
import com.cydavia.sdk.core.ws.JsonRpcRequest;
import unnamed.ResponseParser;

/**
 * A Webservice specialized for reading and parsing data for the Catalog
 * service. The only abstract method is createParser() and should return the
 * parser to be used for the specific service calls.
 * 
 */
abstract class CatalogWebservice<T> extends JsonRpcRequest<T> {

	/**
	 * Sends the named catalog method with the given arguments, using JSON-RPC
	 * version 1.1.
	 */
	public CatalogWebservice(String jsonRpcUrl, CatalogMethod methodName,
			HashMap<String, ? extends Object> arguments,
			EASWebserviceMethod wsMethod) {
		// The method enum becomes its wire string, the call enum becomes its one-based number, and
		// every request is sent as version 1.1.
		super(jsonRpcUrl, methodName.toString(), arguments, wsMethod.toInt(),
				1.1F);
	}

	@Override
	protected HttpDataReader createReader(String data) {
		return new HttpDataReader(data);
	}

	@Override
	protected abstract ResponseParser<T> createParser();
}
