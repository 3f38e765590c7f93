/*
 * Writes billing log messages into the app's activity log under the "Purchases" tag, using the
 * system-logs config string and write set to false.
 */
package com.fenvolia.common.billing;

import android.content.Context;

import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.log.ActivityLogTabs;

public class Log {

    private static void insertLog(Context context, String message, boolean write, String tag) {
        ActivityLogTabs.insertLog(context, message, write,R.string.config_system_logs,tag);
    }

    public static void insertLogPurchases(String message){
        insertLog(App.getContext(),message,false,"Purchases");
    }
}
