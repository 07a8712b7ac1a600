package com.selveria.adventure.component.inConversationComponent.sender;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.component.inConversationComponent.InConversationComponent;

/**
 * This component creates and sends a message when it is awaken. The only thing to do to be a concrete
 * implementation of this class is to implement the method {@link #generateMessage()}.
 */
public abstract class SenderModule extends InConversationComponent {
    
    protected SenderModule(int id, Adventure adv, int[] nexts, int convOrVarId, boolean fromVar,
                           String message) {
        super(id, adv, nexts, convOrVarId, fromVar, message);
    }
    
    @Override
    protected boolean action() {
        // A new message is generated on every call. Since this returns true unconditionally, the
        // send happens once per action.
        Message msg = generateMessage();
        conv().sendMessage(msg);
        return true;
    }
    
    /**
     * @return the Message to send when this component wakes up.
     */
    protected abstract Message generateMessage();
}
