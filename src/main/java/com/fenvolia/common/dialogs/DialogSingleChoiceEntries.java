/*
 * Typed ArrayList of DialogSingleChoiceEntry for DialogSingleChoice; a list index equals the
 * dialog row position.
 */
package com.fenvolia.common.dialogs;

import java.util.ArrayList;
import java.util.Collection;

public class DialogSingleChoiceEntries extends ArrayList<DialogSingleChoiceEntry> {
    public DialogSingleChoiceEntries() {
    }

    public DialogSingleChoiceEntries(Collection<? extends DialogSingleChoiceEntry> collection) {
        super(collection);
    }

    private static final long serialVersionUID = -3708064303650079052L;
}
