package com.fenvolia.common.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Tasker's plug-in protocol extensions (the extras a host and a plug-in exchange beyond the Locale
 * API): host capabilities, relevant variables, key encoding, pass-through data for request-query
 * events, timeout hints and synchronous-execution requests for settings, and the result receiver
 * of condition queries.
 */
public class TaskerPlugin {
	private static final String BASE_KEY = "net.dinglisch.android.tasker";

	/**
	 * Bit field the host puts on the intents it sends, telling which extensions it understands.
	 */
	private static final String EXTRA_HOST_CAPABILITIES = BASE_KEY + ".extras.HOST_CAPABILITIES";
	private static final int CAPABILITY_RELEVANT_VARIABLES = 32;
	private static final int CAPABILITY_ENCODING_JSON = 64;
	private static final int CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION = 256;

	/**
	 * Result extra of a configuration screen: the variables the plug-in sets, each "%name\nLabel\nDescription".
	 */
	private static final String EXTRA_RELEVANT_VARIABLES = BASE_KEY + ".RELEVANT_VARIABLES";
	/**
	 * Bundle entry listing, space-separated, the keys whose values are JSON encoded.
	 */
	private static final String BUNDLE_KEY_ENCODING_JSON_KEYS = BASE_KEY + ".JSON_ENCODED_KEYS";

	public static class Encoding {
		public static final int JSON = 1;
	}

	public static boolean hostSupportsKeyEncoding(Bundle extrasFromHost, int encoding) {
		if (encoding == Encoding.JSON)
			return hostSupports(extrasFromHost, CAPABILITY_ENCODING_JSON);
		return false;
	}

	public static boolean hostSupportsRelevantVariables(Bundle extrasFromHost) {
		return hostSupports(extrasFromHost, CAPABILITY_RELEVANT_VARIABLES);
	}

	private static boolean hostSupports(Bundle extrasFromHost, int capabilityFlag) {
		if (extrasFromHost == null)
			return false;
		int flags = extrasFromHost.getInt(EXTRA_HOST_CAPABILITIES, 0);
		return (flags & capabilityFlag) != 0;
	}

	/**
	 * Marks the given keys of the plug-in bundle as encoded. Keys already marked stay marked.
	 */
	public static void setKeyEncoding(Bundle bundle, String[] keys, int encoding) {
		if (bundle == null || keys == null || encoding != Encoding.JSON)
			return;
		ArrayList<String> encodedKeys = new ArrayList<String>();
		String existing = bundle.getString(BUNDLE_KEY_ENCODING_JSON_KEYS);
		if (existing != null && existing.trim().length() > 0)
			encodedKeys.addAll(Arrays.asList(existing.trim().split(" ")));
		for (String key : keys) {
			if (key != null && !encodedKeys.contains(key))
				encodedKeys.add(key);
		}
		bundle.putString(BUNDLE_KEY_ENCODING_JSON_KEYS, android.text.TextUtils.join(" ", encodedKeys));
	}

	public static void addRelevantVariableList(Intent resultIntent, String[] variableNames) {
		resultIntent.putExtra(EXTRA_RELEVANT_VARIABLES, variableNames);
	}

	public static class Setting {
		private static final String EXTRA_REQUEST_TIMEOUT = BASE_KEY + ".extras.REQUEST_TIMEOUT";
		private static final String EXTRA_HINTS_BUNDLE = BASE_KEY + ".extras.HINTS";
		private static final String BUNDLE_KEY_HINT_TIMEOUT_MS = BASE_KEY + ".hints.TIMEOUT";
		private static final String EXTRA_COMPLETION_INTENT = BASE_KEY + ".extras.COMPLETION_INTENT";
		/**
		 * The longest timeout a plug-in may ask for; longer requests are cut to it.
		 */
		public static final int REQUEST_TIMEOUT_MS_MAX = 3599000;

		/**
		 * The timeout the host will wait for this action, or -1 when it gave none.
		 */
		public static int getHintTimeoutMS(Bundle extrasFromHost) {
			if (extrasFromHost == null)
				return -1;
			Bundle hints = extrasFromHost.getBundle(EXTRA_HINTS_BUNDLE);
			if (hints == null)
				return -1;
			return hints.getInt(BUNDLE_KEY_HINT_TIMEOUT_MS, -1);
		}

		/**
		 * The intent URI the host gave for signalling completion, or null.
		 */
		public static String getExtraCompletionIntent(Intent intentFromHost) {
			if (intentFromHost == null)
				return null;
			return intentFromHost.getStringExtra(EXTRA_COMPLETION_INTENT);
		}

		public static boolean hostSupportsSynchronousExecution(Bundle extrasFromHost) {
			return hostSupports(extrasFromHost, CAPABILITY_SETTING_SYNCHRONOUS_EXECUTION);
		}

		/**
		 * Asks the host, in the configuration result, to wait up to timeoutMS for the action to
		 * finish.
		 */
		public static void requestTimeoutMS(Intent resultIntent, int timeoutMS) {
			if (timeoutMS < 0)
				return;
			resultIntent.putExtra(EXTRA_REQUEST_TIMEOUT, Math.min(timeoutMS, REQUEST_TIMEOUT_MS_MAX));
		}
	}

	public static class Event {
		private static final String EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA = BASE_KEY + ".extras.PASS_THROUGH_DATA";
		private static final String PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY = BASE_KEY + ".MESSAGE_ID";
		private static final Random random = new Random();
		private static int lastMessageId = -1;

		/**
		 * Puts a fresh positive id, different from the previous one, into the pass-through data of
		 * a request-query intent and returns it.
		 */
		public static int addPassThroughMessageID(Intent requestQueryIntent) {
			int id;
			synchronized (random) {
				do {
					id = random.nextInt(Integer.MAX_VALUE);
				} while (id == lastMessageId);
				lastMessageId = id;
			}
			getOrCreatePassThroughData(requestQueryIntent).putInt(PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY, id);
			return id;
		}

		/**
		 * The id found in the pass-through data of the host's query, or -1.
		 */
		public static int retrievePassThroughMessageID(Intent queryIntent) {
			Bundle passThroughData = retrievePassThroughData(queryIntent);
			if (passThroughData == null)
				return -1;
			return passThroughData.getInt(PASS_THROUGH_BUNDLE_MESSAGE_ID_KEY, -1);
		}

		/**
		 * Adds the values of data to the pass-through data that the host hands back in its query.
		 */
		public static void addPassThroughData(Intent requestQueryIntent, Bundle data) {
			if (data == null)
				return;
			getOrCreatePassThroughData(requestQueryIntent).putAll(data);
		}

		public static Bundle retrievePassThroughData(Intent queryIntent) {
			if (queryIntent == null)
				return null;
			return queryIntent.getBundleExtra(EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA);
		}

		private static Bundle getOrCreatePassThroughData(Intent requestQueryIntent) {
			Bundle passThroughData = requestQueryIntent.getBundleExtra(EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA);
			if (passThroughData == null) {
				passThroughData = new Bundle();
				requestQueryIntent.putExtra(EXTRA_REQUEST_QUERY_PASS_THROUGH_DATA, passThroughData);
			}
			return passThroughData;
		}
	}

	public static class Condition {
		private static final String EXTRA_RESULT_RECEIVER = BASE_KEY + ".EXTRA_RESULT_RECEIVER";

		/**
		 * The receiver a host passes when it queries a condition through a service, or null.
		 */
		public static ResultReceiver getResultReceiver(Intent queryIntent) {
			if (queryIntent == null)
				return null;
			return queryIntent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		}
	}
}
