/*
 * Performs a Wi-Fi scan and hands back the access points it finds through the CallbackTask
 * machinery. getWifis builds arguments with a 10000 ms timeout, wraps a WifiGetter in a task and
 * returns what getNoExceptions yields. WifiGetter.doOnStart registers a receiver for the
 * scan-results broadcast and then triggers the scan. When the broadcast arrives, the receiver
 * unregisters itself and sets the result.
 */
package com.fenvolia.common;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class ScanWifiTask extends CallbackTask<ScanWifiTask.ScanWifiArguments, Void, List<ScanResult>, ScanWifiTask.WifiGetter> {

    public static List<ScanResult> getWifis(final Context context) {
        ScanWifiArguments args = new ScanWifiArguments(context);
        args.setTimeOutMillis(10000);
        ScanWifiTask taskInner = new ScanWifiTask(new WifiGetter(args));
        return taskInner.getNoExceptions();

    }

    public ScanWifiTask(WifiGetter getter) {
        super(getter);
    }

    public static class WifiGetter extends CallbackCallable<ScanWifiArguments, Void, List<ScanResult>> {

        public WifiGetter(ScanWifiArguments args) {
            super(args);
        }

        @Override
        protected boolean doOnStart(final ScanWifiArguments args) throws Exception {
            if (!Util.checkPermissions(args.context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Without coarse location permission no scan starts and the result is null.
                setResult(null);
                return true;
            }
            final WifiManager wifiManager = (WifiManager) args.context.getSystemService(Context.WIFI_SERVICE);

            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                        // Unregistering first means only the first results broadcast sets the
                        // result.
                        args.context.unregisterReceiver(this);
                        List<ScanResult> results = wifiManager.getScanResults();
                        WifiGetter.this.setResult(results);
                    }
                }
            };
            // The receiver is registered before startScan so this scan's results broadcast cannot
            // arrive unheard.
            args.context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            wifiManager.startScan();
            return true;
        }
    }

    public static class ScanWifiArguments extends CallbackCallableArgs{
        public Context context;

        public ScanWifiArguments(Context context) {
            this.context = context;
        }
    }
}
