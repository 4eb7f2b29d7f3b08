// Stands in for Baidu Mobstat's StatService: keeps the events and page resumes/pauses it is told of
// (readable in events), sends nothing anywhere.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatService {

	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void onEvent(Context context, String eventId, String label) {
		events.add("event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		events.add("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		events.add("pause " + context.getClass().getSimpleName());
	}
}
