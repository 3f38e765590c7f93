package com.fenvolia.common.tasker;

import java.util.ArrayList;

/**
 * The states IntentStateHelper collects, one per plug-in instance.
 */
public class IntentStates<TIntent extends IntentTaskerConditionPlugin, TUpdate, TState extends IntentState<TIntent, TUpdate>> extends ArrayList<TState> {

    private static final long serialVersionUID = 1L;

    /**
     * The state kept for the same plug-in instance as this intent (intents are equal by instance
     * ID), or null when there is none.
     */
    public TState get(TIntent intent) {
        for (TState state : this) {
            if (intent.equals(state.getIntent())) {
                return state;
            }
        }
        return null;
    }
}
