package com.selveria.adventure.communication.message;

import android.content.Context;

/**
 * A notification message, never sent by the player
 */
public class NotificationMessage extends Message {
    private final String text;

    /**
     * Construct a new notification message
     *
     * @param text   the string message
     */
    public NotificationMessage(String text) {
        // The sender flag is fixed to false, so a notification is never attributed to the player.
        super(false);
        this.text = text;
    }

    /**
     * Getter for the text content
     *
     * @return the text content of the message
     */
    public String text() {
        return text;
    }

    @Override
    public Type type() {
        return Type.NOTIFICATION;
    }

    @Override
    public String getSumup(Context context){
        // The summary is the raw text as given, not a localized resource.
        return text;
    }

    @Override
    public NotificationMessage copy() {
        return new NotificationMessage(text);
    }
}
