package com.fenvolia.common.tasker;

import android.content.Intent;

/**
 * An intent addressed to Tasker.
 */
public class TaskerIntent extends Intent {
}
