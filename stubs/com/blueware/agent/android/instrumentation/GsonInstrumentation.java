// Stand-in for the Blueware (OneAPM) APM wrapper of com.google.gson.Gson: plain delegation.
package com.blueware.agent.android.instrumentation;

import com.google.gson.Gson;

public class GsonInstrumentation {

	public static <T> T fromJson(Gson gson, String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	public static String toJson(Gson gson, Object src) {
		return gson.toJson(src);
	}
}
