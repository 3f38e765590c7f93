package com.fenvolia.common.tasker;

/**
 * The state of one configured Tasker condition (one plug-in instance) as kept by
 * IntentStateHelper: the latest intent seen for that instance and whether its condition was met
 * the last time it was checked against an update.
 */
public abstract class IntentState<TIntent extends IntentTaskerConditionPlugin, TUpdate> {
    private TIntent intent;
    private boolean lastConditionSatisfied;

    public IntentState(TIntent intent) {
        this.intent = intent;
    }

    public TIntent getIntent() {
        return intent;
    }

    /**
     * Takes the newer settings of the same plug-in instance.
     */
    public void update(TIntent intent) {
        this.intent = intent;
    }

    /**
     * Checks the update against the stored intent and remembers the answer, so
     * isLastConditionSatisfied tells it on the next check.
     */
    public boolean isConditionSatisfied(TUpdate update) {
        lastConditionSatisfied = isConditionSatisfied(intent, update);
        return lastConditionSatisfied;
    }

    public boolean isLastConditionSatisfied() {
        return lastConditionSatisfied;
    }

    /**
     * Whether this update meets the condition configured in the intent.
     */
    protected abstract boolean isConditionSatisfied(TIntent intent, TUpdate update);
}
