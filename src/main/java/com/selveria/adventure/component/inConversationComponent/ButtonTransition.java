package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.ResponseButton;

/**
 * A transition that can be triggered by a {@link ResponseButton}
 */
public class ButtonTransition extends InConversationComponent {

    private final ResponseButton button;

    /**
     * Construct a new {@link ButtonTransition}
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     *@param convOrVarId   the id of the variable holding the conversation id or the id of the conversation
     * @param fromVar       if the id is a variable
     * @param message        the message, if any sent when the conversation events are triggered
     * @param button         the button to test
     */
    public ButtonTransition(int id, Adventure adventure, int[] nextComponents, int convOrVarId, boolean fromVar, String message, ResponseButton button) {
        super(id, adventure, nextComponents, convOrVarId, fromVar, message);
        this.button = button;
    }

    @Override
    protected boolean action() {
        // The transition fires as soon as the button reports it has been triggered.
        return button.hasBeenTriggered();
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // The button is visible in the conversation only while this component is active.
        conv().addButton(button);
    }

    @Override
    protected void otherActionsOnDie() {
        super.otherActionsOnDie();
        // The button is removed on every deactivation, including kill, so it cannot be pressed
        // after the component leaves.
        conv().removeButton(button);
    }
}
