package com.fenvolia.common.dialogs;

/**
 * One checkable line of DialogMultiChoice: the id callers match it by, the name shown and whether
 * it is ticked. The dialog writes the ticked state back into the entry.
 */
public class DialogMultiChoiceEntry {

    private final String id;
    private final String name;
    private boolean selected;

    public DialogMultiChoiceEntry(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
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

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
