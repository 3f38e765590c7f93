/*
 * Base receiver for plugin broadcasts that keeps the application context and lazily creates the
 * subclass's plugin factory. Result codes and variable bundles go to the PendingResult when
 * asyncResult is set, otherwise to the receiver's own result. setVars publishes global variables
 * through Util and local ones as a bundle of strings whose keys start with "%". Subclasses choose
 * the global values and whether null entries are kept.
 */
package com.fenvolia.common.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.common.action.Func3;
import com.fenvolia.common8.Api;

import java.util.HashMap;
import java.util.Map;

public abstract class BroadcastReceiverTasker<TIntent extends IntentTaskerPlugin> extends BroadcastReceiver {
	
	protected abstract IntentTaskerPluginFactory<TIntent> getIntentFactory(Context context);

	private IntentTaskerPluginFactory<TIntent> factory;
	protected Context context;

	protected PendingResult asyncResult;

	public BroadcastReceiverTasker() {
		super();
	}

	@Override
	public void onReceive(Context context, final Intent intent) {
		// The application context is kept for getIntentFactoryNotNull and subclasses, so an
		// override must call super first.
		this.context = context.getApplicationContext();
		Api.isMin(11);
	}
	
	public void finishAsync() {
		if(asyncResult!=null)asyncResult.finish();	
	}
	
	public void setResultCodeAsync(int code) {		
		if(asyncResult!=null)
			asyncResult.setResultCode(code);
		else
			this.setResultCode(code);
	}

	public void setVariableBundleAsync(Bundle varsBundle) {		
		if(varsBundle!=null) {
			if(asyncResult!=null)
				asyncResult.getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES",varsBundle);
			else
				this.getResultExtras(true).putBundle("net.dinglisch.android.tasker.extras.VARIABLES",varsBundle);

		}
	}

	
	/**
	 * Caches the factory on first use; this.context must already be set by onReceive because it is
	 * passed to getIntentFactory.
	 */
	protected IntentTaskerPluginFactory<TIntent> getIntentFactoryNotNull() {
		if(factory==null)
			factory = getIntentFactory(this.context);
		return factory;
	}
	
	
	public void setVars(Context context, IntentTaskerPlugin intentTaskerPlugin) {
		updateGlobalVars(context, intentTaskerPlugin);		
		Bundle varsBundle = updateTaskerVars(context, intentTaskerPlugin);
		setVariableBundleAsync(varsBundle);
	}
	
	/**
	 * A null or empty map yields no bundle. Unless addNullVariables is set, entries with a null
	 * value or a null or empty key are dropped, and each key gets a leading %: {msg=hi, x=null}
	 * gives {%msg=hi}. Any exception is reported and null returned, so setVariableBundleAsync then
	 * adds nothing.
	 */
	public static Bundle updateTaskerVars(Context context, Intent intent, Func3<Context,Intent,HashMap<String, String>> localVarsAndValuesFunc, boolean addNullVariables) {
		HashMap<String, String> localVarsAndValues = null;
			try {
				localVarsAndValues = localVarsAndValuesFunc.call(context,intent);
				Bundle varsBundle = null;
				if(localVarsAndValues==null || localVarsAndValues.size()<=0)
					return null;
				varsBundle = new Bundle();
				for (Map.Entry<String, String> entry : localVarsAndValues.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					if(!addNullVariables && (value==null || key==null || key.equals("")))
						continue;
					varsBundle.putString("%" + key, value);
				}
				return varsBundle;
			} catch(Exception e) {
				com.fenvolia.common.Util.notifyException(context,e);
				return null;
			}
	}

	protected Bundle updateTaskerVars(Context context, IntentTaskerPlugin intentTaskerPlugin) {
		return updateTaskerVars(context, intentTaskerPlugin, new Func3<Context,Intent,HashMap<String, String>>() {
					
				@Override
				public HashMap<String, String> call(Context dummy1, Intent intent) {
					// The call arguments are ignored; the enclosing method's context and plugin
					// supply the values.
					return getLocalVarAndValues(context, intentTaskerPlugin);
				}
			}, addNullVariables());
	}

	private void updateGlobalVars(Context context, IntentTaskerPlugin intentTaskerPlugin) {
		HashMap<String, String> globalVarsAndValues = getGlobalVarAndValues(context, intentTaskerPlugin);
		if(globalVarsAndValues!=null)
			Util.updateGlobalVars(context,globalVarsAndValues);
	}
	
	private HashMap<String, String> getLocalVarAndValues(Context context, IntentTaskerPlugin intentTaskerPlugin) {
		HashMap<String, String> localVarsAndValues = new HashMap<String, String>();
		intentTaskerPlugin.fillLocalVarsAndValues(localVarsAndValues);
		return localVarsAndValues;
	}
	/**
	 * The default false drops null values and blank keys from the bundle.
	 */
	protected boolean addNullVariables() {
		return false;
	}
	
	/**
	 * The default null skips the global update.
	 */
	protected HashMap<String, String> getGlobalVarAndValues(Context context, IntentTaskerPlugin intentTaskerPlugin) {
		return null;
	}
}
