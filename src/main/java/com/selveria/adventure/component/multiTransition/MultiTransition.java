/*
 * Component that picks one of several branches: subclasses supply condition(), and update() wakes
 * every id listed in the chosen branch, then calls die(). A negative branch index leaves the
 * component waiting, so the condition is tried again on a later update.
 */
package com.selveria.adventure.component.multiTransition;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.component.Component;

public abstract class MultiTransition extends Component {
    private int[][] nextComponents;

    /**
     * nextComponents[i] lists the ids woken for branch i. An empty array fails at index 0 before
     * the count check runs.
     */
    protected MultiTransition(int id, Adventure adventure, int[][] nextComponents, int numberCondition) {
        super(id, adventure, nextComponents[0]);
        if (nextComponents.length != numberCondition) {
            throw new IllegalArgumentException("unexpected number of branch: " + nextComponents.length + " branches for " + numberCondition + " conditions");
        }
        this.nextComponents = nextComponents;
    }

    @Override
    public void update() {
        int actualBranch = condition();
        if (actualBranch >= 0) {
            for (int nextId : nextComponents[actualBranch]) {
                adventure.wakeUpComponent(nextId);
            }
            die();
        }
    }

    protected abstract int condition();
}
