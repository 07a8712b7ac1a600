/*
 * Checks Adventure behaviour through small scripts written as anonymous HostAdventure.Script
 * subclasses. Each test builds a fresh HostAdventure, settles it and then reads conversation
 * texts, timer values, the wiki or the end infos. Timer cases move the absolute clock by setting
 * HostAdventure.seconds before update or settle.
 */
package com.selveria.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selveria.adventure.component.module.EndModule;
import com.selveria.adventure.component.module.StartModule;
import com.selveria.adventure.component.module.TimerMalusModule;
import com.selveria.adventure.component.module.WikiUpdaterModule;
import com.selveria.adventure.variable.type.IntegerType;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.wiki.Wiki;
import com.selveria.adventure.wiki.WikiEntry;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Building and running, the timer, the wiki, the end. */
public class AdventureTest {

    /**
     * Id 0 holds a message and id 2 a StartModule leading to 4. The message at 4 leads on to 3,
     * which is never added. The expected texts hold only "first", so the run begins at the
     * StartModule and not at id 0, and it ends on the empty slot 3.
     */
    @Test
    public void runsFromTheFirstStartModuleWithGapsAsNullSlotsAndDuplicatesRefused() {
        // A one-element array lets the anonymous script hand back whether the second add at id 4
        // was accepted.
        boolean[] duplicateAdded = {true};
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                // Expected back unchanged as getTime() == TimeType(90), since no component here
                // touches the timer.
                timeLength = 90;
                addConversation(0, "Ann");
                addConversation(2, "Bob");
                messageSender(0, -1, 0, "not the first module");
                addComponent(new StartModule(2, getAdventure(), nextIdToArr(4)));
                messageSender(4, 3, 0, "first");
                // Same id as the message above; the add must return false and leave "first" in
                // place.
                duplicateAdded[0] = messageSender(4, -1, 0, "duplicate");
            }
        });

        // The gap surfaces from settle as a NullPointerException naming id 3, after "first" was
        // already sent.
        NullPointerException gap = assertThrows(NullPointerException.class, adventure::settle);

        assertEquals("component 3 is null.", gap.getMessage());
        assertEquals(Collections.singletonList("first"), adventure.texts(0));
        assertFalse(duplicateAdded[0]);
        assertEquals(new TimeType(90), adventure.getTime());
    }

    @Test
    public void timerCountsDownOnlyWhileRunningTakesMalusAndWakesTheTimeoutOnce() {
        // Chain 0 → 1 → 2 starts a 10-minute timer and applies a 1-minute malus; the timeout
        // branch is 3.
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                timerHandler(0, 1, new TimeType(0, 10, 0));
                registerTimeout(1, 2, 3);
                addComponent(new TimerMalusModule(2, getAdventure(), nextIdToArr(-1), new TimeType(0, 1, 0)));
                messageSender(3, -1, 0, "too late");
            }
        });
        // At absolute second 100 the timer starts at 10:00 and the malus takes it to 9:00, which
        // also becomes the last malus time.
        adventure.seconds = 100;
        adventure.settle();
        assertTrue(adventure.timerIsRunning());
        assertEquals(new TimeType(0, 9, 0), adventure.getTime());
        assertEquals(new TimeType(0, 9, 0), adventure.getLastMalusTime());

        // 30 seconds later on the absolute clock: 9:00 − 0:30 = 8:30, that is 510 s or 510_000 ms.
        adventure.seconds = 130;
        adventure.update();
        assertEquals(new TimeType(0, 8, 30), adventure.getTime());
        assertEquals(510_000L, adventure.getTimeMillis());

        // The first call wakes the registered timeout and returns true. The second returns false,
        // so "too late" is sent only once.
        assertTrue(adventure.notifyTimeout());
        adventure.settle();
        assertFalse(adventure.notifyTimeout());
        assertEquals(Collections.singletonList("too late"), adventure.texts(0));
    }

    @Test
    public void wikiUpdaterAddsThenUpdatesAndSectionsFollowTheTypeOrder() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                // Added first but expected last, because sections follow the order of the types,
                // not the order of insertion.
                addWikiEntry(new WikiEntry(WikiEntry.Type.OTHER, "Note", "n", null, null));
                addComponent(new WikiUpdaterModule(0, getAdventure(), nextIdToArr(1), WikiEntry.Type.MONUMENT, "Tower", "old", null, "tower.png"));
                // Same type and name as the previous updater, so the entry is updated, not added.
                // The text becomes "new", the image becomes "big.png", and the null icon keeps
                // "tower.png".
                addComponent(new WikiUpdaterModule(1, getAdventure(), nextIdToArr(2), WikiEntry.Type.MONUMENT, "Tower", "new", "big.png", null));
                addComponent(new WikiUpdaterModule(2, getAdventure(), nextIdToArr(-1), WikiEntry.Type.PERSONAGE, "Ann", "a", null, null));
            }
        });
        adventure.settle();

        Wiki wiki = adventure.getWiki();
        WikiEntry tower = wiki.get(WikiEntry.Type.MONUMENT, "Tower");
        assertEquals(Arrays.asList("new", "big.png", "tower.png"), Arrays.asList(tower.text(), tower.image(), tower.icon()));
        // Three entries plus one separator item for each of the three types present.
        assertEquals(6, wiki.size());
        // Separators sit at the even indexes and compare directly with Type.separator; entries are
        // compared through toString, which gives their name.
        assertEquals(Arrays.asList(WikiEntry.Type.PERSONAGE.separator, "Ann", WikiEntry.Type.MONUMENT.separator, "Tower",
                WikiEntry.Type.OTHER.separator, "Note"),
                Arrays.asList(wiki.getItem(0), wiki.getItem(1).toString(), wiki.getItem(2), wiki.getItem(3).toString(),
                        wiki.getItem(4), wiki.getItem(5).toString()));
    }

    @Test
    public void endModuleStopsWithItsTextScoreAndVictory() {
        // byVariable true takes the score from variable 1 (42) rather than the constant 1.
        HostAdventure byVariable = endingAdventure(new IntegerType(42), 1, true, true);
        assertTrue(byVariable.isStopped());
        assertFalse(byVariable.timerIsRunning());
        EndModule.EndInfos infos = byVariable.getEndInfos();
        assertEquals(Arrays.asList("bravo", 42, true), Arrays.asList(infos.getText(), infos.getScore(), infos.isVictory()));
        // The message after the EndModule is never sent, so the conversation stays empty.
        assertTrue(byVariable.texts(0).isEmpty());

        // With byVariable false the constant 120 is the score, and the win flag false gives no
        // victory.
        EndModule.EndInfos constant = endingAdventure(new IntegerType(42), 120, false, false).getEndInfos();
        assertEquals(Arrays.asList(120, false), Arrays.asList(constant.getScore(), constant.isVictory()));
    }

    private static HostAdventure endingAdventure(IntegerType variable, int score, boolean byVariable, boolean win) {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addVariable(1, variable);
                // The timer is started first so the test can see that the end stops it.
                timerHandler(0, 2, new TimeType(0, 5, 0));
                addComponent(new EndModule(2, getAdventure(), nextIdToArr(3), score, byVariable, win, "bravo"));
                messageSender(3, -1, 0, "after the end");
            }
        });
        adventure.settle();
        return adventure;
    }
}
