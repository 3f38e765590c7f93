package com.fenvolia.common.genericactions;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * Something to do later, for example when a notification is touched. Its subclass is serialised with
 * Gson into an intent (ServiceGenericActions.getStartIntent) and rebuilt from it by
 * ServiceGenericActions, which then runs execute. The id and the intent's extras travel beside the
 * JSON (transient here), so only the subclass's own fields are serialised.
 */
public abstract class GenericAction {
    private transient String id;
    /** The extras of the intent this action was rebuilt from. */
    protected transient Bundle originalExtras;

    public GenericAction() {
        id = UUID.randomUUID().toString();
    }

    public abstract void execute(Context context);

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginalExtras(Bundle originalExtras) {
        this.originalExtras = originalExtras;
    }
}
