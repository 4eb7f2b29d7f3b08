/*
 * Sends a catalog JSON-RPC request and reads the reply as one AppLabel using ClickOnAppParser; all
 * request setup is inherited from CatalogWebservice.
 */
package com.cydavia.sdk.appcatalog.ws;

import com.cydavia.sdk.appcatalog.model.AppLabel;

import java.util.HashMap;

import unnamed.ClickOnAppParser;
import unnamed.ResponseParser;

public class AppLabelWebservice extends CatalogWebservice<AppLabel> {

	public AppLabelWebservice(String jsonRpcUrl, CatalogMethod method,
			HashMap<String, ? extends Object> arguments,
			EASWebserviceMethod wsMethod) {
		super(jsonRpcUrl, method, arguments, wsMethod);

	}

	@Override
	protected ResponseParser<AppLabel> createParser() {
		return new ClickOnAppParser();
	}

}
