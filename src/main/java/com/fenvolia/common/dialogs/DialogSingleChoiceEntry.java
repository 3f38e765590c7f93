package com.fenvolia.common.dialogs;

/**
 * One choice of a DialogSingleChoice: the id is what callers store, the name is the label shown.
 * isSelected() would mark the entry pre-checked when the dialog picks its own starting index; no caller can set it.
 */
public class DialogSingleChoiceEntry {
    private final String id;
    private final String name;

    public DialogSingleChoiceEntry(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return false;
    }
}
