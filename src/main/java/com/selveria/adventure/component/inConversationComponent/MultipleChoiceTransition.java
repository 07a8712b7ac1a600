package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.ResponseButton;

import java.util.Objects;

/**
 * Class for receiver components with conversation results
 */
public class MultipleChoiceTransition extends InConversationMultiTransition {

    private final ResponseButton[] buttons;

    /**
     * Construct a new {@link MultipleChoiceTransition}
     * @param id                 id of this component
     * @param adventure          attached adventure
     * @param nextComponents     the id of next components
     * @param convOrVarId the id of the var holding the id of the conversation
     * @param fromVar            if the id is a var
     * @param message            the message, if any sent when the conversation starts
     * @param buttons            the buttons proposed by the conversation
     */
    public MultipleChoiceTransition(int id, Adventure adventure, int[][] nextComponents, int convOrVarId, boolean fromVar, String message, ResponseButton[] buttons) {
        // There is one branch per button. buttons.length is read before the null check, so a null
        // array fails in this super call.
        super(id, adventure, nextComponents, buttons.length, convOrVarId, fromVar, message);
        this.buttons = Objects.requireNonNull(buttons);
    }

    @Override
    protected int condition() {
        // If several buttons were triggered, the lowest index wins.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].hasBeenTriggered()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        for (ResponseButton button : buttons) {
            // Every button is shown while active and removed again on die.
            conv().addButton(button);
        }
    }

    @Override
    protected void otherActionsOnDie() {
        super.otherActionsOnDie();
        for (ResponseButton button : buttons) {
            conv().removeButton(button);
        }
    }


}
