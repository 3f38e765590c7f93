package com.fenvolia.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

/**
 * Tasker's public names for its "Command" event: the broadcast other apps send, its text extra and
 * the permission a sender must hold.
 */
private const val TASKER_ACTION_COMMAND = "net.dinglisch.android.tasker.COMMAND"
private const val TASKER_EXTRA_COMMAND = "command"
private const val TASKER_PERMISSION_SEND_COMMAND = "net.dinglisch.android.tasker.PERMISSION_SEND_COMMAND"

/**
 * Sends command to Tasker, where it fires the "Command" event. Throws SecurityException when this
 * app hasn't been granted Tasker's send-command permission (Android 6 and later), so the caller
 * can ask for it.
 */
fun sendTaskerCommand(context: Context, command: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        context.checkSelfPermission(TASKER_PERMISSION_SEND_COMMAND) != PackageManager.PERMISSION_GRANTED
    ) throw SecurityException("Not allowed to send Tasker commands: $TASKER_PERMISSION_SEND_COMMAND not granted")
    context.sendBroadcast(Intent(TASKER_ACTION_COMMAND).putExtra(TASKER_EXTRA_COMMAND, command))
}
