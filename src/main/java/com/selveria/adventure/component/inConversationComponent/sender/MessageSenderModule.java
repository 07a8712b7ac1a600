package com.selveria.adventure.component.inConversationComponent.sender;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.component.inConversationComponent.InConversationComponent;

/**
 * Sends no message itself. Its text is only handed to the superclass as the preceding message.
 */
public final class MessageSenderModule extends InConversationComponent {
    
    private final String text;
    
    /**
     * Instantiate a MessageSenderModule, which is an InConversationComponent holding a text,
     * also sent as its preceding message.
     *
     * @param text the text of the message
     */
    public MessageSenderModule(int id, Adventure adv, int[] nexts, int convOrVarId, boolean fromVar, String text) {
        super(id, adv, nexts, convOrVarId, fromVar, text);
        this.text = text;
    }
    
    @Override
    protected boolean action() {
        // Always done at once, so nothing happens beyond the base class's own wake and die
        // handling.
        return true;
    }
}
