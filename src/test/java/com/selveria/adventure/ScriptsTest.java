/*
 * Plays the app's three generator scripts through HostAdventure the way a player would, pressing
 * buttons by label, writing answers and sending a photo. It then checks the timer, the wiki and
 * the end infos. Both Barca tests start from barcaUntilTheLastCode and then take the winning or
 * the losing branch from that shared state.
 */
package com.selveria.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.selveria.adventure.component.module.EndModule;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.wiki.WikiEntry;
import com.selveria.android.androidAdventure.BarcaGenerator;
import com.selveria.android.androidAdventure.EventGenerator;
import com.selveria.android.androidAdventure.TestGenerator;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The three scripts of the app, played as a player plays them. */
public class ScriptsTest {
    /**
     * Id of the conversation the Barca tests play in.
     */
    private static final int NIGMA = 0;

    /**
     * Plays Barca up to the final code and checks that the timer now runs and the "Room 802" entry
     * exists.
     */
    private static HostAdventure barcaUntilTheLastCode() {
        HostAdventure adventure = new HostAdventure(new BarcaGenerator());
        adventure.settle();
        adventure.press(NIGMA, "Yes!");
        adventure.write(NIGMA, "Waka");
        adventure.write(NIGMA, "802");
        assertTrue(adventure.timerIsRunning());
        assertTrue(adventure.getWiki().contains(WikiEntry.Type.MONUMENT, "Room 802"));
        return adventure;
    }

    @Test
    public void barcaIsWonWithItsCodesAndTheLastOneStopsTheTimer() {
        HostAdventure adventure = barcaUntilTheLastCode();
        // At second 20 the last code "721" is written, and the timer is expected to stop.
        adventure.seconds = 20;
        adventure.write(NIGMA, "721");
        assertFalse(adventure.timerIsRunning());
        // The player answers long after the minute would have run out.
        adventure.seconds = 90;
        // Because the timer stopped, settling at second 90 must not start the timeout, and the
        // closing button gives a victory scored 40.
        adventure.settle();
        adventure.press(NIGMA, "With pleasure!");

        EndModule.EndInfos end = adventure.getEndInfos();
        assertTrue(adventure.isStopped());
        assertTrue(end.isVictory());
        assertEquals(40, end.getScore());
    }

    @Test
    public void barcaIsLostWhenTheMinuteRunsOut() {
        HostAdventure adventure = barcaUntilTheLastCode();
        // At second 61, past the minute, update runs the clock; notifyTimeout then wakes the
        // losing branch, which settle runs to its end text.
        adventure.seconds = 61;
        adventure.update();
        assertTrue(adventure.notifyTimeout());
        adventure.settle();

        assertTrue(adventure.isStopped());
        assertFalse(adventure.getEndInfos().isVictory());
        assertTrue(adventure.getEndInfos().getText().startsWith("Mhh it looks like you weren't fast enough"));
    }

    @Test
    public void eventScriptRunsThroughItsAnswersToAnEnding() {
        // Conversation ids of the two characters, used to route each answer to the right
        // conversation.
        int ghost = 0;
        int archivist = 1;
        HostAdventure adventure = new HostAdventure(new EventGenerator());
        adventure.settle();
        adventure.press(ghost, "Je vous aiderais");
        adventure.press(ghost, "J'y suis");
        adventure.press(ghost, "Non");
        adventure.write(ghost, "Canada");
        adventure.write(ghost, "Cherbourg");
        adventure.press(ghost, "J'ai trouvé !");
        adventure.write(ghost, "G");
        adventure.write(ghost, "C");
        adventure.press(ghost, "J'ai trouvé");
        adventure.write(ghost, "Vauban");
        adventure.press(ghost, "J'ai trouvé");
        adventure.write(ghost, "Euplectella aspergillum");
        adventure.write(archivist, "R");
        adventure.write(ghost, "R");
        adventure.press(archivist, "J'accepte");
        adventure.write(archivist, "21");
        adventure.write(archivist, "U");
        adventure.press(ghost, "Oui !");
        adventure.press(ghost, "Trouvé !");
        // The plate text spans two lines, as the service returns it, and has no score.
        EntityAnnotation plaque = new EntityAnnotation().setDescription("Augustin Louis\nCauchy");
        adventure.recognition = new BatchAnnotateImagesResponse().setResponses(Collections.singletonList(
                new AnnotateImageResponse().setTextAnnotations(Collections.singletonList(plaque))));
        adventure.sendPhoto(ghost, "plaque.jpg");
        adventure.press(archivist, "D'accord");

        EndModule.EndInfos end = adventure.getEndInfos();
        assertTrue(adventure.isStopped());
        assertTrue(end.isVictory());
        // A winning score of 50 × 60 = 3000.
        assertEquals(50 * 60, end.getScore());
        assertTrue(adventure.getWiki().contains(WikiEntry.Type.MONUMENT, "Pont Canada"));
    }

    @Test
    public void testScriptRunsItsChain() {
        HostAdventure adventure = new HostAdventure(new TestGenerator());
        // 20 seconds before settling; after it the time is expected to be 55 minutes, equal to the
        // last malus time.
        assertEquals(new TimeType(20), adventure.getTime());
        adventure.settle();

        assertEquals(Collections.singletonList("Ce b\u00e2timent a \u00e9t\u00e9 construit au XVe si\u00e8cle par le duc"), adventure.texts(5));
        assertEquals(1, adventure.texts(1).size());
        assertEquals(Arrays.asList("Inconnu", "sadg", "aerg", "aergergerg"), entryNames(adventure));
        assertEquals(new TimeType(0, 55, 0), adventure.getTime());
        assertEquals(new TimeType(0, 55, 0), adventure.getLastMalusTime());
        List<String> codex = adventure.texts(0);
        // Items 1 and 2 of the first conversation's texts, after its first message.
        assertEquals(Arrays.asList("Missed call", "This is a message sent by the player"), codex.subList(1, 3));
        assertTrue(adventure.conversation(0).getMessages().get(2).senderIsPlayer());
    }

    /**
     * Reads iconNumber() items from index 1, past the separator at index 0. The four expected
     * names show that they follow one another after a single separator.
     */
    private static List<String> entryNames(Adventure adventure) {
        String[] names = new String[adventure.getWiki().iconNumber()];
        for (int i = 0; i < names.length; i++) {
            names[i] = adventure.getWiki().getItem(i + 1).toString();
        }
        return Arrays.asList(names);
    }
}
