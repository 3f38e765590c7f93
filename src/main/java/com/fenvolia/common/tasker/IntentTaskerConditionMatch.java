package com.fenvolia.common.tasker;

import android.content.Intent;

/**
 * Tells which configured condition a request-query concerns, by adding its data to the request.
 */
public interface IntentTaskerConditionMatch {
	void applyToIntent(Intent requestQueryIntent);
}
