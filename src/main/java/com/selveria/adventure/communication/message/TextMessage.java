package com.selveria.adventure.communication.message;

import android.content.Context;

import com.selveria.android.R;

/**
 * A message containing text
 */
public final class TextMessage extends Message {
    private final String text;

    /**
     * Construct a new text message
     *
     * @param senderIsPlayer if the message has been sent by the player
     * @param text   the string message
     */
    public TextMessage(boolean senderIsPlayer, String text) {
        super(senderIsPlayer);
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
        return Type.TEXT;
    }

    @Override
    public String getSumup(Context context){
        // Player messages get the localized R.string.You_ prefix. Character messages show only
        // their text.
        return (senderIsPlayer() ? context.getResources().getString(R.string.You_) : "")
                + text;
    }

    @Override
    public TextMessage copy() {
        // The copy keeps the sender and text but not the sending time.
        return new TextMessage(senderIsPlayer(), text);
    }
}
