package com.fenvolia.common8;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;

public class PrefsBackupAgent extends BackupAgentHelper {
    // An arbitrary string used within the BackupAgentHelper implementation to
    // identify the SharedPreferenceBackupHelper's data.
    static final String PREFS_BACKUP_KEY = "prefs";
    private Context context;

    public PrefsBackupAgent() {
        super();
    }

    public PrefsBackupAgent(Context context) {
        super();
        this.context = context;
    }

    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this,
                (context != null ? context : this).getPackageName() + "_preferences");
        addHelper(PREFS_BACKUP_KEY, helper);
    }
}
