/*
 * Instructions dialog whose text fills the global-variable template with two strings looked up
 * from resource ids.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.R;

public class DialogInstructionsGlobalVars extends DialogInstructions {

    public DialogInstructionsGlobalVars(Context context, String preference, int getMediaRetriever, int onlyWithAudible) {
        super(context, preference, formatInstructions(context, getMediaRetriever, onlyWithAudible));
    }

    /**
     * Both ids are resolved to strings first and then substituted in order into
     * instructions_global_var with String.format.
     */
    public static String formatInstructions(Context context, int getMediaRetriever, int onlyWithAudible) {
        return String.format(context.getString(R.string.instructions_global_var), context.getString(getMediaRetriever), context.getString(onlyWithAudible));
    }

}
