package com.selveria.adventure.component.inConversationComponent;

import com.selveria.adventure.Adventure;

import java.text.Normalizer;
import java.util.Arrays;

/**
 * Makes a transition if a message contains one of the word specified in the constructor with a certain threshold.
 * When entering this component, it registers a written entry waiter on the conversation, and unregisters it when
 * the component dies.
 */
public class WrittenEntryTransition extends InConversationMultiTransition {
    
    private final int threshold;
    private final String[] accepted;
    
    public WrittenEntryTransition(int id, Adventure adv, int[][] nextComponents, int convOrVarId,
                                  boolean fromVar, String message, String[] words, int threshold) {
        // The 2 pairs with condition(), which only picks outcome 0 (a word matched) or 1 (no word
        // matched).
        super(id, adv, nextComponents, 2, convOrVarId, fromVar, message);
        this.threshold = threshold;
        accepted = new String[words.length];
        for (int i = 0; i < accepted.length; i++) {
            // Lowercased once here because sentenceContainsOneOf lowercases the message before
            // comparing.
            accepted[i] = words[i].toLowerCase();
        }
    }
    
    
    @Override
    protected int condition() {
        String message = conv().getPendingMessage();
        // -1, which is neither outcome, is returned while no message is pending.
        if (message == null) return -1;
        return sentenceContainsOneOf(message, accepted, threshold) ? 0 : 1;
    }
    
    @Override
    protected void otherActionsOnWakeUp() {
        super.otherActionsOnWakeUp();
        // Registered on wake-up and removed in otherActionsOnDie, so the conversation waits for
        // written entries only while this component is alive.
        conv().registerWrittenEntryWaiter();
    }
    
    @Override
    protected void otherActionsOnDie() {
        super.otherActionsOnDie();
        conv().unregisterWrittenEntryWaiter();
    }
    
    /**
     * A word can be validated from two methods :
     * <ul>
     *     <li> There is one word from {@code possibilities} equal to one word from {@code sentence}</li>
     *     <li> The Levenstein distance between one word from each is less than or equal to {@code threshold}</li>
     * </ul>
     * In this function, a word is a sequence of characters in a sentence or string, without any punctuation or
     * space. The separation between words is any non-empty space sequence. A possibility of several words is
     * compared, the same way, with each run of as many consecutive words of the sentence.
     * @param sentence any sentence in which we search a word
     * @param possibilities an array of word possibilities
     * @param threshold the maximal accepted Levenstein distance
     * @return true if the condition above is validated
     */
    protected static boolean sentenceContainsOneOf(String sentence, String[] possibilities, int threshold) {
        String[] parts = words(sentence);
        
        for (String possibility : possibilities) {
            String[] goodWords = words(possibility.trim());
            String veryGood = String.join(" ", goodWords);
            for (int i = 0; i + goodWords.length <= parts.length; i++) {
                String word = String.join(" ", Arrays.copyOfRange(parts, i, i + goodWords.length));
                // A threshold of 0 means an exact match. With 1, "chats" matches "chat".
                if (levensteinDistance(veryGood, word) <= threshold) return true;
            }
        }
        return false;
    }
    
    private static String[] words(String text) {
        // remove any accent and punctuation
        String normalized = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD);
        // Order matters: NFD splits accents into combining marks, which are then stripped.
        // Apostrophes are removed so that "l'été!" becomes "lete". Other non-word characters
        // become spaces. A leading separator leaves an empty first part, whose distance to a word
        // equals that word's length.
        return normalized.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "")
                .replaceAll("'", "")
                .replaceAll("[^\\w]", " ")
                .split("\\s+");
    }
    
    private static int levensteinDistance(String lhs, String rhs) {
        // dst[i][j] is the edit distance between the first i chars of lhs and the first j of rhs.
        // For example, "kitten" vs "sitting" gives 3.
        int[][] dst = new int[lhs.length() + 1][rhs.length() + 1];
        
        // fill dst[i][0] and dst[0][j]
        // then do the computation
        for (int i = 0; i <= lhs.length(); i++) {
            for (int j = 0; j <= rhs.length(); j++) {
                if (i == 0) dst[i][j] = j;
                else if (j == 0) dst[i][j] = i;
                else
                    dst[i][j] = min(dst[i-1][j-1] + costOfSubstitution(lhs.charAt(i-1), rhs.charAt(j-1)),
                            dst[i-1][j] + 1,
                            dst[i][j-1] + 1);
            }
        }
        return dst[lhs.length()][rhs.length()];
    }
    
    public static int min(int ... parts) {
        // With no arguments this returns Integer.MAX_VALUE.
        int mini = Integer.MAX_VALUE;
        for (int i : parts) {
            if (i < mini) mini = i;
        }
        return mini;
    }
    
    /**
     * @param a any letter
     * @param b any letter
     * @return 0 if the letters are the same, else 1
     */
    public static int costOfSubstitution(char a, char b) {
        return a == b ? 0 : 1;
    }
}
