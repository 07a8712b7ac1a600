package com.selveria.adventure.component.conditionnalTransition;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.variable.type.Type;

/**
 * A transition that occurs after a time interval
 */
public class TimerTransition extends ConditionalTransition {

    private final TimeType requiredTime;
    /**
     * Null until wake-up; it is always relative to the most recent wake-up.
     */
    private TimeType finishTime;

    /**
     * Construct a new timer transition
     *
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     * @param requiredTime   the time interval after which the transition should occur
     */
    public TimerTransition(int id, Adventure adventure, int[] nextComponents, TimeType requiredTime) {
        super(id, adventure, nextComponents);
        this.requiredTime = requiredTime;
        finishTime = null;
    }

    @Override
    protected boolean condition() {
        // For a wake-up at time t with interval d, this fires on the first update where the
        // absolute time is at least t + d.
        return Type.Comparison.GREATER_OR_EQUAL.apply(adventure.getAbsoluteTime(), finishTime);
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // Each wake-up restarts the countdown from the current absolute time.
        finishTime = adventure.getAbsoluteTime().add(requiredTime);
    }
}
