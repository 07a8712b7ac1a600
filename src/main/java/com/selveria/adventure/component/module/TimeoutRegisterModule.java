package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;

/**
 * This module, when awaken, registers a timeout listener
 * (a list of components that will be pulsed when a timer timeout)
 */
public class TimeoutRegisterModule extends Module {
    
    private final int[] timeoutComponents;
    
    /**
     * Instantiate a TimeoutRegisterModule, which registers timeout components in the Adventure
     * when it is triggered.
     *
     * @param timeoutComponents the ids of the component that should be notified when the timer timeouts
     */
    public TimeoutRegisterModule(int id, Adventure adv, int[] nexts, int[] timeoutComponents) {
        super(id, adv, nexts);
        // The array is stored as given, with no copy and no null check.
        this.timeoutComponents = timeoutComponents;
    }
    
    @Override
    protected boolean action() {
        // The whole id list is handed to the adventure in a single call.
        adventure.registerTimeoutComponent(timeoutComponents);
        return true;
    }
}
