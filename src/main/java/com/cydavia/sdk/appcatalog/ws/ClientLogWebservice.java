/*
 * Catalog call subclass for the client-log method; it passes every constructor argument unchanged
 * to CatalogWebservice and supplies a null parser.
 */
package com.cydavia.sdk.appcatalog.ws;

import java.util.HashMap;

import unnamed.ResponseParser;

/**
 * Sends a client log record (user action); the reply body is not parsed.
 */
public class ClientLogWebservice extends CatalogWebservice<Void> {

	public ClientLogWebservice(String jsonRpcUrl, CatalogMethod method,
			HashMap<String, ? extends Object> arguments,
			EASWebserviceMethod wsMethod) {
		super(jsonRpcUrl, method, arguments, wsMethod);
	}

	@Override
	protected ResponseParser<Void> createParser() {
		return null;
	}

}
