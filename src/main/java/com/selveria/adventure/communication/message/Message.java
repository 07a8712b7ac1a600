package com.selveria.adventure.communication.message;

import android.content.Context;

import com.selveria.adventure.variable.type.TimeType;

/**
 * Abstract message class
 */
public abstract class Message {

    private final boolean senderIsPlayer;
    /**
     * Null until the message is stamped by setSendingTime.
     */
    private TimeType sendingTime = null;

    /**
     * Construct a new message
     *
     * @param senderIsPlayer if the message has been sent by the player
     */
    protected Message(boolean senderIsPlayer) {
        this.senderIsPlayer = senderIsPlayer;
    }

    /**
     * Getter for the sender
     *
     * @return true if the message is sent by the player, false otherwise
     */
    public boolean senderIsPlayer() {
        return senderIsPlayer;
    }

    /**
     * Getter for sending time
     *
     * @return the sending time of the message
     */
    public TimeType sendingtime() {
        return sendingTime;
    }

    /**
     * Setter for the sending time
     *
     * @param time the time the message have been sent
     */
    public void setSendingTime(TimeType time) {
        // Only a non-null time locks the field. Setting null leaves it settable again, and any
        // later call after a real time throws.
        if (sendingTime != null) {
            throw new IllegalStateException("The sending time has already been initialized to " + sendingTime);
        }
        this.sendingTime = time;
    }

    /**
     * @return the type of the message
     */
    public abstract Type type();

    /**
     * @return a sumup of the message represented as a string
     */
    public abstract String getSumup(Context context);

    /**
     * Create a sharable copy of the message
     *
     * @return a new message with the same field value as this one
     */
    public abstract Message copy();

    /**
     * All message type enumeration
     */
    public enum Type {
        IMAGE,
        TEXT,
        MAP,
        NOTIFICATION
    }
}
