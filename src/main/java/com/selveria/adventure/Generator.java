/*
 * Builds the components, variables, conversations and wiki entries of an adventure. A subclass
 * implements generate() and calls the protected helpers, which wrap their arguments in model
 * objects and add them to sets ordered by id. Each public method returns a generator lambda that
 * first calls construct, so generate() runs only on the first call, with that adventure stored; a
 * later call with a different adventure throws. fillArray then copies each id-ordered set into an
 * array indexed by id and empties the set, so each kind should be taken once. clear() drops all
 * state.
 */
package com.selveria.adventure;

import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.component.Component;
import com.selveria.adventure.component.conditionnalTransition.ComparatorTranstion;
import com.selveria.adventure.component.conditionnalTransition.LocationTransition;
import com.selveria.adventure.component.conditionnalTransition.TimerTransition;
import com.selveria.adventure.component.inConversationComponent.MultipleChoiceTransition;
import com.selveria.adventure.component.inConversationComponent.WrittenEntryTransition;
import com.selveria.adventure.component.inConversationComponent.sender.MessageSenderModule;
import com.selveria.adventure.component.module.ArithmeticModule;
import com.selveria.adventure.component.module.DebugModule;
import com.selveria.adventure.component.module.PopupModule;
import com.selveria.adventure.component.module.TimeoutRegisterModule;
import com.selveria.adventure.component.module.TimerManagerModule;
import com.selveria.adventure.variable.ComparisonContainer;
import com.selveria.adventure.variable.OperationContainer;
import com.selveria.adventure.variable.Variable;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.variable.type.Type;
import com.selveria.adventure.wiki.WikiEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public abstract class Generator {

    /**
     * Int extractor used both to order the sets and to read ids in fillArray.
     */
    private interface ToIntFunction<T> { int applyAsInt(T value); }

    private static final boolean VERIFICATION = false;

    private Adventure adventure;
    private TreeSet<Component> components;
    private TreeSet<Variable> variables;
    private List<WikiEntry> wikiEntries;
    private TreeSet<Conversation> conversations;

    /**
     * Array length is the highest id plus one. At least one component must have been added, since
     * last() on an empty TreeSet throws NoSuchElementException, and a second call would find the
     * set already emptied.
     */
    public Adventure.ComponentGenerator components() {
        return adventure -> {
            construct(adventure);
            return fillArray(new Component[components.last().getId()+1], c -> c.getId(), components);
        };
    }

    public Adventure.VariableGenerator variables() {
        return adventure -> {
            construct(adventure);
            // Runs after construct, so a timeLength set inside generate() is used. If no variable
            // has id 0 (the set is empty or its lowest id is not 0), a TimeType of timeLength is
            // added there, so this array is never empty.
            if (variables.isEmpty() || variables.first().getId() != 0)
                addVariable(0, new TimeType(timeLength));
            return fillArray(new Variable[variables.last().getId()+1], v -> v.getId(), variables);
        };
    }

    public Adventure.ConversationGenerator conversations() {
        return adventure -> {
            construct(adventure);
            return fillArray(new Conversation[conversations.last().getId()+1], c -> c.getId(), conversations);
        };
    }

    public Adventure.WikiGenerator wikiEntries() {
        return adventure -> {
            construct(adventure);
            // Returned as the list itself, in insertion order; unlike the other three, it is not
            // emptied.
            return wikiEntries;
        };
    }

    /**
     * Every later generator call throws IllegalStateException, because construct then finds the
     * collections null.
     */
    public void clear() {
        adventure = null;
        components = null;
        variables = null;
        wikiEntries = null;
        conversations = null;
    }

    private void construct(Adventure adventure) {
        // On the first call, generate() runs only while all four collections exist, with the
        // adventure stored beforehand so the helpers can pass it on. Later calls with the same
        // adventure do nothing.
        if (this.adventure == null) {
            if (components != null
                    && variables != null
                    && wikiEntries != null
                    && conversations != null) {
                this.adventure = adventure;
                generate();
            } else {
                throw new IllegalStateException("Generator has been cleared");
            }
        }
        else if (this.adventure != adventure) {
            throw new IllegalStateException("Generator already constructed with another adventure");
        }
    }

    // Places each element at the index given by its id; the set is emptied afterwards.
    private <E> E[] fillArray(E[] array, ToIntFunction<E> idAccessor, TreeSet<E> elements) {
        // With ids 0..n-1 and no gaps, the size equals the length and the id-sorted toArray is
        // already in index order.
        if (elements.size() == array.length) {
            array = elements.toArray(array);
        }
        else {
            // Otherwise walk the indexes holding the next unplaced element e; it is placed when i
            // reaches its id, then nulled so the next one is fetched. For ids 0, 2, 5 and length
            // 6, slots 0, 2 and 5 are filled and 1, 3 and 4 stay null.
            Iterator<E> it = elements.iterator();
            E e = it.next();
            // Stops at the array end, or once the iterator is exhausted and the held element
            // placed.
            for (int i = 0; i < array.length && (it.hasNext() || e != null); i++) {
                if (e == null) e = it.next();
                if (idAccessor.applyAsInt(e) == i) {
                    if (array[i] != null) {
                        throw new IllegalArgumentException("Two elements have the same id: " + i);
                    } else {
                        array[i] = e;
                        e = null;
                    }
                }
            }
        }
        elements.clear();
        return array;
    }

    /**
     * The TreeSets also use this order as equality, so adding an object whose id is already
     * present returns false and keeps the first one.
     */
    private static <T> Comparator<T> comparingInt(ToIntFunction<T> extractor) {
        return (a,b) -> Integer.compare(extractor.applyAsInt(a), extractor.applyAsInt(b));
    }

    /**
     * Helpers that build objects pass the adventure field, which is only set once construct stores
     * it before calling generate().
     */
    protected boolean addComponent(Component c) { return components.add(c); }
    protected boolean addVariable(Variable v) { return variables.add(v); }
    protected boolean addConversation(Conversation c) { return conversations.add(c); }
    protected boolean addWikiEntry(WikiEntry w) { return wikiEntries.add(w); }
    protected Adventure getAdventure() { return adventure; }

    protected Generator() {
        components = new TreeSet<>(comparingInt(Component::getId));
        variables = new TreeSet<>(comparingInt(Variable::getId));
        conversations = new TreeSet<>(comparingInt(Conversation::getId));
        // Wiki entries keep insertion order and allow duplicates, unlike the id-keyed sets.
        wikiEntries = new ArrayList<>();
    }

    /**
     * A negative id means no successor: -1 gives an empty array, 7 gives {7}.
     */
    protected static int[] nextIdToArr(int id) { return id < 0 ? new int[0] : new int[]{id}; }

    protected <T> boolean addVariable(int id, Type<T> type) {
        return addVariable(new Variable(id, type));
    }

    protected boolean addConversation(int id, String name) {
        return addConversation(new Conversation(id, adventure, name, null));
    }
    protected boolean addConversation(int id, String name, String feedbackIcon) {
        return addConversation(new Conversation(id, adventure, name, feedbackIcon));
    }

    protected static ResponseButton button(String buttonText, String responseText) {
        return new ResponseButton(buttonText, responseText);
    }

    protected static ResponseButton button(String buttonText) {
        return button(buttonText, buttonText);
    }

    protected boolean messageSender(int id, int nextId, int target, String message) {
        return addComponent(new MessageSenderModule(id, adventure, nextIdToArr(nextId), target, false, message));
    }

    protected boolean messageSender(int id, int[] nextIds, int target, String message) {
        // A null array becomes an empty one, but negative ids inside it are kept as given.
        MessageSenderModule m = new MessageSenderModule(id, adventure, nextIds != null ? nextIds : new int[] {}, target, false, message);
        return addComponent(m);
    }

    protected boolean location(int id, int nextId, GeoPoint point, int variable, boolean clearOnSwitch) {
        return addComponent(new LocationTransition(id, adventure, nextIdToArr(nextId), point, variable, clearOnSwitch));
    }

    protected boolean timer(int id, int nextId, TimeType delay) {
        return addComponent(new TimerTransition(id, adventure, nextIdToArr(nextId), delay));
    }

    protected boolean timer(int id, int nextId, int delay) {
        return addComponent(new TimerTransition(id, adventure, nextIdToArr(nextId), new TimeType(delay)));
    }

    protected boolean multipleChoice(int id, int[] nextIds, int convId, ResponseButton... buttons) {
        return multipleChoice(id, nextIds, convId, null, buttons);
    }
    protected boolean multipleChoice(int id, int[] nextIds, int convId, String question, ResponseButton... buttons) {
        // Each successor gets its own one-element row, so {4, 7} becomes {{4}, {7}}; negative ids
        // are not filtered here.
        int[][] next = new int[nextIds.length][1];
        for (int i = 0; i < nextIds.length; i++) next[i][0] = nextIds[i];
        return addComponent(new MultipleChoiceTransition(id, adventure, next, convId, false, question, buttons));
    }

    protected boolean writtenEntry(int id, int nextIdMatch, int nextIdNoMatch, int convId, int threshold, String... suggests) {
        // Row 0 holds the successor when a word matches and row 1 the one when none does. A
        // negative id leaves its row empty.
        return addComponent(new WrittenEntryTransition(id, adventure, new int[][] {nextIdToArr(nextIdMatch),nextIdToArr(nextIdNoMatch)}, convId, false, null, suggests, threshold));
    }

    protected boolean popup(int id, int nextId, String popup) {
        return addComponent(new PopupModule(id, adventure, nextIdToArr(nextId), popup));
    }

    protected boolean arithmetic(int id, int nextId, OperationContainer operation) {
        return addComponent(new ArithmeticModule(id, adventure, nextIdToArr(nextId), operation));
    }
    /**
     * Computes var1 operation var2 into the variable result; OperationContainer takes the result
     * id first.
     */
    protected boolean arithmetic(int id, int nextId, int var1, Type.Operation operation, int var2, int result) {
        return arithmetic(id, nextId, new OperationContainer(result, operation, var1, var2));
    }
    /**
     * Same, with a constant value as the second operand instead of a variable id.
     */
    protected boolean arithmetic(int id, int nextId, int var1, Type.Operation operation, int result, Type value) {
        return arithmetic(id, nextId, new OperationContainer(result, operation, var1, value));
    }
    protected boolean affect(int id, int nextId, int var, Type value) {
        // Assigns the constant value to var through AFFECT, passing -1 as the single operand entry
        // and value as the single constant.
        return arithmetic(id, nextId, new OperationContainer(var, Collections.singletonList(-1), Collections.singletonList(value), Type.Operation.AFFECT));
    }

    protected boolean comparator(int id, int nextId, int var1, Type.Comparison comp, int var2) {
        return addComponent(new ComparatorTranstion(id, getAdventure(), nextIdToArr(nextId), new ComparisonContainer.Builder(var1, comp, var2)));
    }
    protected boolean comparator(int id, int nextId, int var1, Type.Comparison comp, Type value) {
        return addComponent(new ComparatorTranstion(id, getAdventure(), nextIdToArr(nextId), new ComparisonContainer.Builder(var1, comp, value)));
    }

    protected boolean timerHandler(int id, int nextId, TimeType timeRemaining) {
        return addComponent(new TimerManagerModule(id, getAdventure(), nextIdToArr(nextId), timeRemaining));
    }

    protected boolean debugMessage(int id, int nextId, int conversationId, Message msg) {
        // When run, the callback finds the conversation through the adventure it receives and
        // sends the same Message instance, so each run restamps its sending time and appends it
        // again.
        return addComponent(new DebugModule(id, getAdventure(), nextIdToArr(nextId), ad -> {
            ad.getConversations().getConversation(conversationId).sendMessage(msg);
            return true;
        }));
    }

    protected boolean registerTimeout(int id, int nextId, int nextIdTimerHandler) {
        // The second array holds the nextIdTimerHandler successor; a negative id leaves it empty.
        return addComponent(new TimeoutRegisterModule(id, getAdventure(), nextIdToArr(nextId),
                nextIdToArr(nextIdTimerHandler)));
    }
    /**
     * Lets callers write successor lists inline, such as intArr(3, 8).
     */
    protected int[] intArr(int... values) { return values; }

    public abstract AdventureDescription description();

    /**
     * Runs at most once per generator, from construct, with the adventure already stored.
     */
    protected abstract void generate();
    /**
     * Length of the TimeType variable that variables() places at id 0 when generate() added none
     * there.
     */
    protected long timeLength = 0;
}
