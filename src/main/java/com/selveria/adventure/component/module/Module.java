package com.selveria.adventure.component.module;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.component.Component;

/**
 * A component that is sleeping until receiving an energy quantum. When updated, the component processes
 * its action; once the action is done, it propagates the energy to its next components and dies.
 */
public abstract class Module extends Component {
    
    /**
     * Instantiate a Module.
     *
     * @param id         the identifier of the component
     * @param adv        the adventure in which this component exist
     * @param nexts      an array of its next component ids
     */
    protected Module(int id, Adventure adv, int[] nexts) { super(id, adv, nexts); }
    
    @Override
    public final void update() {
        // registerNext runs before die so the successors are queued while this component is still
        // alive. If action() returns false, nothing is queued and action() runs again on the next
        // update.
        if (action()) {
            registerNext();
            die();
        }
    }
    
    /**
     * @return true if computation is done and the component is ready to die, and the next component will next
     * be woken up, else false.
     */
    protected abstract boolean action();
}
