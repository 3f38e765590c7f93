/*
 * Shows the stored log entries in a plain list and keeps that list current. Each broadcast with
 * the BROADCAST_NEW_LOG action rebuilds the list from LogDB. The static insertLog methods write a
 * timestamped row through Util.tryToRun and then send that broadcast, so an open screen refreshes
 * itself. The receiver is registered in onCreate and onResume and unregistered in onStop, and the
 * registered flag keeps those calls paired.
 */
package com.fenvolia.log;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityLog extends ListActivity {

	public static String BROADCAST_NEW_LOG = "broadcastnewlog";
	private BroadcastReceiver receiver;
	private Handler mHandler;
	private IntentFilter intentToReceiveFilter;
	/**
	 * Stops a second registration, since onCreate and then onResume both call registerReceiver. It
	 * also stops an unregister of a receiver that was never registered.
	 */
	private boolean registered = false;
	
	public static String EXTRA_THEME = "theme";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The theme has to be set before super.onCreate so the views created there use it. Without
    	// the extra, the activity keeps its own theme.
    	if(getIntent().hasExtra(EXTRA_THEME))
    	{
    		setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Black));
    	}
		super.onCreate(savedInstanceState);
		setLogs();
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				setLogs();

			}
		};
		mHandler = new Handler();
		intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(BROADCAST_NEW_LOG);
		registerReceiver();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		if(receiver!=null&&registered){
			unregisterReceiver(receiver);
			registered=false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver();
		setLogs();
	}
	
	public void registerReceiver(){
		if(receiver!=null&&!registered){
			registered=true;
			// Passing mHandler, created on the main thread in onCreate, makes onReceive, and so
			// setLogs, run on that thread.
			registerReceiver(receiver, intentToReceiveFilter,null, mHandler);
		}
	}
	
	public void setLogs(){
		LogDB helper=LogDB.getHelper(this);
		Logs logsGet=helper.getLogs();
		Logs logs=new Logs();
		logs.addAll(logsGet);
		// An empty table still shows one row with an empty date and the text No Logs.
		if(logs.size()==0){
			Log log=new Log();
			log.setDate("");
			log.setMessage("No Logs.");
			logs.add(log);
		}
		LogAdapter adapter=new LogAdapter(this, logs, new LogControlFactory(),getListView());
		setListAdapter(adapter);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
    	if(item.getItemId()==R.id.config_clear)
    	{
    		LogDB helper=LogDB.getHelper(this);
    		helper.clear();
    		setLogs();
    		return true;
    	}
		return false;
		
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	getMenuInflater().inflate(R.menu.menu_log, menu);
        
        return true;
    }
    
    public static void insertLog(Context context,String logMessage,boolean isSystemLog,int screenResourceIdToCheck)
    {
    	// System messages are written only when the boolean screen preference under
    	// screenResourceIdToCheck is true, which defaults to false. Other messages are always
    	// written.
    	if(isSystemLog)
    	{
    		if(Preferences.getScreenPreferenceBoolean(context, screenResourceIdToCheck, false))
    			ActivityLog.insertLog(context,logMessage);
    	}
    	else
    		ActivityLog.insertLog(context,logMessage);
    }
    
    public static void insertLog(final Context context, final String logMessage) {
    	try 
    	{
    		// The timestamp is taken here, before the deferred run, so it records when insertLog
    		// was called.
    		final Date date=new Date(); 
			Util.tryToRun(new Runnable() {
				
				@Override
				public void run() {
					LogDB helper=LogDB.getHelper(context);
			    	helper.insertLog(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date),logMessage);
			    	Intent intent=new Intent(BROADCAST_NEW_LOG);
		    		context.sendBroadcast(intent);									
				}
			}, 10, 1000L);
		} 
    	catch (Exception e) 
    	{
		}
    	
    }
}
