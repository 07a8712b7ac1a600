/*
 * Type value that refers to a conversation by id and looks it up in the adventure's conversations
 * when asked. Equality and hash depend only on the id. It defines no compareTo or arithmetic, so
 * comparing it or operating on it throws UnsupportedOperationException from the Type defaults.
 */
package com.selveria.adventure.variable.type;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.communication.Conversation;

public class ConversationType implements Type {
    private final int conversationId;

    public ConversationType(int conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationId() {
        return conversationId;
    }

    public Conversation getConversation(Adventure adventure) {
        return adventure.getConversations().getConversationById(conversationId);
    }

    @Override
    public Type defaultValue() {
        return new ConversationType(0);
    }

    @Override
    public String toString() {
        return "Conversation of id: " + conversationId;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ConversationType &&
                ((ConversationType)object).conversationId == conversationId;
    }

    @Override
    public int hashCode() {
        return conversationId * 546;
    }
}
