/*
 * Drives single conversations through HostAdventure and checks which branch each player action
 * leads to. The actions are variable references in messages, button presses, written answers
 * matched with a tolerance, and photos judged from a canned Vision response. Helpers build small
 * one-conversation scripts, and list gives mutable lists for the Vision model setters.
 */
package com.selveria.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.selveria.adventure.component.inConversationComponent.ImageRecognitionTransition;
import com.selveria.adventure.component.inConversationComponent.WrittenEntryTransition;
import com.selveria.adventure.variable.type.IntegerType;
import com.selveria.android.generalUtils.CloudVisionUtils.RecognitionType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Messages, buttons, written entries and photos in a conversation. */
public class ConversationTest {

    @Test
    public void messageReferenceShowsTheVariableValue() {
        // "@@3" in the text is replaced by the current value of variable 3.
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addVariable(3, new IntegerType(42));
                messageSender(0, -1, 0, "You have @@3 points");
            }
        });
        adventure.settle();
        assertEquals(Collections.singletonList("You have 42 points"), adventure.texts(0));
    }

    @Test
    public void multipleChoiceTakesTheBranchOfThePressedButton() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                // Branches 1 and 2 follow the two buttons. The second button's extra text is what
                // appears in the conversation when it is pressed, instead of its label.
                multipleChoice(0, intArr(1, 2), 0, "Left or right?", button("Left"), button("Right", "Right, surely"));
                messageSender(1, -1, 0, "went left");
                messageSender(2, -1, 0, "went right");
            }
        });
        adventure.settle();
        assertEquals(2, adventure.conversation(0).getNumberOfButtons());

        adventure.press(0, "Right");

        // After the press come the question, the button's extra text "Right, surely" and the
        // message of branch 2, and the buttons are gone.
        assertEquals(Arrays.asList("Left or right?", "Right, surely", "went right"), adventure.texts(0));
        assertEquals(0, adventure.conversation(0).getNumberOfButtons());
    }

    @Test
    public void writtenEntryAcceptsNearMissesAndItsHintCountsDown() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addVariable(5, new IntegerType(0));
                // Branch {1} is taken on an accepted answer and {2} otherwise. The helper button
                // "Hint" sends message 3 and is expected to raise variable 5 from 0 to 1.
                addComponent(new WrittenEntryTransition(0, getAdventure(), new int[][]{{1}, {2}}, 0, false, null,
                        new String[]{"Waka", "Euplectella aspergillum"}, 1)
                        .setHelperButton(button("Hint"), 2, intArr(3), 5));
                messageSender(1, -1, 0, "accepted");
                // Both messages lead back to 0, so the written entry is offered again after a miss
                // or a hint.
                messageSender(2, 0, 0, "try again");
                messageSender(3, 0, 0, "a hint");
            }
        });
        adventure.settle();
        assertTrue(adventure.conversation(0).areWrittenEntryAvailable());

        // Matches neither keyword, so branch 2 answers.
        adventure.write(0, "Shakira!");
        assertEquals("try again", adventure.lastText(0));

        adventure.press(0, "Hint");
        assertEquals("a hint", adventure.lastText(0));
        assertEquals(new IntegerType(1), adventure.getVariable(5).get());

        // Accepted despite the missing "l", the doubled space, the capitals and the question mark.
        adventure.write(0, "Euplectela  ASPERGILLUM?");
        assertEquals("accepted", adventure.lastText(0));

        // "Waka" is found as one word of a longer sentence, though it is capitalised, accented and
        // has an extra "s", with a tolerance of 1.
        HostAdventure oneWord = oneWord(1, "Waka");
        oneWord.write(0, "It's WÂKAS, I think");
        assertEquals("accepted", oneWord.lastText(0));

        // With a tolerance of 0, a difference in case alone still matches.
        HostAdventure exact = oneWord(0, "L'été");
        exact.write(0, "l'été");
        assertEquals("accepted", exact.lastText(0));
    }

    private static HostAdventure oneWord(int threshold, String keyword) {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                writtenEntry(0, 1, -1, 0, threshold, keyword);
                messageSender(1, -1, 0, "accepted");
            }
        });
        adventure.settle();
        return adventure;
    }

    @Test
    public void imageRecognitionTakesRecognisedNotRecognisedAndWorkaroundBranches() {
        // Descriptions are capitalised as the Vision service writes them.
        EntityAnnotation bridge = annotation("Bridge", 0.9f);
        // The test expects score 0.9 to pass and 0.4 to fail against the thresholds of 50 given
        // for each keyword.
        EntityAnnotation weakBridge = annotation("Bridge", 0.4f);
        EntityAnnotation tower = annotation("Tower", 0.9f);
        // Text annotations carry no score; the plate text spans two lines and is upper case, yet
        // it is expected to match "Cauchy".
        EntityAnnotation cauchy = annotation("Augustin Louis\nCAUCHY", null);
        EntityAnnotation vauban = annotation("Vauban", null);

        // The non-matching LABEL answer has the weak Bridge and a clone of tower renamed "wall",
        // which has a good score but no keyword. Cloning keeps tower intact for the landmark case.
        checkRecognition(RecognitionType.LABEL, new AnnotateImageResponse().setLabelAnnotations(list(bridge)),
                new AnnotateImageResponse().setLabelAnnotations(list(weakBridge, tower.clone().setDescription("wall"))));
        // The landmark miss has Tower at 0.9 but Bridge only at 0.4, and it must not be
        // recognised, so every keyword has to pass.
        checkRecognition(RecognitionType.LANDMARK, new AnnotateImageResponse().setLandmarkAnnotations(list(tower, bridge)),
                new AnnotateImageResponse().setLandmarkAnnotations(list(tower, weakBridge)));
        checkRecognition(RecognitionType.DOCUMENT_TEXT, new AnnotateImageResponse().setTextAnnotations(list(cauchy)),
                new AnnotateImageResponse().setTextAnnotations(list(vauban)));
    }

    private static void checkRecognition(RecognitionType type, AnnotateImageResponse matching, AnnotateImageResponse other) {
        // Text recognition uses the single keyword "Cauchy" with threshold 0; the other types use
        // both buildings at 50 each.
        boolean text = type == RecognitionType.DOCUMENT_TEXT;
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                // Rows {1}, {2} and {3} are the branches for recognised, not recognised, and the
                // "No camera" workaround button.
                addComponent(new ImageRecognitionTransition(0, getAdventure(), new int[][]{{1}, {2}, {3}}, 0, false, null,
                        text ? new String[]{"Cauchy"} : new String[]{"Tower", "Bridge"}, text ? intArr(0) : intArr(50, 50),
                        type, button("No camera")));
                // The messages of both outcomes lead back to 0, so a second photo can be sent and
                // the button stays on offer.
                messageSender(1, 0, 0, "recognised");
                messageSender(2, 0, 0, "not recognised");
                messageSender(3, -1, 0, "workaround");
            }
        });
        adventure.settle();
        assertTrue(adventure.conversation(0).areImageAvailable());

        // The canned response answers any request, so the photo path only has to differ for
        // readability.
        adventure.recognition = new BatchAnnotateImagesResponse().setResponses(list(other));
        adventure.sendPhoto(0, "first.jpg");
        assertEquals(type + "", "not recognised", adventure.lastText(0));

        adventure.recognition = new BatchAnnotateImagesResponse().setResponses(list(matching));
        adventure.sendPhoto(0, "second.jpg");
        assertEquals(type + "", "recognised", adventure.lastText(0));

        // Pressing the button bypasses recognition and reaches branch 3.
        adventure.press(0, "No camera");
        assertEquals(type + "", "workaround", adventure.lastText(0));
    }

    private static EntityAnnotation annotation(String description, Float score) {
        return new EntityAnnotation().setDescription(description).setScore(score);
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
