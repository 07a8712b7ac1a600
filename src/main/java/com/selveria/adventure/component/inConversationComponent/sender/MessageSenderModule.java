package com.selveria.adventure.component.inConversationComponent.sender;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.component.inConversationComponent.InConversationComponent;

/**
 * Sends no message itself. Its text is only handed to the superclass as the description.
 */
public final class MessageSenderModule extends InConversationComponent {
    
    private final String text;
    
    /**
     * Instantiate a MessageSenderModule, which is an InConversationComponent holding a text,
     * also used as its description.
     *
     * @param text the text of the message
     */
    public MessageSenderModule(int id, Adventure adv, int[] nexts, int pulseColor, boolean optional, String text) {
        super(id, adv, nexts, pulseColor, optional, text);
        this.text = text;
    }
    
    @Override
    protected boolean action() {
        // Always done at once, so nothing happens beyond the base class's own wake and die
        // handling.
        return true;
    }
}
