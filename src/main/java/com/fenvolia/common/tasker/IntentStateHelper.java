/*
 * Collects per-intent condition states that are filled in by query responses and checked against
 * incoming updates. The states collection is created lazily under a lock and thrown away by
 * resetStates. requestStates clears it, sends a query tagged with a pass-through flag and, after a
 * delay, hands back whatever was gathered. Only intents carrying that flag are added, by
 * addRequestedState.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fenvolia.common.action.Action;

public abstract class IntentStateHelper<TIntent extends IntentTaskerConditionPlugin, TUpdate, TState extends IntentState<TIntent, TUpdate>, TStates extends IntentStates<TIntent, TUpdate, TState>> {
    /**
     * Guards lazy creation and reset of states.
     */
    private final Object lock = new Object();
    protected Context context;

    public IntentStateHelper(Context context) {
        this.context = context;
    }

    private TStates states;

    public TStates getStates() {
        synchronized (lock) {
            if (states == null) {
                states = getNewStates();
            }
            return states;
        }
    }

    public void setStates(TStates states) {
        this.states = states;
    }

    protected abstract TStates getNewStates();

    protected abstract TState getNewState(TIntent intent);

    public void resetStates() {
        synchronized (lock) {
            states = null;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. Responses arriving within 5000 ms are included, and later ones are not part of the
     * callback's result.
     */
    public void requestStates(final Action<TStates> callback) {
        resetStates();
        Handler delay = new Handler();
        Bundle passThroughData = new Bundle();
        passThroughData.putBoolean(INTENT_STATE_REQUEST, true);
        IntentTaskerActionPlugin.RequestQuery(context, getConfigActivity(), passThroughData);
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                TStates foundStates = getStates();
                callback.run(foundStates);
            }
        }, 5000);
    }

    protected abstract Class<?> getConfigActivity();

    private static final String INTENT_STATE_REQUEST = "IntentStateRequest";

    /**
     * A null pass-through bundle is treated as flagged, so an intent without one is still
     * accepted. An existing state for the intent is updated in place, and otherwise a new one is
     * added first.
     */
    public boolean addRequestedState(TIntent intent) {
        Bundle passThroughData = intent.getPassThroughData();
        if (passThroughData == null) {
            passThroughData = new Bundle();
            passThroughData.putBoolean(INTENT_STATE_REQUEST, true);
        }
        if (passThroughData == null || !passThroughData.getBoolean(INTENT_STATE_REQUEST)) {
            return false;
        }
        TStates allSerialStates = getStates();
        TState foundState = allSerialStates.get(intent);
        if (foundState == null) {
            foundState = getNewState(intent);
            allSerialStates.add(foundState);
        }

        foundState.update(intent);
        return true;
    }

    /**
     * False when no state has been recorded for this intent.
     */
    public boolean isConditionSatisfied(TIntent intent, TUpdate update) {
        TStates allStates = getStates();
        TState stateSatisfiedOne = allStates.get(intent);
        if (stateSatisfiedOne != null) {
            boolean conditionSatisfied = stateSatisfiedOne.isConditionSatisfied(update);
            Log.v("BLEFenvolia", "Is stateSatisfiedOne:" + conditionSatisfied);
            return conditionSatisfied;
        }
        return false;
    }

    public boolean isStateSatisfied(TUpdate update) {
        TStates all = getStates();

        // only the first state is checked
        for (TState serialState : all) {
            // True only when the condition result differs from the last recorded one, i.e. the
            // state flipped.
            boolean stateSatisfiedAll = serialState.isLastConditionSatisfied() != serialState.isConditionSatisfied(update);
            Log.v("BLEFenvolia", "Is stateSatisfiedAll:" + stateSatisfiedAll);
            return stateSatisfiedAll;
        }

        return false;
    }

    public boolean isEventSatisfied(TUpdate update) {
        TStates all = getStates();

        // True as soon as any stored state matches the update; an empty collection gives false.
        for (TState serialState : all) {
            boolean eventSatisfiedAll = serialState.isConditionSatisfied(update);
            Log.v("BLEFenvolia", "Is eventSatisfiedAll:" + eventSatisfiedAll);
            if (eventSatisfiedAll) {
                return eventSatisfiedAll;
            }
        }

        return false;
    }

}
