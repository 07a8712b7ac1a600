/*
 * Sends an image into a conversation: the constructor keeps an image path, and SenderModule's
 * action calls generateMessage, then passes the result to the conversation's sendMessage.
 */
package com.selveria.adventure.component.inConversationComponent.sender;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.message.ImageMessage;
import com.selveria.adventure.communication.message.Message;

public class ImageSenderModule extends SenderModule {
    private final String imagePath;
    
    /**
     * Instantiate an ImageSenderModule, which sends an image when it is awaken.
     */
    public ImageSenderModule(int id, Adventure adv, int[] nexts, int convOrVarId, boolean fromVar,
                             String message, String imagePath) {
        super(id, adv, nexts, convOrVarId, fromVar, message);
        this.imagePath = imagePath;
    }
    
    @Override
    protected Message generateMessage() {
        // Builds a new ImageMessage from the stored path on each call.
        return new ImageMessage(false, imagePath);
    }
}
