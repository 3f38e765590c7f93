/*
 * Shows stored logs split by category: a spinner lists the categories and the list below shows the
 * entries of the chosen one. onStart registers with EventBus and calls loadLogs, which queues a
 * background job. Its LogsLoaded answer arrives on the main thread, replaces logs, drops the
 * cached groups and redraws. A NewLog event triggers another load, so the screen follows new
 * entries while it is started. The static insertLog overloads filter messages by the enable switch
 * and the system-log preference, then queue a JobInsertLog.
 */
package com.fenvolia.log;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Ads;
import com.fenvolia.common.App;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;
import com.fenvolia.common.dialogs.Dialog2Choices;
import com.fenvolia.common.dialogs.DialogProgress;
import com.fenvolia.common.jobs.JobBase;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityLogTabs extends FragmentActivity {

	private static final String LOG_CATEGORY = "category";

	public static String BROADCAST_NEW_LOG = "broadcastnewlog";
	Ads ads;
	DialogProgress logsLoadingDialog;


	Spinner spinnerCategories;
	boolean isDestroyed=false;
	private boolean registered = false;


	public static String EXTRA_THEME = "theme";
	private Handler mHandler;
	private boolean setSpinnerAdapter = false;
	
	/**
	 * Stores the master switch under the ENABLE_LOGS screen preference. areLogsEnabled reads it
	 * with a default of true, and insertLog stops storing messages while it is false.
	 */
	public static void enableLogs(Context context,boolean enabled)
	{
		Preferences.setScreenPreference(context, "ENABLE_LOGS", enabled);
	}
	
	public static boolean areLogsEnabled(Context context)
	{
		return Preferences.getScreenPreferenceBoolean(context, "ENABLE_LOGS", true);
	}


	public static void clear(Context context) {
		LogDB helper=LogDB.getHelper(context);
		helper.clear();
	}

	public void clear() {
		clear(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the register call in onStart, so no events are delivered while the activity
		// is stopped.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnNewLog(NewLog logsLoaded)
	{
		loadLogs();
	}
	
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void OnLogsLoading(LogsLoading logsLoading)
	{
				
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnLogsLoaded(LogsLoaded logsLoaded)
	{
		// logGroups is reset here, so setLogs regroups these results.
		logs = logsLoaded.getLogs();
		logGroups = null;
		setLogs();
		if (logsLoadingDialog!=null)
		{
			logsLoadingDialog.finished();
			logsLoadingDialog = null;
		}
	}
	
	private void loadLogs()
	{
		// The list is emptied at once, so anything drawn before the job answers is built from an
		// empty set until LogsLoaded fills it.
		logs = new Logs();
		logGroups = null;
		App.getJobManager().addJobInBackground(getLoadLogsJob());
	}

	/**
	 * Subclasses can return another job; OnLogsLoaded is what consumes a LogsLoaded answer.
	 */
	protected JobBase getLoadLogsJob() {
		return new JobLoadLogs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ads.resume();
	}
	
	
	@Override
	protected void onPause() {
		ads.pause();
		super.onPause();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme applies to the inflated layout.
		if(getIntent().hasExtra(EXTRA_THEME))
		{
			setTheme(getIntent().getIntExtra(EXTRA_THEME, android.R.style.Theme_Black));
		}
		super.onCreate(savedInstanceState);
		// Hook for subclasses to act before the layout is inflated; it is empty here.
		onBeforeSetContentView();
		setContentView(R.layout.activity_log_tabs);
		spinnerCategories = (Spinner) findViewById(R.id.spinner_log_categories);
		mHandler = new Handler();
		boolean isLite = getIntent().getBooleanExtra("EXTRA_IS_LITE", false);
		ads = new Ads(this, isLite, true);
	}

	/**
	 * Rebuilds the spinner and the list for the category at position, clamping the index into
	 * range. With three groups and position 5, position becomes 2. With no groups, the spinner
	 * shows a disabled No Logs entry and position becomes 0. Since 0 is not below the group count,
	 * the list is then looked up under none, which yields an empty Logs and so the placeholder
	 * row.
	 */
	private void setLogs(int position) {
		if(position < 0)
			position = 0;
		// Raised here and cleared by the listener, so each rebuild ignores one selection callback;
		// a later pick by the user calls setLogs with the new position.
		setSpinnerAdapter = true;
		Func2<LogGroup, String> getLogGroupName = new Func2<LogGroup, String>() {
			
			@Override
			public String call(LogGroup arg) throws Exception {
				return arg.getName();
			}
		}; 
		final ArrayList<String> logGroups = UtilList.select(getLogGroups(), getLogGroupName);
		if(logGroups.size() == 0)
		{
			logGroups.add("No Logs");
			spinnerCategories.setEnabled(false);
		}
		else
			spinnerCategories.setEnabled(true);
		if(logGroups.size() <= position)
			position = logGroups.size() - 1;
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, logGroups);
		spinnerCategories.setAdapter(adapter);
		spinnerCategories.setSelection(position);
		spinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// The first selection event comes from setting the adapter itself
				if(setSpinnerAdapter) {
					setSpinnerAdapter = false;
					return;
				}
				setLogs(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{}
		});

		Logs logsToShow = getLogsByCategory(position < getLogGroups().size() ? getLogGroups().get(position).getName() : "none");
		if (logsToShow.size()==0){
			Log log=new Log();
			log.setDate("");
			log.setMessage("No Logs.");
			logsToShow.add(log);
		}
		ListView listView = ((ListView)findViewById(R.id.listView_logs));
		LogAdapter adapter2=new LogAdapter(this, logsToShow, new LogControlFactory(),listView);
		listView.setAdapter(adapter2);
	}

	protected Logs getLogsByCategory(String category) {
		return getLogGroups().getByLogCategory(category);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed=true;
	}

	public void setLogs(){
		// Keeps the current spinner choice across reloads, falling back to 0 when there is no
		// spinner.
		int position = spinnerCategories != null ? spinnerCategories.getSelectedItemPosition() : 0;
		setLogs(position);
	}

	private LogGroups logGroups;
	private Logs logs;
	
	/**
	 * Built lazily from logs and cached until loadLogs or OnLogsLoaded sets logGroups to null.
	 */
	private LogGroups getLogGroups()
	{
		if (logGroups==null)
		{
			logGroups = new LogGroups(logs);
		}
		return logGroups;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_log, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(item.getItemId()==R.id.config_clear)
		{
			clear();
			loadLogs();
			return true;
		}
		if(item.getItemId()==R.id.config_disable)
		{
			// Flips the master switch and reports the new state with a short toast.
			boolean enabled = areLogsEnabled(this);
			enabled = !enabled;
			enableLogs(this, enabled);
			if (enabled)
				Util.showToastShort(this, "Logs enabled");
			else
				Util.showToastShort(this, "Logs disabled");
			return true;
		}
		if(item.getItemId()==R.id.config_copy)
		{
			// The text covers every loaded entry of all categories, not just the one shown. It
			// starts with a block of system info, then one line per entry as category - date -
			// message.
			final StringBuilder sb  = new StringBuilder();
			Util.appendSystemInfo(this, sb);
			sb.append("\n");
			for (Log log : logs) {
				sb.append(String.format("%s - %s - %s\n", log.getCategory(),log.getDate(),log.getMessage()));
			}
			Dialog2Choices.show(this, "Copy Log", "Copy Log to clipboard or share it?", "Clipboard", "Share",
					new Runnable() {
						
						@Override
						public void run() {
							 ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
							 clipboard.setText(sb.toString());
							 Toast.makeText(ActivityLogTabs.this, "Copied logs to clipboard", Toast.LENGTH_SHORT).show();
						}
					}, 
					new Runnable() {
						
						@Override
						public void run() {
							String logTitle = getTitle().toString();
							startActivity(Util.generateEmailIntent(ActivityLogTabs.this, logTitle, sb.toString()));
						}
					});
			return true;
		}
		return false;

	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.trackActivity(this);
		// Registered before loadLogs queues its job, so the LogsLoaded answer finds this activity
		// subscribed.
		EventBus.getDefault().register(this);
		loadLogs();
	}

	public static void insertLog(String logMessage,boolean isSystemLog, String category)
	{
		// Uses the application context, with the config_system_logs preference as the gate for
		// system messages.
		insertLog(App.getContext(),logMessage,isSystemLog,R.string.config_system_logs, category);
	}
	
	public static void insertLogNormal(String logMessage, String category)
	{
		insertLog(logMessage,false, category);
	}
	
	public static void insertLogSystem(String logMessage, String category)
	{
		insertLog(logMessage,true, category);
	}
	
	public static void insertLog(Context context,String logMessage,boolean isSystemLog,int screenResourceIdToCheck, String category)
	{
		// A null message is dropped before any other check.
		if(logMessage==null)
			return;
		if(isSystemLog)
		{
			if(Preferences.getScreenPreferenceBoolean(context, screenResourceIdToCheck, false))
				ActivityLogTabs.insertLog(context,logMessage, category);
		}
		else
			ActivityLogTabs.insertLog(context,logMessage, category);
	}
	
	public static void insertLogError(Context context,String logMessage)
	{
		// Not a system log, so the resource id 0 is never read; the entry is always stored under
		// Error while logs are enabled.
		insertLog(context,logMessage,false,0, "Error");
	}
	
	public static void insertLog(Context context,String logMessage,boolean isSystemLog,int screenResourceIdToCheck)
	{
		insertLog(context, logMessage, isSystemLog, screenResourceIdToCheck, "System");
	}
	
	public static void insertLog(Context context,String logMessage)
	{
		// A null category is stored by LogDB as No Category.
		insertLog(context,logMessage,null);
	}
	
	public static boolean isSystemLogsEnabled(Context context)
	{
		return Preferences.getScreenPreferenceBoolean(context, R.string.config_system_logs, false);
	}
	
	public static void enableSystemLogs(Context context,boolean enabled)
	{
		Preferences.setScreenPreference(context, R.string.config_system_logs, enabled);
	}
	
	public static void insertLog(final Context context, final String logMessage, String category) {
		// Every call reaches logcat under the tag APPLOG, even when storing is disabled or the job
		// queue is missing.
		android.util.Log.v("APPLOG", category + "-" + logMessage);
		if (!areLogsEnabled(context)) {
			return;
		}
		JobManager jobManager = App.getJobManager();
		// Before App has a JobManager, the message goes to logcat only.
		if (jobManager==null) {
			return;
		}
		jobManager.addJobInBackground(new JobInsertLog(logMessage, category));
	}

	public static void insertLicenseLog(final Context context,final String logMessage){
		// License messages are gated like system logs and filed under Licensing.
		insertLog(context,logMessage,true,R.string.config_system_logs, "Licensing");
	}
	
	protected void onBeforeSetContentView() {
		
	}
	
}
