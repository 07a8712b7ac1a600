/*
 * Holds one conversation's messages and response buttons, plus flags the interface reads to know
 * what to redraw. sendMessage stamps the adventure time, appends the message, moves the
 * conversation to the top of the adventure's priority list and notifies the single listener only
 * for messages not sent by the player. Player input arrives through triggerButton, newTextEntry
 * and newImageEntry, each echoing it as a player message; the last text and image are kept until
 * clearAll. Waiter counters decide whether text or image entry is offered.
 */
package com.selveria.adventure.communication;

import android.content.Context;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.message.ImageMessage;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.communication.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    public interface Listener {
        void notifyNewMessage(Conversation conversation);
    }

    private String textEntry;
    private String imageEntryPath;

    private final Adventure adventure;
    private final int id;
    private String iconPath;
    private String name;
    private final List<Message> messages;
    private boolean notSeen;

    private boolean messagesModified;
    private boolean interfaceModified;
    private final List<ResponseButton> buttons;

    private int imageWaiter = 0;
    private int writtenEntryWaiter = 0;

    private Listener listener;

    public Conversation(int id, Adventure adventure, String name, String iconPath) {
        this.adventure = adventure;
        this.id = id;
        this.iconPath = iconPath;
        this.name = name;
        messagesModified = false;
        interfaceModified = false;
        notSeen = false;
        messages = new ArrayList<>();
        buttons = new ArrayList<>();
    }

    public String getName() { return name; }

    public String getIconPath() { return iconPath; }
    public void setIconPath(String iconPath) { this.iconPath = iconPath; }

    public void setName(String name) { this.name = name; }

    public int getId() { return id; }

    public boolean isInterfaceModified() { return interfaceModified; }
    public boolean isMessagesModified() { return messagesModified; }

    public boolean isNotSeen() { return notSeen; }

    /**
     * Resets all three flags at once; the next message or interface change sets them again.
     */
    public void ackModifications() {
        interfaceModified = false;
        messagesModified = false;
        notSeen = false;
    }

    public List<Message> getMessages() { return Collections.unmodifiableList(messages); }

    public void sendMessage(Message msg) {
        messagesModified = true;
        notSeen = true;
        // Runs for player replies too, so any message moves the conversation up.
        adventure.getConversations().conversationUp(this);
        msg.setSendingTime(adventure.getAbsoluteTime());
        messages.add(msg);
        // Player replies skip the listener but still mark the conversation as not seen.
        if (!msg.senderIsPlayer())
            notifyListeners();
    }

    /**
     * Needs at least one message, since get(-1) throws on an empty list.
     */
    public String getSumup(Context ctx) { return messages.get(messages.size()-1).getSumup(ctx); }

    public void addButton(ResponseButton response) {
        interfaceModified = true;
        // Resets triggered so a reused button can be offered again.
        response.init();
        buttons.add(response);
    }

    public boolean removeButton(ResponseButton response) {
        boolean success = buttons.remove(response);
        interfaceModified |= success;
        return success;
    }

    /**
     * Reversed: with buttons a, b, c added in order, getButton(0) returns c.
     */
    public ResponseButton getButton(int pos) { return buttons.get(buttons.size() - 1 - pos); }

    public int getNumberOfButtons() { return buttons.size(); }

    public void triggerButton(ResponseButton btn) {
        // Buttons not currently offered are ignored; the reply is sent as a player message before
        // the button is marked triggered.
        if (buttons.contains(btn)) {
            sendMessage(new TextMessage(true, btn.responseText()));
            btn.trigger();
        }
    }

    public void newTextEntry(String entry) {
        sendMessage(new TextMessage(true, entry));
        textEntry = entry;
    }
    public void newImageEntry(String path) {
        sendMessage(new ImageMessage(true, path));
        imageEntryPath = path;
    }
    public String getPendingMessage() { return textEntry; }
    public String getPendingImage() { return imageEntryPath; }
    public void clearAll() {
        textEntry = null;
        imageEntryPath = null;
    }

    // The interface changes only when a waiter count enters or leaves zero.
    private void checkInterfaceModificationEntry(int before, int after) {
        interfaceModified |= before == 0 || after == 0;
    }
    /**
     * Arguments are evaluated left to right, so before is the old count: 0 to 1 or 1 to 0 flags a
     * change, 1 to 2 does not.
     */
    public void registerImageWaiter() { checkInterfaceModificationEntry(imageWaiter, ++imageWaiter); }
    public void unregisterImageWaiter() { checkInterfaceModificationEntry(imageWaiter, --imageWaiter); }
    /**
     * True only while at least one waiter is registered and the adventure is not stopped.
     */
    public boolean areImageAvailable() { return imageWaiter > 0 && !adventure.isStopped(); }
    public void registerWrittenEntryWaiter() { checkInterfaceModificationEntry(writtenEntryWaiter, ++writtenEntryWaiter); }
    public void unregisterWrittenEntryWaiter() { checkInterfaceModificationEntry(writtenEntryWaiter, --writtenEntryWaiter); }
    public boolean areWrittenEntryAvailable() { return writtenEntryWaiter > 0 && !adventure.isStopped(); }

    public Adventure getAdventure() { return adventure; }

    public void registerListener(Listener listener) {
        // Only one listener is kept; registering another replaces it.
        this.listener = listener;
    }

    private void notifyListeners() {
        if (listener != null)
            listener.notifyNewMessage(this);
    }
}
