package com.cydavia.sdk.core.ws;

import com.cydavia.sdk.core.EASError;
import com.cydavia.sdk.core.utils.SdkUtils;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResponseParser;

/**
 * 内容：用于进行JSON-RPC请求的封装<p>
 * 作用：(1)将HTTP添加使用的头信息,(2)请求参数构建 <p>
 */
public abstract class JsonRpcRequest<T> extends BaseRequest<T> {

  public JsonRpcRequest(String url, String methodName, HashMap<String, ? extends Object> params, int callerId, float jsonRpcVersion) {
    HttpDataReader reader;
    // Called from this constructor before subclass fields are initialized, so overrides must not
    // depend on subclass instance state. The same applies to createParser.
    reader = createReader(url);
    reader.setRequestMethod(RequestMethod.POST);
    reader.addHeader("Accept", "application/json");
    reader.addHeader("contentType", "application/json; charset=utf-8");
    reader.addHeader("Connection", "keep-alive");
    reader.addHeader("Pragma", "no-cache");
    reader.addHeader("Cache-Control", "no-cache");
    reader.addHeader("Accept-Language", "en-us,en;q=0.5");
    // String.valueOf turns a missing sessionToken into the text "null" for this header.
    reader.addHeader("sessionToken", String.valueOf(params.get("sessionToken")));

    Object json = this.buildPayload(methodName, params, callerId, jsonRpcVersion);
    reader.setBody((json instanceof JSONObject) ? JSONObjectInstrumentation.toString((JSONObject) json) : json.toString());
    this.setReader(reader);
    this.setParser(this.createParser());
  }

  protected abstract HttpDataReader createReader(String url);

  protected abstract ResponseParser<T> createParser();

  private JSONObject buildPayload(String methodName, HashMap<String, ? extends Object> params, int callerId, float jsonRpcVersion) {
    JSONObject jsonObj = new JSONObject();
    try {
      jsonObj.put("method", methodName);
      jsonObj.put("id", callerId);
      jsonObj.put("jsonrpc", "2.0");
      jsonObj.put("!version", jsonRpcVersion);
      JSONObject jsonParams = new JSONObject();
      for (Map.Entry<String, ? extends Object> e : params.entrySet()) {
        // org.json drops null values, so a null parameter does not appear in "params".
        jsonParams.put(e.getKey(), e.getValue());
      }
      // 97 is used only when the caller did not supply a devicetype.
      if (!jsonParams.has("devicetype"))
        jsonParams.put("devicetype", 97);

      // Always overwrites any "udid" the caller passed in params.
      jsonParams.put("udid", SdkUtils.getUdid());
      jsonObj.put("params", jsonParams);
    }
    catch (JSONException e) {
      // Wrapped so the constructor can fail without declaring a checked exception.
      throw new EASError(e);
    }
    return jsonObj;
  }

}
