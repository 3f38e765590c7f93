/*
 * Base screen that runs the subclass's main function and, when showAds() is true, shows a list of
 * other apps to promote. The list comes from JSON cached in screen preferences, seeded with a
 * built-in default on first use, and a background download can refresh it. Tapping an entry opens
 * its market page. OK forwards this activity's own launch intent to the class named by
 * getActivityToCall, and the result from that activity is passed back to this activity's caller
 * before finishing.
 */
package com.fenvolia.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

public abstract class ActivityAd extends Activity {

    /**
     * The request code used when forwarding; onActivityResult does not check it, so any returned
     * result ends this screen.
     */
    public static final int REQUEST_FORWARDED = 312;
    /**
     * The screen-preference key where the latest ad JSON is cached.
     */
    private static final String ADS_JSON = "adsjsonpref";
    private ListView listView;

    protected abstract boolean showAds();

    protected abstract String getActivityToCall();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relays the result code and data to whoever started this activity, then closes, so the
        // forwarded activity's answer reaches the original caller.
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Runs before the showAds check, so it runs whether or not ads are shown.
        executeMainActivityFunction();

        if (showAds()) {
            setContentView(R.layout.activity_ad);
            listView = (ListView) findViewById(R.id.listViewAds);

            // The cached or default list appears immediately; the web fetch may replace it later.
            setAdsFromPreferences();
            getAdsFromWeb();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The cast relies on the adapter building its rows with AdControlFactory, as
                    // set in setAdsFromPreferences.
                    AdControl adControl = (AdControl) view;
                    startActivity(Advertisement.getFullVersionFromMarketIntent(adControl.getItem().getPackageName()));
                }
            });

            findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivityToCall() != null) {
                        // Reuses the original launch intent with its extras, only retargeted, so
                        // the forwarded activity receives what this one was started with.
                        intent.setClassName(ActivityAd.this, getActivityToCall());
                        startActivityForResult(intent, REQUEST_FORWARDED);
                    } else {
                        finish();
                    }
                }
            });
        }


    }

    protected abstract void executeMainActivityFunction();

    /**
     * Runs on a plain thread. Only a non-empty downloaded list overwrites the cache, and parse or
     * IO failures are silently dropped, leaving the current list in place.
     */
    public void getAdsFromWeb() {
        new Thread() {
            public void run() {
                HttpRequest httpRequest = new HttpRequest();
                try {
                    String result = httpRequest.sendGet("https://ads.example/AutoApps/Ads/ads.json").getResult();
                    Ads adsFromWeb = Ads.fromJson(result);
                    if (adsFromWeb.size() > 0) {
                        Preferences.setScreenPreference(ActivityAd.this, ADS_JSON, result);
                        // Safe from this worker thread because setAdsFromPreferences posts its
                        // work to the UI thread.
                        setAdsFromPreferences();
                    }
                } catch (ParseException | IOException e) {
                }
            }
        }.start();
    }

    public void setAdsFromPreferences() {
        // Posted to the UI thread because it touches views and is called from the download thread.
        runOnUiThread(new Runnable() {
            public void run() {
                String adsJson = Preferences.getScreenPreference(ActivityAd.this, ADS_JSON);
                // On first use a built-in default list is stored, so later reads and failed
                // downloads still have data.
                if (adsJson == null) {
                    adsJson = "{\t" +
                            "\"header\": \"These are not generic ads. These are other Tasker plugins that I think you might find useful.\"," +
                            "\t\"ads\" :[" +
                            "\t\t{" +
                            "\t\t\t\"name\": \"AutoRemote\"," +
                            "\t\t\t\"desc\": \"Remotely control Tasker from any webrowser: from your PC or another device!\"," +
                            "\t\t\t\"package\": \"com.fenvolia.autoremote\"," +
                            "\t\t\t\"icon\": \"https://files.example/ads/autoremote.png\"" +
                            "\t\t}," +
                            "{" +
                            "\t\t\t\"name\": \"AutoBarcode\"," +
                            "\t\t\t\"desc\": \"Control Tasker with QR-Codes\"," +
                            "\t\t\t\"package\": \"com.fenvolia.autobarcode\"," +
                            "\t\t\t\"icon\": \"https://files.example/ads/autobarcode.png\"" +
                            "\t\t}" +
                            "\t]" +
                            "}";
                    Preferences.setScreenPreference(ActivityAd.this, ADS_JSON, adsJson);
                }
                Ads ads = Ads.fromJson(adsJson);
                ((TextView) findViewById(R.id.textViewHeader)).setText(ads.getHeader());
                // A new adapter is built on each call, so a refreshed cache fully replaces the
                // shown rows.
                listView.setAdapter(new AdAdapter(ActivityAd.this, ads, new AdControlFactory(), listView));
            }
        });
    }
}
