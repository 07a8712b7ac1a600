package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;

/**
 * This component sends a popup banner when it wakes up.
 */
public class PopupModule extends Module {
    
    private final String text;
    
    /**
     * Instantiate a PopupModule
     * @param nexts the next ids
     * @param text the text to display
     */
    public PopupModule(int id, Adventure adv, int[] nexts, String text) {
        super(id, adv, nexts);
        this.text = text;
    }
    
    @Override
    protected boolean action() {
        // Shown once, because returning true makes the module die right after.
        adventure.popup(text);
        return true;
    }
}
