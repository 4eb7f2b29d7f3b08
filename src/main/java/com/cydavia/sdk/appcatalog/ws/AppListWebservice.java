package com.cydavia.sdk.appcatalog.ws;

import com.cydavia.sdk.appcatalog.model.AppDescriptor;

import java.util.HashMap;
import java.util.List;

import unnamed.AppListParser;
import unnamed.ResponseParser;

/**
 * The reusable webservice portion for all calls that simply describe a list of
 * applications. No additional info needed about each app of the list.
 */
public class AppListWebservice extends CatalogWebservice<List<AppDescriptor>> {

	/**
	 * The method name and number come from the two enums. The arguments map is passed through
	 * unchanged.
	 */
	public AppListWebservice(String jsonRpcUrl, CatalogMethod method,
			HashMap<String, ? extends Object> arguments,
			EASWebserviceMethod wsMethod) {
		super(jsonRpcUrl, method, arguments, wsMethod);

	}

	@Override
	protected ResponseParser<List<AppDescriptor>> createParser() {
		return new AppListParser();
	}

}
