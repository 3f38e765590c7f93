package com.fenvolia.autoapps;

import java.util.ArrayList;

/**
 * The actions {@link BroadcastReceiverAutoApps} tries, in order, on each intent it receives.
 */
public class BroadcastReceiverAutoAppsActions extends ArrayList<BroadcastReceiverAutoAppsAction> {
    private static final long serialVersionUID = 1L;
}
