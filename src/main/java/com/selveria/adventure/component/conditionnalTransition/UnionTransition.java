package com.selveria.adventure.component.conditionnalTransition;

import com.selveria.adventure.Adventure;

/**
 * A transition that occurs after a certain number of the connected transitions have been triggered
 */
public class UnionTransition extends ConditionalTransition {

    private final int threshold;
    private int count;

    /**
     * Construct a new union transition
     *
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     * @param threshold      the count required to allow the trigger of the next components
     */
    public UnionTransition(int id, Adventure adventure, int[] nextComponents, int threshold) {
        super(id, adventure, nextComponents);
        count = 0;
        this.threshold = threshold;
    }

    @Override
    protected boolean condition() {
        // The counter resets when the transition fires, so the next round again needs threshold
        // wake-ups.
        count = 0;
        return true;
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // Each wake-up counts one arrival, and the component stays inactive until the count
        // reaches threshold. With threshold 3, the third wake-up activates it and the next update
        // fires.
        count++;
        activated = count >= threshold;
    }

}
