/*
 * Stand-in for Tencent MTA's StatService (analytics). Nothing is sent anywhere: each custom
 * event is recorded in order in a list that getEvents() gives back (clearEvents() empties it).
 */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class StatService {

	/** One recorded event: its id and either its values (trackCustomEvent) or its properties (KV). */
	public static class Event {
		public final String name;
		public final List<String> args;
		public final Properties prop;

		Event(String name, List<String> args, Properties prop) {
			this.name = name;
			this.args = args;
			this.prop = prop;
		}
	}

	private static final List<Event> sEvents = new ArrayList<Event>();

	public static void startStatService(Context context, String appKey, String sdkVersion)
			throws MtaSDkException {
		if (appKey == null || appKey.trim().length() == 0) {
			throw new MtaSDkException("MTA appkey is empty");
		}
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
		record(new Event(eventId, Arrays.asList(args == null ? new String[0] : args.clone()), null));
	}

	public static void trackCustomKVEvent(Context context, String eventId, Properties prop) {
		Properties copy = new Properties();
		if (prop != null) {
			copy.putAll(prop);
		}
		record(new Event(eventId, null, copy));
	}

	private static synchronized void record(Event event) {
		sEvents.add(event);
	}

	public static synchronized List<Event> getEvents() {
		return new ArrayList<Event>(sEvents);
	}

	public static synchronized void clearEvents() {
		sEvents.clear();
	}
}
