package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.variable.type.TimeType;

/**
 * This module, when awaken, resets the adventure's time variable.
 * If the new value is <code>null</code> then the timer is stopped.
 */
public class TimerManagerModule extends Module {
    
    private final TimeType newTime;
    
    /**
     * Instantiate a TimerManagerModule, which is a component used to set or stop the Adventure's timer
     * when it is triggered.
     *
     * @param newTime the new time represented by the timer, null to stop the timer
     */
    public TimerManagerModule(int id, Adventure adv, int[] nexts, TimeType newTime) {
        super(id, adv, nexts);
        this.newTime = newTime;
    }
    
    @Override
    protected boolean action() {
        // A null newTime only stops the timer and leaves variable 0 untouched. Otherwise the timer
        // is marked running first and then variable 0 receives the new time.
        boolean runningTimer = (newTime != null);
        adventure.setRunningTimer(runningTimer);
        if (runningTimer) adventure.getVariable(0).set(newTime);
        return true;
    }
}
