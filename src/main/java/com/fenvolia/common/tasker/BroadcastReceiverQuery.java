/*
 * Answers condition queries from a plugin host. It builds the condition plugin from the incoming
 * intent through the factory, hands it to one of three handlers by event type, and replies with a
 * result code and, when satisfied, a variable bundle. Static flags shared by all instances track
 * whether queries arrive at all; setWaitingForQuery and isLastQueryMoreThanMilisecondsAgo read
 * them, and onReceive resets them. Static helpers reflect over methods annotated with
 * TaskerVariable to list the variables a plugin type exposes. Others store the last message and
 * target in preferences and databases for the target-aware match.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Preferences;
import com.fenvolia.common8.Api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Subclasses supply the plugin factory through getIntentFactory and may override
 * isConditionSatisfied to change how a plugin is judged.
 */
public abstract class BroadcastReceiverQuery extends BroadcastReceiverTasker<IntentTaskerConditionPlugin>{
	// 16 = condition satisfied, 17 = unsatisfied, 18 = unknown
	protected int resultCode = 16;
	IntentTaskerConditionPluginFactory factory;
	/**
	 * Set at the start of each query so getOriginalIntent exposes the raw request while the plugin
	 * is evaluated.
	 */
	private  Intent originalIntent;

	public BroadcastReceiverQuery() {
		super();
	}
	/**
	 * noConditions turns true when the two-second check in setWaitingForQuery finds no query
	 * arrived; each onReceive clears waitingForQuery; lastQuery holds that arrival time in epoch
	 * milliseconds.
	 */
	private static boolean noConditions = false;
	private static boolean waitingForQuery = false;
	private static long lastQuery;
	public static boolean areThereConditions() {
		return !noConditions;
	}
	/**
	 * Marks that a query is expected. Unless no conditions are already assumed, a check two
	 * seconds later sets noConditions if onReceive has not cleared waitingForQuery by then, which
	 * is how a host with no queried conditions is detected.
	 */
	public static void setWaitingForQuery() {
		waitingForQuery = true;
		if(noConditions)
			return;
		com.fenvolia.common.Util.doAfterSeconds(2, new Runnable() {
			public void run() {
				if(waitingForQuery)
					noConditions = true;					
			}
		},true);
	}
	/**
	 * True when no conditions exist and false while a query is still awaited. Otherwise it tells
	 * whether more than the given time has passed since the last query: a query 3000 ms ago with
	 * 2000 gives 3000<=2000 false, negated to true.
	 */
	public static boolean isLastQueryMoreThanMilisecondsAgo(int miliseconds) {
		if(noConditions)
			return true;
		if(waitingForQuery)
			return false;
		return !((new Date().getTime() - lastQuery)<=miliseconds);
	}
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// super stores the application context first, which the factory lookup, requestQuery and
		// getLastTarget depend on.
		super.onReceive(context, intent);
		// The whole query runs in this body; with asyncResult set it runs on a new thread,
		// otherwise run() executes it inline before onReceive returns.
		Thread thread = new Thread() {
			@Override
			public void run() {
				originalIntent = intent;
		        // Recording the time and clearing both flags tells the static checks that
		        // conditions are being queried, which defeats a pending two-second check from
		        // setWaitingForQuery.
		        lastQuery = new Date().getTime();
		        waitingForQuery = false;
		        noConditions = false;
		        // The pass-through id is -1 when the intent carries none; setResultIntent stores
		        // it on the plugin.
		        int messageID = TaskerPlugin.Event.retrievePassThroughMessageID(originalIntent);
				Log.v("LASTMESSAGEQUERY","Request Id: " + messageID);
				IntentTaskerConditionPlugin result = setResultIntent(context, intent, messageID);
				// A null plugin is reported but not thrown, so the reply still goes out, with code
				// 18 from the else branch below.
				if(result==null)
					com.fenvolia.common.Util.notifyException(new TaskerIntentException("Type " + IntentTaskerPlugin.getTaskerIntentType(context, intent) + " not being created."));
				taskerIntent = result;
				// A plugin that handles the query itself, or a missing plugin, gets the "unknown"
				// reply (18) instead of an evaluation.
				if(taskerIntent!=null && !onReceiveSpecific(context, taskerIntent, originalIntent)) {
					if(taskerIntent.isTaskerEvent()) {
						handleTaskerEvent(context, intent, taskerIntent);
					} else if(isEventPlugin(taskerIntent)) {
						handleFakeEvent(context, taskerIntent);
					} else {
						handleNonEvent(context, taskerIntent);
					}
				} else {
					resultCode = 18;
				}
				// The code is set before finishAsync because the pending result is released on
				// finish.
				setResultCodeAsync(resultCode);
				finishAsync();
			}
    	};
    	if(asyncResult!=null)
    		thread.start();
    	else
    		thread.run();
	}
	
	
	/**
	 * Plain condition: the reply follows the evaluation directly, and only satisfied results are
	 * tracked, labelled non-event.
	 */
	public void handleNonEvent(Context context, IntentTaskerConditionPlugin intentTaskerPlugin) {
		boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context, intentTaskerPlugin);
		if(conditionSatisfied)Analytics.trackBroadcastReceiverTasker(context, this, intentTaskerPlugin, "non-event");
	}

	/**
	 * For a plugin that acts as an event while the host queries it as a state, each stored message
	 * satisfies at most once. After a satisfied reply the message is marked invalid and another
	 * query is requested, so that next query takes the else branch and reports 17.
	 */
	public void handleFakeEvent(Context context, IntentTaskerConditionPlugin intentTaskerPlugin) {
		if(isLastMessageValid(context, intentTaskerPlugin)) {
			boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context, intentTaskerPlugin);
			if(conditionSatisfied) {
				setLastMessageInvalid(context, intentTaskerPlugin);
				requestQuery();
				Analytics.trackBroadcastReceiverTasker(context, this, intentTaskerPlugin, "fake-event");
			}
		} else {
			setLastMessageInvalid(context, intentTaskerPlugin);
			resultCode = 17;
		}
	}

	/**
	 * Host-level event: only a query carrying a pass-through message id other than -1 is
	 * evaluated; without one the reply is unsatisfied.
	 */
	public void handleTaskerEvent(Context context, Intent intent, IntentTaskerConditionPlugin intentTaskerPlugin) {
		int messageID = TaskerPlugin.Event.retrievePassThroughMessageID(intent);
		if(messageID!=-1) {
			boolean conditionSatisfied = setResultCodeFromConditionSatisfied(context, intentTaskerPlugin);
			if(conditionSatisfied)Analytics.trackBroadcastReceiverTasker(context, this, intentTaskerPlugin, "event");
		} else {
			resultCode = 17;
		}
	}
	
	public Intent getOriginalIntent() {
		return originalIntent;
	}
	/**
	 * Maps the evaluation to 16 or 17 and calls setVars only on 16, so global variables and the
	 * variable bundle are produced only for satisfied replies.
	 */
	private boolean setResultCodeFromConditionSatisfied(Context context, IntentTaskerConditionPlugin intentTaskerPlugin) {
		boolean conditionSatisfied = isConditionSatisfied(context, intentTaskerPlugin);
		resultCode = conditionSatisfied?16:17;
		if(conditionSatisfied)
			setVars(context,intentTaskerPlugin);
		return conditionSatisfied;
	}


	/**
	 * Uses the instance context set in onReceive and the current plugin's config activity, so
	 * taskerIntent must already be assigned.
	 */
	private void requestQuery() {
		IntentTaskerActionPlugin.RequestQuery(context,getConfigActivity());
	}

	private boolean isEventPlugin(IntentTaskerConditionPlugin intentTaskerPlugin) {
		return intentTaskerPlugin.isEvent();
	}
	
	/**
	 * The default defers to the plugin; subclasses may override, for example to call
	 * isConditionSatisfiedWithTarget.
	 */
	protected boolean isConditionSatisfied(Context context, IntentTaskerConditionPlugin intentTaskerPlugin) {
		return intentTaskerPlugin.isConditionSatisfiedBase();
	}
	
	
	
	private static String eventStatusPref = "invalidMessagePref";
	
	protected String getEventStatus(Context context) {
	    return Preferences.getScreenPreference(context, eventStatusPref);
	}
		
	
	private static final String invalidMessage = "$%&/%#/&#%#$%##";
	/**
	 * Stores the message in a row keyed by plugin instance id and config activity;
	 * isLastMessageValid reads the same key.
	 */
	protected void setLastMessage(Context context, IntentTaskerConditionPlugin intentTaskerPlugin, String message) {		
		TaskerConditionIDsDB db = TaskerConditionIDsDB.getHelper(context);
		String pluginInstanceID = intentTaskerPlugin.getPluginInstanceID();
		db.setLastMessage(new TaskerConditionID(pluginInstanceID, message,intentTaskerPlugin.getConfigActivity()));
	}
	

	/**
	 * Marker stored in place of a real message to mean the last message was already used;
	 * isLastMessageValid compares against it with equals.
	 */
	private static String invalid_message = "WTF@\u00a3@\u00a31\u00a71@\u20ac1\u20ac\u20ac@\u00a3}}]";	
	protected void setLastMessageInvalid(Context context, IntentTaskerConditionPlugin intentTaskerPlugin) {		
		setLastMessage(context, intentTaskerPlugin, invalid_message);
	}
	
	/**
	 * Valid only when a row exists for this instance and does not hold the marker; a missing row
	 * counts as invalid, so a fake event cannot fire before a message is stored.
	 */
	protected boolean isLastMessageValid(Context context, IntentTaskerConditionPlugin intentTaskerPlugin) {
		TaskerConditionID lastMessage = TaskerConditionIDsDB.getHelper(context).getLastMessage(intentTaskerPlugin.getPluginInstanceID(), intentTaskerPlugin.getConfigActivity());
		return lastMessage != null && !invalid_message.equals(lastMessage.getLastMessage());
	}	
	
	
	private Class<?> getConfigActivity() {
		return getTaskerIntent().getConfigActivity();
	}
	
	/**
	 * True means the plugin answered the query itself, which onReceive turns into code 18 without
	 * evaluation.
	 */
	private boolean onReceiveSpecific(Context context, IntentTaskerConditionPlugin intentTaskerPlugin, Intent intent) {
		if(intentTaskerPlugin==null) return false;
        return intentTaskerPlugin.onCalledByBroadcastReceiverQuery(intent);
	}
	
    /**
     * Builds the plugin through the lazily cached factory, with the cast relying on it yielding
     * condition plugins. The current resultCode, 16 on a fresh receiver, is pushed as the reply
     * before any handler runs, and the final set in onReceive overwrites it.
     */
    protected IntentTaskerConditionPlugin setResultIntent(Context context, Intent intent, int messageID){
    	IntentTaskerConditionPlugin intentTaskerPlugin = (IntentTaskerConditionPlugin)getIntentFactoryNotNull().get(intent);
    	if(intentTaskerPlugin==null) return intentTaskerPlugin;
    	intentTaskerPlugin.setMessageId(messageID);
        setResultCodeAsync(this.resultCode);
        return intentTaskerPlugin;
    }
    
    public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context, String nameSpace, T object, boolean isCondition) {
        return getTaskerVariableClasses(context, nameSpace, object, isCondition,  (Object)null);
    }
    
    /**
     * A null object gives an empty list; otherwise the result is the variables of its runtime
     * class, sorted by label.
     */
    public static <T> ArrayList<TaskerVariableClass> getTaskerVariableClasses(Context context, String nameSpace, T object, boolean isCondition, Object variableThatCheckedWrapObject ) {
    	ArrayList<TaskerVariableClass> taskerVariableClasses = new ArrayList<TaskerVariableClass>();
    	if(object!=null)
	    	taskerVariableClasses.addAll(
	    			getTaskerVariableClassesFromClass(context, nameSpace, object.getClass(),isCondition, variableThatCheckedWrapObject ));
    	return taskerVariableClasses;
    }
	
    public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(Context context, String nameSpace, Class<?> clazz, boolean isCondition ) {
    	return getTaskerVariableClassesFromClass(  context,   nameSpace, clazz, isCondition, (Object)null );
    }
    
    /**
     * Lists the variables without a name filter, then sorts them in place by label with
     * String.compareTo, which is case-sensitive.
     */
    public static ArrayList<TaskerVariableClass> getTaskerVariableClassesFromClass(Context context, String nameSpace, Class<?> clazz, boolean isCondition, Object variableThatCheckedWrapObject ) {
    	final ArrayList<TaskerVariableClass> variables = getVars(context, nameSpace, clazz, null, isCondition, variableThatCheckedWrapObject );
    	Collections.sort(variables, new Comparator<TaskerVariableClass>(){
    	    public int compare(TaskerVariableClass a, TaskerVariableClass b){
    	        return a.getLabel().compareTo(b.getLabel());
    	    }
    	});
    	return variables;
    }
    
    public static <T> ArrayList<String> getVarNames(Context context, String nameSpace, Class<T> lastUpdateType ) {
    	return getVarNames(   context,  nameSpace,  lastUpdateType, null );
    }
    
    public static <T> ArrayList<String> getVarNames(Context context, String nameSpace, Class<T> lastUpdateType, ArrayList<String> mustIncludeList ) {
    	return getVarNames(   context,   nameSpace,  lastUpdateType, mustIncludeList , false);
    }
    /**
     * Always builds the condition-form list; with isMultiple each variable is marked multiple
     * before toString renders it, so the strings reflect that flag.
     */
    public static <T> ArrayList<String> getVarNames(Context context, String nameSpace, Class<T> lastUpdateType, ArrayList<String> mustIncludeList, boolean isMultiple ) {
    	ArrayList<TaskerVariableClass> vars = getVars( context, nameSpace, lastUpdateType,  mustIncludeList, true, null );
    	ArrayList<String> varNames = new ArrayList<String>();
    	for (TaskerVariableClass taskerVar : vars) {
    		if (isMultiple) {
    			taskerVar.setMultiple( true );
    		}
    		varNames.add( taskerVar.toString());
        }
    	return varNames;
    }    
    

    public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String nameSpace, Class<T> lastUpdateType ) {
    	return getVars(  context,   nameSpace,  lastUpdateType, null );
    }
    
    
    public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String nameSpace, 
    															Class<T> lastUpdateType, ArrayList<String> mustIncludeList ) {
    	return getVars(  context,  nameSpace,  lastUpdateType,  mustIncludeList, true, (Object)null );
    }
    
    /**
     * For each annotated public method, builds a variable and skips it unless the running API
     * level lies within its min and max. IntentTaskerPlugin expands calendar variables in
     * condition form using the include list. Others are kept if the list is null or contains their
     * name: list ["a"] keeps "a" and drops "b".
     */
    public static <T> ArrayList<TaskerVariableClass> getVars(Context context, String nameSpace, 
			Class<T> lastUpdateType, ArrayList<String> mustIncludeList, boolean forCondition , Object variableThatCheckedWrapObject ) {
		ArrayList<Method> methods = getMethodsFromLastUpdateType(lastUpdateType);
		ArrayList<TaskerVariableClass> taskerVarClasses = new ArrayList<TaskerVariableClass>();
		for (Method method : methods) {
			TaskerVariable annotation = method.getAnnotation(TaskerVariable.class);
			
			TaskerVariableClass taskerVarClass = new TaskerVariableClass(context, annotation, nameSpace, method, variableThatCheckedWrapObject);
			if(!Api.isMin(taskerVarClass.getMinApi()) || !Api.isMax(taskerVarClass.getMaxApi()))
			    continue;
			if (taskerVarClass.isCalendar() && forCondition) {
				IntentTaskerPlugin.addCalendarVariablesToActivityResult(taskerVarClasses, taskerVarClass, mustIncludeList);
			} else {
				boolean toAdd = true;
				if(mustIncludeList!=null)
					toAdd = mustIncludeList.contains(taskerVarClass.getName());
				if(toAdd)
					taskerVarClasses.add(taskerVarClass);
			}
		}
		return taskerVarClasses;
	}    


	/**
	 * getMethods returns public methods, inherited ones included, in no specified order; a null
	 * class yields an empty list.
	 */
	private static <T> ArrayList<Method> getMethodsFromLastUpdateType(Class<T> clazz) {
		ArrayList<Method> allMethods = new ArrayList<Method>();
		if(clazz==null) return allMethods;
	    Method[] methods = clazz.getMethods();
	    for (Method method: methods) {
	         if (method.isAnnotationPresent(TaskerVariable.class))
	        	 allMethods.add(method);
	    }

	    return allMethods;
	}
    
    /**
     * The instance form uses the context set in onReceive.
     */
    public HashMap<String, String> fillLocalVarsAndValues( HashMap<String, String> localVarAndValues, String keyMessage, String keyCommand, String keyCommandParamPartial ) {
    	return fillLocalVarsAndValues(context, localVarAndValues, keyMessage,  keyCommand,  keyCommandParamPartial );
    }
    /**
     * Parses the stored last message and adds entries to the given map, which is also returned.
     * Command params go to numbered keys from 1: partial "p" with ["x","y"] gives p1=x and p2=y. A
     * single command uses the plain key; two or more use keyCommand1, keyCommand2 and so on. If
     * parsing gives null, the map is left as is.
     */
    public static HashMap<String, String> fillLocalVarsAndValues( Context context, HashMap<String, String> localVarAndValues, String keyMessage, String keyCommand, String keyCommandParamPartial  ) {
		MessageAndCommand messageAndCommand = Util.getMessageAndCommand(getLastMessage(context));		
		if(messageAndCommand!=null) {
			localVarAndValues.put(keyMessage, messageAndCommand.getMessage());
			int i = 1;
			for (String commandParam : messageAndCommand.getCommandParams()) {
				localVarAndValues.put(keyCommandParamPartial+i, commandParam);
				i++;
			}
			if(messageAndCommand.getCommand().size()==1) {
				localVarAndValues.put(keyCommand, messageAndCommand.getCommand().get(0));
			} else if(messageAndCommand.getCommand().size()>1) {
				for(int j = 0; j < messageAndCommand.getCommand().size(); j++)
					localVarAndValues.put(keyCommand+(j+1), messageAndCommand.getCommand().get(j));					
			}			
		}
		return localVarAndValues;
	}
	public static String getLastMessage(Context context) {
		return Preferences.getScreenPreference(context, LAST_MESSAGE);
	}
	private static final String LAST_MESSAGE = "lastmessa";
	public static final String LAST_TARGET = "lasttarget";
	/**
	 * Plugin built for the current query; null until the query body assigns it.
	 */
	private IntentTaskerConditionPlugin taskerIntent;
	
	/**
	 * Writes the preference that getLastMessage reads, then passes the message to Util together
	 * with the action's config activity.
	 */
	public static void setLastMessage(final Context context, String lastMessage, final Class<?> actionConfigActivity) {
		Preferences.setScreenPreference(context, LAST_MESSAGE,lastMessage);
		Util.setLastPluginMessage(context, lastMessage, actionConfigActivity);
	}	
	
	public IntentTaskerConditionPlugin getTaskerIntent() {
		return taskerIntent;
	}
	
	/**
	 * Reads through the instance context, so it works only after onReceive has set it.
	 */
	public String getLastTarget() {
		return Preferences.getScreenPreference(context, LAST_TARGET);
	}
	public void setLastTarget(String target) {
		setLastTarget(context,target);
	}
	public static void setLastTarget(Context context,String target) {
		Preferences.setScreenPreference(context, LAST_TARGET,target);
	}
	
	/**
	 * Updates the targets database first, then the message and target preferences, so both stores
	 * hold the new message.
	 */
	public static void setLastMessageWithTarget(Context context, String lastMessage, String lastTarget, Class<?> actionConfigActivity) {	
		TargetsDB.getHelper(context).updateLastMessages(lastMessage);
		setLastMessage(context, lastMessage,actionConfigActivity);
		setLastTarget(context,lastTarget);
	}
	
	/**
	 * Matches the stored last message against the expected one, then applies the target rules
	 * below; with allowGlobalOnNoTarget, an untargeted configuration is blocked while any target
	 * is current.
	 */
	protected boolean isConditionSatisfiedWithTarget(Context context, TaskerIntent taskerIntent, boolean allowGlobalOnNoTarget, 
			String target, String expectedMessage,
			boolean isCaseSensitive, boolean isExact, boolean isExcept) {
		TargetsDB db = TargetsDB.getHelper(context);
		String lastMessage = getLastMessage(context);
		String lastTarget = getLastTarget();
		boolean messagesMatch = com.fenvolia.common.Util.isMessageMatch(context,lastMessage, expectedMessage, invalidMessage,isCaseSensitive,isExact,isExcept);
		if(target==null || target.equals("")) {
			//Target was not specified by the configuration
			if(allowGlobalOnNoTarget && lastTarget!=null && !lastTarget.equals("")) {
				//If target was not specified then don't fire while there is a current target
				return false;
			} else {
				//otherwise fire if messages match 
				return messagesMatch;
			}
		} else {
			//A target with an id was specified
			if(target.equals(lastTarget)) {
				//If a target was specified then only care about it if it's the same as the current target 
				Target t = new Target();
				// The match is stored as 1 or 0 for this target so later queries can still report
				// it through getLastStatus after the current target changes.
				t.setId(target);
				t.setLastStatus(messagesMatch?1:0);
				db.setCurrentStatus(t);
				return messagesMatch;
			} else {
				//otherwise fire if messages for this target have previously matched
				Target lastStatus = db.getLastStatus(target);
				// A missing status or any value other than 1 counts as not matched.
				if(lastStatus==null || lastStatus.getLastStatus() != 1) {
					return false;
				} else {
					return true;
				}
			}
		}
	}
	
	

}
