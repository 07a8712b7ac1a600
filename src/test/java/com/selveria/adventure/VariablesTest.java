/*
 * These tests check the scripted adventure engine through HostAdventure. Each test builds a Script
 * whose generate() declares conversations, variables and components by id, then calls settle(). It
 * then checks variable values, the texts sent in conversation 0, popups or the active components.
 * Several tests change host state between two settles, such as a variable, seconds, location or
 * answersCalls. This shows components that wait for a condition or a time and then continue.
 */
package com.selveria.adventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.communication.message.NotificationMessage;
import com.selveria.adventure.component.conditionnalTransition.LocationTransition;
import com.selveria.adventure.component.conditionnalTransition.UnionTransition;
import com.selveria.adventure.component.inConversationComponent.CallerModule;
import com.selveria.adventure.component.inConversationComponent.ConversationUpdaterModule;
import com.selveria.adventure.component.module.Killer;
import com.selveria.adventure.component.module.StartModule;
import com.selveria.adventure.component.multiTransition.RandomTransition;
import com.selveria.adventure.component.multiTransition.SwitchTransition;
import com.selveria.adventure.variable.ComparisonContainer;
import com.selveria.adventure.variable.type.IntegerType;
import com.selveria.adventure.variable.type.StringType;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.variable.type.Type;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** Operations on variables, the conditional and multiple transitions, the modules. */
public class VariablesTest {

