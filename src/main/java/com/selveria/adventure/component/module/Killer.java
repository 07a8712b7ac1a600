package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;

import java.util.Objects;

/**
 * Kills any component of the Adventure by its id.
 * Can kill multiple components.
 */
public class Killer extends Module {
    private final int[] toKill;
    
    /**
     * Instantiate a Killer, which kills a set of components when it receives an energy quantum.
     */
    public Killer(int id, Adventure adv, int[] nexts, int[] toKill) {
        super(id, adv, nexts);
        // Null is rejected at construction. An empty array kills nothing and the module still
        // passes energy on.
        this.toKill = Objects.requireNonNull(toKill);
    }
    
    @Override
    protected boolean action() {
        // Components are killed in array order.
        for (int i : toKill)
            adventure.killComponent(i);
        return true;
    }
}
