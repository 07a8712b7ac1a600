/*
 * Stores an adventure's conversations in an array indexed by id, built once by the given
 * generator, plus a priority list of those that have received a message, oldest first.
 * conversationUp moves a conversation to the end of that list and sets a changed flag that
 * ackConversationListChanged reads and clears. As an IconList it shows only active conversations,
 * newest first.
 */
package com.selveria.adventure.communication;

import android.content.Context;
import android.content.Intent;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.IconList;
import com.selveria.android.runningActivities.MessageActivity;

import java.util.ArrayList;
import java.util.List;

public final class ConversationList implements IconList {
    private boolean conversationListChanged;
    private final Conversation[] conversations;
    private final List<Conversation> conversationsPriority;

    public ConversationList(Adventure.ConversationGenerator conversationGenerator, Adventure adventure) {
        this.conversationListChanged = false;
        this.conversations = conversationGenerator.generate(adventure);
        this.conversationsPriority = new ArrayList<>();
    }

    public void clearAll() {
        // Slots for ids that have no conversation may be null.
        for(Conversation conversation : conversations)
            if (conversation != null) conversation.clearAll();
    }

    /**
     * An id outside the array throws, and an id without a conversation returns null.
     */
    public Conversation getConversationById(int id) { return conversations[id]; }
    public Conversation getConversation(int id) { return getConversationById(id); }
    public int totalSize() { return conversations.length; }

    // Index 0 is the most recently active conversation.
    public Conversation getConversationByPriority(int position) {
        if (position < 0 || position >= activeSize())
            throw new IndexOutOfBoundsException();
        // Reversed: with 3 active conversations, position 0 reads index 2.
        return conversationsPriority.get(activeSize() - position - 1);
    }
    public int activeSize() {
        return conversationsPriority.size();
    }

    public void conversationUp(Conversation conversation) {
        conversationListChanged = true;
        // Remove then add keeps each conversation once and moves it to the end, the most recent
        // place.
        conversationsPriority.remove(conversation);
        conversationsPriority.add(conversation);
    }

    public boolean isChanged() { return conversationListChanged; }
    public boolean ackConversationListChanged() {
        // Reports whether anything changed since the last ack, then resets the flag.
        boolean oldChanged = conversationListChanged;
        conversationListChanged = false;
        return oldChanged;
    }

    @Override
    public int iconNumber() {
        return activeSize();
    }

    @Override
    public String iconAt(int position) {
        return getConversationByPriority(position).getIconPath();
    }

    @Override
    public Intent startingIntentFor(Context context, int position) {
        Intent intent = new Intent(context, MessageActivity.class);
        // The extra carries the conversation id, not its position in the priority list.
        intent.putExtra(MessageActivity.EXTRA_INDEX, getConversationByPriority(position).getId());
        return intent;
    }
}
