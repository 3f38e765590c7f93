/*
 * Instructions dialog that shows the default variable instructions text under the given preference
 * key.
 */
package com.fenvolia.common.dialogs;

import android.content.Context;

import com.fenvolia.common.R;

public class DialogInstructionsLocalVars extends DialogInstructions {

    public DialogInstructionsLocalVars(Context context, String preference) {
        super(context, preference, R.string.instructions_default_var);
    }

}
