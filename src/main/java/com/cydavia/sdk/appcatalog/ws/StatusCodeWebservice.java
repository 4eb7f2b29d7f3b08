/*
 * Sends a catalog JSON-RPC request and parses the reply with ChangePasswordParser into a
 * StatusCode, a type whose code defaults to -100; request setup is inherited from
 * CatalogWebservice.
 */
package com.cydavia.sdk.appcatalog.ws;

import com.cydavia.sdk.appcatalog.model.StatusCode;

import java.util.HashMap;

import unnamed.ChangePasswordParser;
import unnamed.ResponseParser;

/**
 * 修改密码webservice,返回密码修改状态标识
 */
public class StatusCodeWebservice extends CatalogWebservice<StatusCode> {

	public StatusCodeWebservice(String jsonRpcUrl, CatalogMethod method,
			HashMap arguments,
			EASWebserviceMethod wsMethod) {
		super(jsonRpcUrl, method, arguments, wsMethod);

	}

	@Override
	protected ResponseParser<StatusCode> createParser() {
		return new ChangePasswordParser();
	}

}
