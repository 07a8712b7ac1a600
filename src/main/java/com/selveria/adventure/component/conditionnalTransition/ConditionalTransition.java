package com.selveria.adventure.component.conditionnalTransition;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.component.Component;

/**
 * Abstract class for conditional transitions (that do not require a message by the player)
 */
public abstract class ConditionalTransition extends Component {

    /**
     * Construct a new conditional transition
     *
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     */
    protected ConditionalTransition(int id, Adventure adventure, int[] nextComponents) {
        super(id, adventure, nextComponents);
    }

    @Override
    public final void update() {
        // This is checked on every update while active, and nothing happens until the condition
        // holds.
        if (condition()) {
            // The transition fires once: the next components are woken first, then this one
            // deactivates.
            registerNext();
            die();
        }
    }

    /**
     * To test if the transition should be fired
     *
     * @return true if the transition complies
     */
    protected abstract boolean condition();
}