    @Test
    public void operationsStoreIntoTheirResultVariable() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addVariable(1, new IntegerType(7));
                addVariable(2, new IntegerType(5));
                addVariable(3, new IntegerType(0));
                addVariable(4, new TimeType(0, 1, 30));
                addVariable(5, new TimeType(0));
                addVariable(6, new StringType("ab"));
                addVariable(7, new StringType(""));
                addVariable(8, new IntegerType(0));
                addVariable(9, new IntegerType(0));
                // The eight operations are chained by their second argument, 0 to 8, and -1 ends
                // the chain, so order matters. This int-only form stores var1 op var2 into the
                // last variable: 7 + 5 gives 12 in variable 3. The Type-constant form stores
                // variable op constant into the fifth argument: 12 - 2 gives 10.
                arithmetic(0, 1, 1, Type.Operation.ADD, 2, 3);
                arithmetic(1, 2, 3, Type.Operation.SUB, 3, new IntegerType(2));
                // This step writes 1:30 * 3 = 4:30 into variable 5, reading variable 4 before the
                // next step changes it. Step 4 then overwrites variable 5 with 2:15 - 0:30 = 1:45.
                arithmetic(2, 3, 4, Type.Operation.MULTIPLY, 5, new IntegerType(3));
                arithmetic(3, 4, 4, Type.Operation.ADD, 4, new TimeType(45));
                arithmetic(4, 5, 4, Type.Operation.SUB, 5, new TimeType(0, 0, 30));
                // "ab" * 3 gives "ababab" in variable 7, and the next step appends "!" to it.
                arithmetic(5, 6, 6, Type.Operation.MULTIPLY, 7, new IntegerType(3));
                arithmetic(6, 7, 7, Type.Operation.ADD, 7, new StringType("!"));
                affect(7, 8, 8, new IntegerType(120));
                // Assigning a time to an integer variable stores its seconds: 0:01:05 becomes 65.
                affect(8, -1, 9, new TimeType(0, 1, 5));
            }
        });
        adventure.settle();

        // The operands 7 and 5 stay unchanged; only the result variables receive values.
        assertEquals(Arrays.asList(7, 5, 10), Arrays.asList(intOf(adventure, 1), intOf(adventure, 2), intOf(adventure, 3)));
        assertEquals(new TimeType(0, 2, 15), adventure.getVariable(4).get());
        assertEquals(new TimeType(0, 1, 45), adventure.getVariable(5).get());
        assertEquals(new StringType("ababab!"), adventure.getVariable(7).get());
        assertEquals(new IntegerType(120), adventure.getVariable(8).get());
        assertEquals(new IntegerType(65), adventure.getVariable(9).get());
    }

    @Test
    public void operandsOfTheWrongTypeAreRefused() {
        // Integer 7 plus String "ab" with an integer result fails with the exact message checked
        // here.
        HostAdventure mixed = operationAdventure(1, Type.Operation.ADD, 2, new IntegerType(0));
        assertEquals("unexpected operand type",
                assertThrows(UnsupportedOperationException.class, mixed::settle).getMessage());
        // String minus String is refused, although strings accept ADD and MULTIPLY in the test
        // above.
        HostAdventure stringSub = operationAdventure(2, Type.Operation.SUB, 2, new StringType(""));
        assertThrows(UnsupportedOperationException.class, stringSub::settle);
    }

    /**
     * Builds a one-component adventure whose only arithmetic step reads variables var1 and var2
     * and stores into variable 3, which has the caller's type.
     */
    private static HostAdventure operationAdventure(int var1, Type.Operation operation, int var2, Type result) {
        return new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addVariable(1, new IntegerType(7));
                addVariable(2, new StringType("ab"));
                addVariable(3, result);
                arithmetic(0, -1, var1, operation, var2, 3);
            }
        });
    }

    @Test
    public void comparatorSwitchAndUnionWaitForTheirConditions() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addVariable(1, new IntegerType(0));
                addComponent(new StartModule(0, getAdventure(), intArr(1, 2, 6)));
                // The comparator goes to component 3 only once variable 1 exceeds the constant 3.
                // At 0 it keeps waiting, so the first settle sends nothing on that branch.
                comparator(1, 3, 1, Type.Comparison.GREATER, new IntegerType(3));
                messageSender(2, 4, 0, "one arrival");
                messageSender(3, 4, 0, "more than 3");
                // The union waits for 2 arrivals, from components 2 and 3, before going to
                // component 5.
                addComponent(new UnionTransition(4, getAdventure(), intArr(5), 2));
                messageSender(5, -1, 0, "both arrived");
                // The first case compares variable 1 with itself, so GREATER never holds. With
                // value 0 the second case, 0 >= 0, is taken and only "second case" is sent.
                addComponent(new SwitchTransition(6, getAdventure(), new int[][]{{7}, {8}}, new ComparisonContainer.Builder[]{
                        new ComparisonContainer.Builder(1, Type.Comparison.GREATER, 1),
                        new ComparisonContainer.Builder(1, Type.Comparison.GREATER_OR_EQUAL, new IntegerType(0))}));
                messageSender(7, -1, 0, "first case");
                messageSender(8, -1, 0, "second case");
            }
        });
        adventure.settle();
        assertEquals(Arrays.asList("one arrival", "second case"), adventure.texts(0));

        // Setting variable 1 to 4 lets the comparator pass. That second arrival completes the
        // union, which adds "both arrived", while the switch sends nothing more.
        adventure.getVariable(1).set(new IntegerType(4));
        adventure.settle();
        assertEquals(Arrays.asList("one arrival", "second case", "more than 3", "both arrived"), adventure.texts(0));
    }

    @Test
    public void randomTransitionFollowsItsWeights() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addComponent(new StartModule(0, getAdventure(), intArr(1, 2)));
                // Weights {0, 1} give every draw to branch {4}, so "never" can never be sent.
                addComponent(new RandomTransition(1, getAdventure(), new int[][]{{3}, {4}}, new double[]{0, 1}));
                // With all weights zero, no branch is taken. The component stays active, and
                // activeComponentIds() shows it as "2,".
                addComponent(new RandomTransition(2, getAdventure(), new int[][]{{3}, {4}}, new double[]{0, 0}));
                messageSender(3, -1, 0, "never");
                messageSender(4, -1, 0, "weighted");
            }
        });
        adventure.settle();
        assertEquals(Collections.singletonList("weighted"), adventure.texts(0));
        assertTrue(adventure.activeComponentIds().contains("2,"));
    }

    @Test
    public void timerAndLocationTransitionsFire() {
        GeoPoint target = new GeoPoint(0.1, 0.8);
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addComponent(new StartModule(0, getAdventure(), intArr(1, 2, 3)));
                timer(1, 4, 30);
                addComponent(new LocationTransition(2, getAdventure(), intArr(5), target, 100, true));
                addComponent(new LocationTransition(3, getAdventure(), intArr(6), target, 100, false));
                messageSender(4, -1, 0, "30 s later");
                messageSender(5, -1, 0, "inside");
                messageSender(6, -1, 0, "outside");
            }
        });
        // The player stands toRadians(50) from the target on the second coordinate, within the
        // radius of 100. The inside transition fires, and the outside one keeps waiting.
        adventure.location = new GeoPoint(0.1, 0.8 + GeoPoint.Distance.toRadians(50));
        adventure.settle();
        // At 29 seconds the 30-second timer has not fired yet.
        adventure.seconds = 29;
        adventure.settle();
        assertEquals(Collections.singletonList("inside"), adventure.texts(0));

        adventure.seconds = 30;
        // Both changes land before one settle: the timer fires at 30, and moving 500 away fires
        // the outside transition.
        adventure.location = new GeoPoint(0.1, 0.8 + GeoPoint.Distance.toRadians(500));
        adventure.settle();
        assertEquals(Arrays.asList("inside", "30 s later", "outside"), adventure.texts(0));
    }

    @Test
    public void refusedCallIsRetriedAfterAMinute() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann");
                addComponent(new CallerModule(0, getAdventure(), intArr(1), 0, false, "voice.mp3"));
                messageSender(1, -1, 0, "after the call");
            }
        });
        // The call at second 100 is not answered, so it yields "Missed call from Ann". At 159, 59
        // seconds later, no retry has happened.
        adventure.seconds = 100;
        adventure.settle();
        adventure.seconds = 159;
        adventure.settle();
        assertEquals(Collections.singletonList("Missed call from Ann"), adventure.texts(0));

        // At 160, 60 seconds after the refusal, the call is retried and answered. The text "Call
        // from Ann" is followed by the next component's message.
        adventure.seconds = 160;
        adventure.answersCalls = true;
        adventure.settle();
        assertEquals(Arrays.asList("Missed call from Ann", "Call from Ann", "after the call"), adventure.texts(0));
    }

    @Test
    public void killerDebugUpdaterAndPopupModulesAct() {
        HostAdventure adventure = new HostAdventure(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Ann", "ann.png");
                addComponent(new StartModule(0, getAdventure(), intArr(1, 2, 3, 4)));
                multipleChoice(1, intArr(5), 0, button("Go"));
                // The killer's second list names component 1, so the "Go" button is removed.
                // Component 5 is never reached, and "went" is missing from the texts.
                addComponent(new Killer(2, getAdventure(), intArr(), intArr(1)));
                debugMessage(3, -1, 0, new NotificationMessage("debug"));
                popup(4, 6, "Look up!");
                // An empty icon argument leaves the conversation with a null icon path, as the
                // last assert shows.
                addComponent(new ConversationUpdaterModule(6, getAdventure(), intArr(), 0, false, "Nigma", "") {});
                messageSender(5, -1, 0, "went");
            }
        });
        adventure.settle();

        assertEquals(0, adventure.conversation(0).getNumberOfButtons());
        assertEquals(Collections.singletonList("debug"), adventure.texts(0));
        assertEquals(Collections.singletonList("Look up!"), adventure.popups);
        assertEquals("Nigma", adventure.conversation(0).getName());
        assertNull(adventure.conversation(0).getIconPath());
    }

    /**
     * Reads the integer value currently held by the given variable.
     */
    private static int intOf(Adventure adventure, int variable) {
        return adventure.getVariable(variable).get().getInt();
    }
}
