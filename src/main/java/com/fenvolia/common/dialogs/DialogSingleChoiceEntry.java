package com.fenvolia.common.dialogs;

/**
 * One choice of a DialogSingleChoice: the id is what callers store, the name is the label shown.
 * isSelected() marks the entry pre-checked when the dialog picks its own starting index.
 */
public class DialogSingleChoiceEntry {
    private final String id;
    private final String name;
    private final boolean selected;

    public DialogSingleChoiceEntry(String id, String name) {
        this.id = id;
        this.name = name;
        this.selected = false;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
