package com.selveria.adventure.communication;

/**
 * This class represent the response of a multiple choice message. In addition to the response text
 * that will be added to the conversation after a player triggered on it, it also provides information
 * about the button being triggered or not.
 */
public class ResponseButton {
    private final String buttonText;
    private final String responseText;
    private boolean triggered;

    public ResponseButton(String buttonText, String responseText) {
        this.buttonText = buttonText;
        // A null response text falls back to the button text.
        this.responseText = responseText != null ? responseText : buttonText;
        this.triggered = false;
    }

    /**
     * Protected, so only this package or subclasses can mark a button triggered.
     */
    protected void trigger() { triggered = true; }

    public boolean hasBeenTriggered() { return triggered; }

    public String buttonText() { return buttonText; }

    public String responseText() { return responseText; }

    /**
     * Called by Conversation.addButton, so adding a button clears its previous trigger.
     */
    public void init() { triggered = false; }
}
