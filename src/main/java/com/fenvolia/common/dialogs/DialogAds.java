/*
 * A dialog that lists other apps as ads, shown only when isTestOrPro is true. It first fills its
 * list from JSON saved in screen preferences, or from a built-in default that it saves on first
 * use. It then fetches a newer list on a background thread and redraws when that list is not
 * empty. Tapping an entry starts the intent Advertisement builds for its package name and records
 * a click event, and every way of closing the dialog runs the given callback.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Advertisement;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.R;
import com.fenvolia.common.adapter.AdAdapter;
import com.fenvolia.common.adapter.AdControl;
import com.fenvolia.common.adapter.AdControlFactory;
import com.fenvolia.common.adapter.Ads;
import com.fenvolia.common.web.HttpRequest;

import java.io.IOException;

import org.apache.http.ParseException;

public class DialogAds extends Dialog {
	private Activity activity;
	private static final String ADS_JSON = "adsjsonpref";
	private ListView listView;

	/**
	 * Returns null and shows nothing when isTestOrPro is false.
	 */
	public static DialogAds show(Activity context, boolean isTestOrPro, Runnable doWhenDone) {
		DialogAds dialogAds = null;
		if(isTestOrPro){
			dialogAds = new DialogAds(context, isTestOrPro, doWhenDone);
			dialogAds.show();
		}
		return dialogAds;
	};
	
	public DialogAds(final Activity context, boolean isTestOrPro, final Runnable callback) {
		super(context);
		activity = context;
		// With isTestOrPro false the constructor stops here, leaving no content view, no list and
		// no dismiss listener, so the callback never runs.
		if (!isTestOrPro)
			return;
		setContentView(R.layout.activity_ad);
		setTitle("sampledev Apps");

		listView = (ListView) findViewById(R.id.listViewAds);
		// Cached ads are shown first, so the list has entries while the web fetch runs.
		setAdsFromPreferences();
		getAdsFromWeb();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long arg3) {
				String packageName = ((AdControl) view).getItem()
						.getPackageName();
				activity.startActivity(Advertisement
						.getFullVersionFromMarketIntent(packageName));
				Analytics.trackEventGlobal(context, "SampledevAds", "Clicked",
						packageName);
			}
		});
		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// Runs on every dismissal, from the OK button or any other path, so callback must be
		// non-null.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				callback.run();
			}
		});
	}

	/**
	 * Fetches on its own thread. A parse or network error is ignored and the cached list stays. An
	 * empty web list is not saved, so it never replaces the existing cache.
	 */
	public void getAdsFromWeb() {
		new Thread() {
			public void run() {
				HttpRequest httpRequest = new HttpRequest();
				try {
					String acceptedOffersJson = httpRequest.sendGet("https://sampledev.example/AutoApps/Ads/ads.json").getResult();
					Ads webAds = Ads.fromJson(acceptedOffersJson);
					if (webAds.size() > 0) {
						Preferences.setScreenPreference(activity, ADS_JSON,
								acceptedOffersJson);
						// setAdsFromPreferences re-reads the JSON just saved and moves to the UI
						// thread through runOnUiThread, which is why it can be called from this
						// background thread.
						setAdsFromPreferences();
					}
				} catch (ParseException | IOException e) {
					
				}
			}
		}.start();
	}

	/**
	 * Posts the work to the activity's UI thread because it updates views.
	 */
	public void setAdsFromPreferences() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String savedAdsJson = Preferences.getScreenPreference(activity,
						ADS_JSON);
				if (savedAdsJson == null) {
					// Default list with a header and two entries, used when nothing has been saved
					// yet. It is stored right away, so later calls read it from preferences.
					savedAdsJson = "{"
							+ "	\"header\": \"These are not generic ads. These are other Tasker plugins that I think you might find useful.\","
							+ "	\"ads\" :["
							+ "		{"
							+ "			\"name\": \"AutoRemote\","
							+ "			\"desc\": \"Remotely control Tasker from any webrowser: from your PC or another device!\","
							+ "			\"package\": \"com.fenvolia.autoremote\","
							+ "			\"icon\": \"https://sampledev.example/ads/autoremote.png\""
							+ "		},"
							+ "{"
							+ "			\"name\": \"AutoBarcode\","
							+ "			\"desc\": \"Control Tasker with QR-Codes\","
							+ "			\"package\": \"com.fenvolia.autobarcode\","
							+ "			\"icon\": \"https://sampledev.example/ads/autobarcode.png\""
							+ "		}" + "	]}";
					Preferences.setScreenPreference(activity, ADS_JSON,
							savedAdsJson);
				}
				Ads ads = Ads.fromJson(savedAdsJson);
				TextView textHeader = (TextView) findViewById(R.id.textViewHeader);
				textHeader.setText(ads.getHeader());
				// Each call sets a new adapter, so the redraw after the web fetch replaces the
				// whole list.
				listView.setAdapter(new AdAdapter(activity, ads, new AdControlFactory(), listView));
			}
		});
	}
	public static final int REQUEST_FORWARDED = 312;
}
