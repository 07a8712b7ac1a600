package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;

/**
 * A module used for debug. It runs a given function on the adventure when it wakes up.
 */
public class DebugModule extends Module {
    
    private final Action action;
    
    /**
     * Creates a new DebugModule, able to perform anything requiring an adventure.
     * @param nexts the next ids.
     * @param debugFunction an adventure to boolean function.
     */
    public DebugModule(int id, Adventure adv, int[] nexts, Action debugFunction) {
        super(id, adv, nexts);
        action = debugFunction;
    }
    
    @Override
    protected boolean action() {
        // The function's result drives Module.update. If it returns false, the module stays alive
        // and the function runs again on the next update.
        return action.apply(adventure);
    }
    
    @FunctionalInterface
    public interface Action {
        boolean apply(Adventure adv);
    }
}
