/*
 * Sends a catalog JSON-RPC request and turns the reply into an AppDetailInfo through
 * SoftInfoParser; the URL, method, arguments and numeric method id pass straight to
 * CatalogWebservice.
 */
package com.cydavia.sdk.appcatalog.ws;

import com.cydavia.sdk.appcatalog.model.AppDetailInfo;

import java.util.HashMap;

import unnamed.ResponseParser;
import unnamed.SoftInfoParser;

public class AppDetailWebservice extends CatalogWebservice<AppDetailInfo> {

	public AppDetailWebservice(String jsonRpcUrl, CatalogMethod method,
			HashMap<String, ? extends Object> arguments,
			EASWebserviceMethod wsMethod) {
		super(jsonRpcUrl, method, arguments, wsMethod);

	}

	@Override
	protected ResponseParser<AppDetailInfo> createParser() {
		return new SoftInfoParser();
	}

}
