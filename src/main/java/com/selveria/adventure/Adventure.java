package com.selveria.adventure;

import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.ConversationList;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.component.Component;
import com.selveria.adventure.component.module.EndModule;
import com.selveria.adventure.component.module.StartModule;
import com.selveria.adventure.variable.Variable;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.adventure.variable.type.Type;
import com.selveria.adventure.wiki.Wiki;
import com.selveria.adventure.wiki.WikiEntry;
import com.selveria.android.generalUtils.CloudVisionUtils;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public abstract class Adventure {

    private final Component[] componentsID;
    private final Variable[] variables;
    private final AdventureDescription description;
    private final List<Component> runningComponents;
    private final List<Component> newRunningComponents;
    private final ConversationList conversations;
    private final Wiki wiki;

    private boolean changed = true;
    /**
     * Set from the subclass's getAbsoluteTime while the field initializers run, before the
     * subclass constructor body.
     */
    private TimeType lastUpdateTime = getAbsoluteTime();
    /**
     * Holds -1 until the first timerMalus call stores a timer value here.
     */
    private TimeType lastMalusTime = new TimeType(-1L);
    private boolean runningTimer = false;
    private boolean stopped = false;
    private int[] timeoutNextComponent = null;
    private EndModule.EndInfos endInfos = null;

    //region initialization
    public Adventure(ComponentGenerator componentGenerator, VariableGenerator variableGenerator,
                     WikiGenerator wikiGenerator, ConversationGenerator conversationGenerator,
                     AdventureDescription description) {
        // Components are generated before the variables exist, so a ComponentGenerator must not
        // call getVariable on the adventure it receives.
        componentsID = componentGenerator.generate(this);

        variables = variableGenerator.generate(this);

        this.description = description;

        runningComponents = new LinkedList<>();
        newRunningComponents = new LinkedList<>();

        conversations = new ConversationList(conversationGenerator, this);

        wiki = new Wiki();
        wiki.addAll(wikiGenerator.generate(this));

        // Runs last so that the variables, conversations, wiki and both running lists already
        // exist when the first module wakes.
        firstModule().wakeUp();
    }

    public Adventure(Generator generator, AdventureDescription description) {
        this(generator.components(), generator.variables(), generator.wikiEntries(),
                generator.conversations(), description);
    }

    @FunctionalInterface
    public interface ComponentGenerator {
        Component[] generate(Adventure adventure);
    }

    @FunctionalInterface
    public interface WikiGenerator {
        List<WikiEntry> generate(Adventure adventure);
    }

    @FunctionalInterface
    public interface VariableGenerator {
        Variable[] generate(Adventure adventure);
    }

    @FunctionalInterface
    public interface ConversationGenerator {
        Conversation[] generate(Adventure adventure);
    }
    //endregion

    //region functionality

    /**
     * Updates the game: the timer and the running components.
     */
    public final void update() {
        // Once stopped, the timer, the components and the conversations are all left untouched.
        if (stopped)
            return;

        TimeType currentTime = getAbsoluteTime();

        // The timer in variable 0 counts down by the absolute time elapsed since the previous
        // update. For example, a timer of 600 with 5 elapsed becomes 595.
        if (runningTimer) {
            TimeType sub = currentTime.sub(lastUpdateTime);
            TimeType timerTime = getTime().sub(sub);
            variables[0].set(timerTime);
        }
        // Updated even while the timer is paused, so the paused interval is never subtracted after
        // resuming.
        lastUpdateTime = currentTime;

        // An explicit iterator lets deactivated components be removed during the loop. Components
        // registered during an update go to newRunningComponents, so this list is not modified
        // while it is iterated.
        for (Iterator<Component> iter = runningComponents.iterator(); iter.hasNext(); ) {
            Component component = iter.next();
            if (component.isActivated())
                component.update();
            else {
                changed = true;
                iter.remove();
            }
        }

        // Newly registered components join after the loop, so they are first updated on the next
        // call. register does not check for duplicates.
        if (!newRunningComponents.isEmpty()) {
            changed = true;
            runningComponents.addAll(newRunningComponents);
            newRunningComponents.clear();
        }

        // Cleared on every update, after the components have run.
        conversations.clearAll();
    }

    /**
     * Tells whether the UI must be changed.
     * The flag is reset to false each time this method is invoked.
     *
     * @return true if the UI has changed.
     */
    public boolean isChanged() {
        // Reading the flag resets it, so a caller polling for UI changes sees each change only
        // once.
        boolean oldChanged = changed;
        changed = false;
        return oldChanged;
    }
    //endregion

    //region Internal Components
    private Component firstModule() {
        // Uses the first StartModule in array order. If there is none, it falls back to index 0,
        // and an empty array throws.
        for (Component component : componentsID) {
            if (component instanceof StartModule)
                return component;
        }

        return componentsID[0];
    }

    /**
     * @return get Adventure's description.
     */
    public AdventureDescription getDescription() {
        return description;
    }

    /**
     * @return get if the timer is running
     */
    public boolean timerIsRunning() {
        return runningTimer;
    }

    /**
     * Allow to start or pause the timer.
     *
     * @param runningTimer true to run the timer, false to pause it
     */
    public void setRunningTimer(boolean runningTimer) {
        this.runningTimer = runningTimer;
    }

    /**
     * @return get if adventure is stopped
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * Stop the adventure.
     */
    protected void stop() {
        stopped = true;
    }

    /**
     * Register the component whose wakeUp method have to be call if this.notifyTimeout() is call.
     *
     * @param componentsToAwake array of all module's id to wake
     */
    public void registerTimeoutComponent(int[] componentsToAwake) {
        this.timeoutNextComponent = componentsToAwake;
    }

    /**
     * Notify the adventure to wake components registered by this.registerTimeoutComponent(int[])
     *
     * @return if the timeout has been notified
     */
    public boolean notifyTimeout() {
        // With nothing registered, returns false and wakes nothing.
        if (timeoutNextComponent == null || timeoutNextComponent.length == 0)
            return false;

        // One-shot: the next call returns false until registerTimeoutComponent runs again. It is
        // cleared before the wake-ups, so a registration made by a woken component stays.
        int[] toWake = timeoutNextComponent;
        timeoutNextComponent = null;
        for (int i : toWake)
            wakeUpComponent(i);

        return true;
    }

    /**
     * Decrease some time of the timer
     *
     * @param malus quantity of time removed
     */
    public void timerMalus(TimeType malus) {
        // Applies even while the timer is paused. lastMalusTime stores the resulting timer value,
        // not the malus amount.
        TimeType timerTime = ((TimeType) variables[0].get()).sub(malus);
        variables[0].set(timerTime);
        lastMalusTime = timerTime;
    }

    /**
     * @return get the timer value after the last malus was applied
     */
    public TimeType  getLastMalusTime() {
        return lastMalusTime;
    }

    /**
     * Stop the adventure and store the end informations.
     *
     * @param endInfos container for any number of data
     */
    public void endAdventure(EndModule.EndInfos endInfos) {
        setRunningTimer(false);
        stop();
        this.endInfos = endInfos;
    }

    /**
     * @return get the endInfos fill by endAdventure (can be null if the game isn't finished)
     */
    public EndModule.EndInfos getEndInfos() {
        return this.endInfos;
    }

    /**
     * Kill the component.
     *
     * @param componentId module ID's
     */
    public final void killComponent(int componentId) {
        // componentId indexes componentsID directly, so an out-of-range id throws.
        componentsID[componentId].die();
    }

    /**
     * WakeUp the module.
     *
     * @param componentId Module ID
     */
    public final void wakeUpComponent(int componentId) {
        // A null slot throws NullPointerException with a message naming the id.
        Component component = Objects.requireNonNull(componentsID[componentId],
                "component " + componentId + " is null.");
        component.wakeUp();
    }

    /**
     * Register the module; it joins the running modules on the next update.
     *
     * @param component module
     */
    public final void register(Component component) {
        newRunningComponents.add(component);
    }

    /**
     * @return description of all runnings modules
     */
    public final String activeComponentIds() {
        StringBuilder builder = new StringBuilder("Active Components: ");
        for (Component running : runningComponents) {
            // Lists only components already merged by update, with a trailing comma, e.g. "Active
            // Components: 3,7,".
            builder.append(running.getId()).append(',');
        }
        return builder.toString();
    }

    /**
     * @param variableID index of the variable
     * @return get stored variable
     */
    public final Variable<? extends Type> getVariable(int variableID) {
        return variables[variableID];
    }

    public TimeType getTime() {
        // Variable 0 must hold a TimeType, otherwise this cast throws.
        return (TimeType) getVariable(0).get();
    }

    public long getTimeMillis() {
        // The resolution is whatever toSeconds returns, scaled to milliseconds; for example, 90
        // becomes 90000.
        return getTime().toSeconds() * 1000L;
    }

    /**
     * @return get wiki deployed in this adventure
     */
    public final Wiki getWiki() {
        return wiki;
    }


    public ConversationList getConversations() {
        return conversations;
    }
    //endregion

    //region Events
    /**
     * @return location of player.
     */
    public abstract GeoPoint getLocation();

    /**
     * Plays a conversation.
     *
     * @param conversationType conversation to play
     * @param audioToPlay      Variable's Object
     * @return true if the call was handled
     */
    public abstract boolean makeCall(Conversation conversationType, Object audioToPlay);

    /**
     * Popup message
     *
     * @param message message to display
     */
    public abstract void popup(String message);
    //endregion

    //region Get gadgets!

    /**
     * Request the image recognition
     *
     * @param playerPicturePath string instance who stock the player picture path
     * @param requestType       requested recognition mode
     * @return the recognition response, or null
     */
    public abstract @Nullable
    BatchAnnotateImagesResponse requestImageRecognition(String playerPicturePath, CloudVisionUtils.RecognitionType requestType);

    public abstract TimeType getAbsoluteTime();
    //endregion
}
