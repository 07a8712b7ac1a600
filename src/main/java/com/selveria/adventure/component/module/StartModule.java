package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;

/**
 * The StartModule is a component that does nothing but wait for pulse and run next components.
 * It is the first component that should wake up in an Adventure if correctly built.
 */
public class StartModule extends Module {
    
    /**
     * Instantiate a StartModule, which will be the first module to be triggered when the Adventure starts.
     * @param nexts the next ids of its successors
     */
    public StartModule(int id, Adventure adv, int[] nexts) { super(id, adv, nexts); }
    
    @Override
    protected boolean action() {
        // Always done, so the first update passes energy straight to the successors and the module
        // dies.
        return true;
    }
}
