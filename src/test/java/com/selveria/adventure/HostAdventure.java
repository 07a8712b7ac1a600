/*
 * Runs an Adventure under test control. It overrides the host hooks (clock, location, calls,
 * popups and image recognition) so they return the public fields a test sets. It also adds player
 * actions (press, write, sendPhoto) and readers of conversation texts. Each action ends with
 * settle, so the next assertion sees everything the chain did without further input.
 */
package com.selveria.adventure;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.communication.message.NotificationMessage;
import com.selveria.adventure.communication.message.TextMessage;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.android.generalUtils.CloudVisionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An adventure as a host runs it: absolute time that the test moves on, a location it sets,
 * calls it answers or refuses, recognition answers it gives and popups it collects.
 */
public class HostAdventure extends Adventure {
    /**
     * The absolute clock in seconds, returned by getAbsoluteTime; it changes only when a test
     * assigns it.
     */
    public long seconds;
    public GeoPoint location;
    public boolean answersCalls;
    /**
     * Returned for every recognition request whatever the photo or type; null until a test sets
     * it.
     */
    public BatchAnnotateImagesResponse recognition;
    public final List<String> popups = new ArrayList<>();

    public HostAdventure(Generator generator) {
        // The description comes from the generator itself; Script gives an empty one.
        super(generator, generator.description());
    }

    /** A script of a test: generate() is the test's own. */
    public abstract static class Script extends Generator {
        @Override
        public AdventureDescription description() {
            return new AdventureDescription();
        }
    }

    /** Updates until every chain that needs no player input has run. */
    public void settle() {
        // A fixed 60 updates, so a chain that needs more steps than that without input stops part
        // way.
        for (int i = 0; i < 60; i++) {
            update();
        }
    }

    public Conversation conversation(int id) {
        return getConversations().getConversationById(id);
    }

    public void press(int conversation, String buttonText) {
        Conversation c = conversation(conversation);
        // The first button whose text matches exactly is triggered. An unknown label fails the
        // test with an AssertionError naming the conversation.
        for (int i = 0; i < c.getNumberOfButtons(); i++) {
            ResponseButton button = c.getButton(i);
            if (button.buttonText().equals(buttonText)) {
                c.triggerButton(button);
                settle();
                return;
            }
        }
        throw new AssertionError("no button " + buttonText + " in " + c.getName());
    }

    public void write(int conversation, String text) {
        conversation(conversation).newTextEntry(text);
        settle();
    }

    public void sendPhoto(int conversation, String path) {
        conversation(conversation).newImageEntry(path);
        settle();
    }

    /** The texts of the conversation's text and notification messages. */
    public List<String> texts(int conversation) {
        List<String> texts = new ArrayList<>();
        for (Message message : conversation(conversation).getMessages()) {
            // Messages of other kinds are skipped, so indexes in this list can differ from those
            // of getMessages.
            if (message instanceof TextMessage) {
                texts.add(((TextMessage) message).text());
            } else if (message instanceof NotificationMessage) {
                texts.add(((NotificationMessage) message).text());
            }
        }
        return texts;
    }

    public String lastText(int conversation) {
        List<String> texts = texts(conversation);
        // Null when the conversation has no text or notification message yet.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    @Override
    public TimeType getAbsoluteTime() {
        return new TimeType(seconds);
    }

    @Override
    public GeoPoint getLocation() {
        return location;
    }

    @Override
    public boolean makeCall(Conversation conversation, Object audioToPlay) {
        // False by default, so calls go unanswered unless a test sets answersCalls.
        return answersCalls;
    }

    @Override
    public void popup(String message) {
        popups.add(message);
    }

    @Override
    public BatchAnnotateImagesResponse requestImageRecognition(String playerPicturePath, CloudVisionUtils.RecognitionType requestType) {
        return recognition;
    }
}
