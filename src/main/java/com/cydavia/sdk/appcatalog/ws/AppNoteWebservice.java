/*
 * Sends a catalog JSON-RPC request and reads the reply as one AppNoteInfo using SubareaParser; all
 * request setup is inherited from CatalogWebservice.
 */
package com.cydavia.sdk.appcatalog.ws;

import java.util.HashMap;

import com.cydavia.sdk.appcatalog.model.AppNoteInfo;
import unnamed.ResponseParser;
import unnamed.SubareaParser;

public class AppNoteWebservice extends CatalogWebservice<AppNoteInfo> {

	public AppNoteWebservice(String jsonRpcUrl, CatalogMethod method,
			HashMap<String, ? extends Object> arguments,
			EASWebserviceMethod wsMethod) {
		super(jsonRpcUrl, method, arguments, wsMethod);

	}

	@Override
	protected ResponseParser<AppNoteInfo> createParser() {
		return new SubareaParser();
	}

}
