package com.selveria.adventure.component;

import com.selveria.adventure.Adventure;

import java.util.Objects;

/**
 * Main component class
 */
public abstract class Component {

    private final int[] nextComponents;
    protected final Adventure adventure;
    private final int id;
    /**
     * This is protected so a wake-up hook can override it after wakeUp sets it; UnionTransition
     * does this.
     */
    protected boolean activated = false;
    /**
     * Once set, this is never cleared, so every later wakeUp is a no-op.
     */
    private boolean killed;

    /**
     * Constructor of a component
     *
     * @param adventure      attached adventure
     * @param nextComponents Array of the next components
     */
    protected Component(final int id, final Adventure adventure, final int[] nextComponents) {
        this.adventure = Objects.requireNonNull(adventure);
        this.nextComponents = Objects.requireNonNull(nextComponents);
        this.id = id;
        killed = false;
    }

    /**
     * @return the id of the component
     */
    public final int getId() {
        return id;
    }

    /**
     * Kill this component
     */
    public final void die() {
        // This only clears the flag and runs the subclass hook; it makes no call on the adventure.
        activated = false;
        otherActionsOnDie();
    }

    /**
     * Kill this component permanently
     */
    public final void kill() {
        die();
        // kill is die plus a permanent flag, so the die hook still runs exactly once here.
        killed = true;
    }

    /**
     * Wake up this component
     */
    public final void wakeUp() {
        // Waking an active or killed component does nothing, so the wake-up hook runs once per
        // activation.
        if (!activated && !killed) {
            adventure.register(this);
            // The flag is set before the hook runs, so a subclass hook can still turn it back off.
            activated = true;
            otherActionsOnWakeUp();
        }
    }

    /**
     * @return True if the component is currently activated
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * Update method for the component, executed when this component is activated
     */
    public abstract void update();

    /**
     * Wake up the next components
     */
    protected void registerNext() {
        // Next components are woken in array order. An empty array wakes nothing.
        for (int nextComponentId : nextComponents) {
            adventure.wakeUpComponent(nextComponentId);
        }
    }

    /**
     * Perform other actions that would take place when the component is deleted
     */
    protected void otherActionsOnDie() {
        //by default does nothing, to be overridden by subclasses
    }

    /**
     * Perform other actions that would take place when the component is wake up
     */
    protected void otherActionsOnWakeUp() {
        //by default does nothing, to be overridden by subclasses
    }
}
