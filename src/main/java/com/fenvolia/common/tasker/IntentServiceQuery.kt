/*
 * Answers a Tasker condition query and asks plugins to be queried again. onHandleIntent reads the
 * result receiver and the pass-through message id from the incoming intent. It builds the plugin
 * object through the shared factory, picks a result code and replies through the receiver. The
 * reply carries a bundle of variables only when the condition is satisfied. The companion first
 * starts every service that handles the REQUEST_QUERY action, then broadcasts to the receivers of
 * the packages that no service call reached.
 */
package com.fenvolia.common.tasker

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fenvolia.log.ActivityLogTabs
import kotlin.jvm.JvmStatic

abstract class IntentServiceQuery() :
        IntentServiceTasker<IntentTaskerConditionPlugin>("IntentServiceQuery") {
    override val foregroundTitle: String
        get() = "Checking Tasker Condition"

    override fun onHandleIntent(intent: Intent) {
        // Without a result receiver there is nowhere to reply, so the query is dropped.
        val resultReceiver = TaskerPlugin.Condition.getResultReceiver(intent) ?: return

        val messageId = TaskerPlugin.Event.retrievePassThroughMessageID(intent)
        // If the factory cannot build a plugin object, no reply is sent at all.
        val taskerIntent = intentFactoryNotNull.get(intent) ?: return
        taskerIntent.messageId = messageId

        val bundle = Bundle()
        val resultCode = when {
            // This branch is checked first, so when it returns true the reply is 18 whatever the
            // event state.
            taskerIntent.onCalledByBroadcastReceiverQuery(intent) -> {
                18 // condition unknown
            }
            // An event condition with no pass-through message id (-1) is reported unsatisfied
            // without being evaluated.
            taskerIntent.isTaskerEvent && messageId == -1 -> {
                17 // condition unsatisfied
            }
            else -> {
                getResultCodeFromConditionSatisfied(taskerIntent, bundle)
            }
        }
        resultReceiver!!.send(resultCode, bundle)
    }

    /**
     * Evaluates the condition once and returns the matching code. On success it fills the caller's
     * bundle, so the send in onHandleIntent carries the variables.
     */
    private fun getResultCodeFromConditionSatisfied(taskerIntent: IntentTaskerConditionPlugin, bundle: Bundle): Int {
        val conditionSatisfied = taskerIntent.isConditionSatisfiedBase
        // 16 = condition satisfied, 17 = condition unsatisfied
        val resultCode = if (conditionSatisfied) {
            16
        } else {
            17
        }

        if (conditionSatisfied) {
            // Variables are gathered only for a satisfied condition. The lambda ignores its
            // context and intent arguments and reads from taskerIntent.
            val varsToAdd = BroadcastReceiverTasker.updateTaskerVars(this, taskerIntent, { context, intent -> getLocalVarAndValues(taskerIntent) }, false)
            bundle.putBundle("net.dinglisch.android.tasker.extras.VARIABLES", varsToAdd)
        }
        return resultCode
    }

    /**
     * Always returns a non-null map, empty if the plugin adds nothing.
     */
    private fun getLocalVarAndValues(taskerIntent: IntentTaskerPlugin): HashMap<String, String>? {
        val localVarsAndValues = HashMap<String, String>()
        taskerIntent.fillLocalVarsAndValues(localVarsAndValues)
        return localVarsAndValues
    }

    companion object {
        @JvmStatic
        fun requestQueryThroughServiceOrBroadcast(context: Context, intentRequest: Intent) {
            // The service pass runs first, and its list of reached packages tells the broadcast
            // pass whom to skip.
            requestQueryThroughBroadcasts(
                    context,
                    intentRequest,
                requestQueryThroughServicesAndGetSuccessPackages(context, intentRequest)
            )
        }

        @Suppress("DEPRECATION")
        private fun requestQueryThroughServicesAndGetSuccessPackages(context: Context, intentRequest: Intent): List<String> {
            val packageManager = context.packageManager
            val localeIntent = Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
            val allPackageNamesThatGotTheIntentAsService = ArrayList<String>()
            val originalComponent = intentRequest.component
            for (serviceInfo in packageManager.queryIntentServices(localeIntent, 0)) {
                val si = serviceInfo.serviceInfo
                val applicationInfo = si.applicationInfo
                // This sets the component on the caller's intent, and each iteration overwrites
                // it; the original component is restored after the loop.
                intentRequest.component = ComponentName(si.packageName, si.name)
                try {
                    // startService returns null when the service is not found. An exception is
                    // logged and the loop goes on with the next service.
                    if (context.startService(intentRequest) != null) {
                        allPackageNamesThatGotTheIntentAsService.add(applicationInfo.packageName)
                    }
                } catch (e: Exception) {
                    ActivityLogTabs.insertLog(e.toString(), true, "Plugin Query")
                }

            }
            intentRequest.component = originalComponent

            return allPackageNamesThatGotTheIntentAsService
        }

        private fun requestQueryThroughBroadcasts(context: Context, intentRequest: Intent, ignorePackages: List<String>) {
            // When no service was started, the request is broadcast once with its component
            // unchanged.
            if (ignorePackages.isEmpty()) {
                try {
                    context.sendBroadcast(intentRequest)
                } catch (e: Exception) {
                    ActivityLogTabs.insertLog(context, e.toString(), "Request Query")
                }

                return
            }
            val packageManager = context.packageManager
            val localeIntent = Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
            try {
                for (serviceInfo in packageManager.queryBroadcastReceivers(localeIntent, 0)) {
                    val activityInfo = serviceInfo.activityInfo
                    // Packages already reached as a service are not sent the broadcast again.
                    if (ignorePackages.contains(activityInfo.applicationInfo.packageName)) continue
                    // Each remaining receiver is targeted explicitly. The try wraps the whole
                    // loop, so one failure stops the remaining sends.
                    intentRequest.component = ComponentName(activityInfo.packageName, activityInfo.name)
                    context.sendBroadcast(intentRequest)
                }
            }catch (e: Exception){
                logDebug(e.toString())
            }

        }
    }
}
