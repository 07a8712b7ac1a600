package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.adventure.variable.type.IntegerType;

import java.util.Objects;

/**
 * In-conversation component with several branches, one of which is chosen by {@link #condition()}
 */
public abstract class InConversationMultiTransition extends InConversationComponent {

    /**
     * There is one wake-up list per branch, selected by the index that condition() returns.
     */
    private final int[][] nextComponents;

    private ResponseButton helperButton;
    private int remainingHint;
    private int remainingVariableHolder;
    private int[] nextComponentHelper;

    protected InConversationMultiTransition(int id, Adventure adventure, int[][] nextComponents, int expectedNumber, int convOrVarId, boolean fromVar, String message) {
        // The base list is empty, so registerNext wakes nothing here; only the branch lists are
        // used.
        super(id, adventure, new int[]{}, convOrVarId, fromVar, message);
        // The branch count must equal the number of outcomes condition() can return.
        if (nextComponents.length != expectedNumber) {
            throw new IllegalArgumentException("unexpected number of branch: " + nextComponents.length + " branches for "+expectedNumber+" conditions");
        }
        this.nextComponents = nextComponents;
    }

    /**
     * @param button                 button that triggers the hint
     * @param remainingHint          number of hint
     * @param nextComponentHint      next component to activate if the button is triggered
     * @param remainingHintVarHolder variable holding the remaining hint
     * @return the modified {@link InConversationMultiTransition}
     */
    public InConversationMultiTransition setHelperButton(ResponseButton button, int remainingHint, int[] nextComponentHint, int remainingHintVarHolder) {
        // A hint can only be configured while inactive, and only once.
        if (isActivated()) {
            throw new IllegalStateException("WrittenEntry modified when activated");
        }
        if (helperButton != null) {
            throw new IllegalStateException("WrittenEntry Hint already set");
        }
        this.helperButton = Objects.requireNonNull(button);
        this.remainingHint = remainingHint;
        this.remainingVariableHolder = remainingHintVarHolder;
        this.nextComponentHelper = nextComponentHint;
        return this;
    }

    @Override
    public void update() {
        sendPrecedingMessageIfAny();
        // The hint button is checked first and wins over condition() in the same update. It only
        // counts while hints remain.
        if (remainingHint > 0 && helperButton != null && helperButton.hasBeenTriggered()) {
            --remainingHint;
            // A holder id of 0 or below means no variable mirrors the remaining count.
            if (remainingVariableHolder > 0) {
                // This stores the count after the decrement; with 3 hints, the variable holds 2
                // after the first use.
                adventure.getVariable(remainingVariableHolder).set(new IntegerType(remainingHint));
            }
            finish(nextComponentHelper);
        } else {
            int state = condition();
            // A negative state means keep waiting; nothing is woken.
            if (state >= 0) {
                finish(nextComponents[state]);
            }
        }
    }

    /**
     * Register the next components and die
     *
     * @param toWakeUp list of components to wake up
     */
    private void finish(int[] toWakeUp) {
        for (int c : toWakeUp) {
            adventure.wakeUpComponent(c);
        }
        // The chosen components are woken before this one deactivates.
        die();
    }

    @Override
    protected boolean action() {
        // Never reached through update, which is overridden here; any direct call throws.
        throw new Error();
    }

    /**
     * @return negative value if no state apply to this component, otherwise the index of the next component list that should be activated.
     */
    protected abstract int condition();

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // The button is offered only while hints remain. After the last hint it is no longer added
        // on later wake-ups.
        if (helperButton != null && remainingHint > 0) {
            conv().addButton(helperButton);
        }
    }

    @Override
    protected void otherActionsOnDie() {
        super.otherActionsOnDie();
        // The button is removed even when it was not added because no hints remained.
        if (helperButton != null) {
            conv().removeButton(helperButton);
        }
    }
}
