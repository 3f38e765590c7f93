/*
 * Sends a Communication to another app and receives ones sent to this app, using an IntentService
 * of the same class name on both sides. communicate serializes the object with Gson and stores the
 * JSON and the class's simple name as two extras, then starts the service in the target package.
 * On the receiving side, onHandleIntent reads both extras, rebuilds the object through
 * CommunicationFactory and runs execute. Both directions are written to the system log under
 * CATEGORY_LOG.
 */
package com.fenvolia.autoapps.communiationservice;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Locale;

import com.google.gson.JsonSyntaxException;
import com.fenvolia.common.App;
import com.fenvolia.common.UtilGson;
import com.fenvolia.log.ActivityLogTabs;

public class ServiceCommunicate extends IntentService {
    public static final String CATEGORY_LOG = "App-App Communication";

    public ServiceCommunicate() {
        super("ServiceCommunicate");
    }

    public static void communicate(Communication communication, String appToCommunicate) {
        if (communication == null) return;
        Intent intent = new Intent();
        // The target package is "com.fenvolia." plus the lowercased app name; Locale.ROOT keeps
        // this independent of device locale, so "Example" always becomes "com.fenvolia.example".
        intent.setComponent(new ComponentName("com.fenvolia." + appToCommunicate.toLowerCase(Locale.ROOT), "com.fenvolia.autoapps.communiationservice.ServiceCommunicate"));
        String data = UtilGson.getGson().toJson(communication);
        intent.putExtra("com.fenvolia.autoapps.EXTRA_DATA", data);
        String gcmType = CommunicationFactory.getGCMType(communication);
        intent.putExtra("com.fenvolia.autoapps.EXTRA_DATA_TYPE", gcmType);
        ActivityLogTabs.insertLogSystem("Communicating to " + appToCommunicate + ":" + gcmType + ":" + data, CATEGORY_LOG);
        App.getContext().startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String data = intent.getStringExtra("com.fenvolia.autoapps.EXTRA_DATA");
            String type = intent.getStringExtra("com.fenvolia.autoapps.EXTRA_DATA_TYPE");

            ActivityLogTabs.insertLogSystem("Received communication :" + type + ":" + data, CATEGORY_LOG);
            Communication gcm = CommunicationFactory.get(type, data, new FromJson() {
                @Override
                public Communication fromJson(String data, Class<? extends Communication> gcmClass) {
                    // Malformed JSON is logged and turned into null, so nothing is executed for
                    // that message.
                    try {
                        return UtilGson.getGson().fromJson(data, gcmClass);
                    } catch (JsonSyntaxException e) {
                        ActivityLogTabs.insertLog(App.getContext(), "Error processing communication: " + data, "Communication");
                        return null;
                    }
                }
            });
            if (gcm != null)
                gcm.execute();
        }
    }

}
