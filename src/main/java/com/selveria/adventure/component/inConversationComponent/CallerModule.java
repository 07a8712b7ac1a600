package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.communication.message.NotificationMessage;
import com.selveria.adventure.component.inConversationComponent.sender.SenderModule;
import com.selveria.adventure.variable.type.TimeType;

/**
 * Module to simulate a call to the character
 */
public class CallerModule extends SenderModule {

    /**
     * This is the minimum gap between two call attempts, measured from lastTry.
     */
    private static final TimeType TIME_INTERVAL = new TimeType(0, 1, 0);

    private final Object message;
    private TimeType lastTry;

    /**
     * Construct a new call module
     *
     * @param id             id of this component
     * @param adventure      attached adventure
     * @param nextComponents the id of next components
     * @param convId         id of the convId of the conversation
     * @param fromVar        if the {@code convId} is a variable
     * @param message        message to give to the call
     */
    public CallerModule(int id, Adventure adventure, int[] nextComponents, int convId, boolean fromVar, Object message) {
        // The null preceding message means no text is sent before the call.
        super(id, adventure, nextComponents, convId, fromVar, null);
        this.message = message;
        // Starting from zero time means the first attempt is only held back while the absolute
        // time itself is below TIME_INTERVAL.
        lastTry = new TimeType(0, 0, 0);
    }

    @Override
    protected boolean action() {
        // Attempts within TIME_INTERVAL of lastTry return false without placing a call.
        TimeType now = adventure.getAbsoluteTime();
        if (now.sub(lastTry).compareTo(TIME_INTERVAL) < 0) {
            return false;
        }
        lastTry = now;
        boolean callSuccess = adventure.makeCall(conv(), message);
        // A notification is posted for every attempt, answered or missed, naming the conversation.
        conv().sendMessage(new NotificationMessage((callSuccess ? "Call " : "Missed call ") + "from " + conv().getName()));
        // A missed call keeps the module active, so later updates try again.
        return callSuccess;
    }

    @Override
    protected Message generateMessage() {
        return null;
    }
}
