package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.message.TextMessage;
import com.selveria.adventure.component.Component;
import com.selveria.adventure.variable.type.ConversationType;

/**
 * Component that can send and receive messages between the player and the adventure
 */
public abstract class InConversationComponent extends Component {

    private static final String REFERENCE = "@@";

    private final boolean fromVariable;
    private final int conversationOrVariableId;
    private final String precedingMessage;
    /**
     * Reset on each wake-up so the preceding message is sent once per activation.
     */
    private boolean messageSent = false;

    /**
     * @param precedingMessage : the message to send, that might contain reference using the REFERENCE tag like this REFERENCE{digitID}
     */
    protected InConversationComponent(int id, Adventure adventure, int[] nextComponents, int convOrVarId, boolean fromVar, String precedingMessage) {
        super(id, adventure, nextComponents);
        this.conversationOrVariableId = convOrVarId;
        this.fromVariable = fromVar;
        this.precedingMessage = precedingMessage;
    }

    protected Conversation conv() {
        // With fromVariable set, the id names a variable whose value must be a ConversationType.
        // The lookup is repeated on every call, so a change to the variable redirects later calls.
        return adventure.getConversations().getConversation(fromVariable ? ((ConversationType) adventure.getVariable(conversationOrVariableId).get()).getConversationId() : conversationOrVariableId);
    }

    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        messageSent = false;
    }

    @Override
    public void update() {
        // The message goes out before the action is checked, so it comes before anything the
        // action sends in the same update.
        sendPrecedingMessageIfAny();
        if (action()) {
            registerNext();
            die();
        }
    }

    /**
     * Send the {@link #precedingMessage} if any (might be parsed to replace reference by variable).
     * To be used by non-standard implementation of the update.
     */
    protected void sendPrecedingMessageIfAny(){
        // A null or empty message means nothing is sent, and the flag stays false.
        if (precedingMessage != null && !precedingMessage.isEmpty() && !messageSent) {
            conv().sendMessage(new TextMessage(false, messageParser(precedingMessage)));
            messageSent = true;
        }
    }

    /**
     * @return true if an execution should move to the next components
     */
    protected abstract boolean action();

    private String messageParser(String str) {
        StringBuilder result = new StringBuilder(str.length());
        int index = 0;
        while (true) {
            int nextAt = str.indexOf(REFERENCE, index);
            if (nextAt < 0) {
                return result.append(str.substring(index)).toString();
            }
            result.append(str.substring(index, nextAt));
            // "@@" with no digits after it reads as variable 0.
            int number = numberAt(str, nextAt + REFERENCE.length());
            result.append(adventure.getVariable(number).get().toString());
            // The scan skips the marker and the digits that follow it.
            index = nextAt + REFERENCE.length();
            while (index < str.length() && Character.isDigit(str.charAt(index))) index++;
        }
    }

    /**
     * @param index index of beginning of number
     * @return the number after the index
     */
    private static int numberAt(String str, int index) {
        int result = 0;
        while (index < str.length() && Character.isDigit(str.charAt(index))) {
            // Digits accumulate in base 10, so "42x" yields 42 and the scan stops at the first
            // non-digit.
            result = result * 10 + Character.getNumericValue(str.charAt(index));
            index++;
        }
        return result;
    }
}
