package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.type.TimeType;

/**
 * Applies a fixed time malus to the adventure's timer once, then passes energy on.
 */
public class TimerMalusModule extends Module {
    
    private final TimeType malus;
    
    /**
     * creates a Module that, when it is triggered,
     * will apply a given time (malus) to the adventure's timer.
     *
     * @param id        the identifier
     * @param adv       the relevant adventure
     * @param nexts     the next id in the execution process
     * @param timeMalus the time malus to apply to the adventure's timer
     */
    public TimerMalusModule(int id, Adventure adv, int[] nexts, TimeType timeMalus) {
        super(id, adv, nexts);
        malus = timeMalus;
    }
    
    @Override
    protected boolean action() {
        // The same TimeType instance is passed on every call.
        adventure.timerMalus(malus);
        return true;
    }
}
