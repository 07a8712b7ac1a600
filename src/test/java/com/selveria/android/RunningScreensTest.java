/*
 * Robolectric tests drive the screens of a running adventure, its background service's
 * notifications, its countdown, its stop menu and its finish screen. Each test first starts a
 * game, either with AppHost.play on a generator or script, or with AppHost.pressStart followed by
 * AppHost.startRequestedService. It then builds activities and checks their views, or the engine's
 * conversations, through AppHost.await, since the game loop updates them from outside the test's
 * own calls. Some helpers act through the views, as a player would, and others act straight on the
 * Conversation model, so a test can move the story on without opening the message screen.
 */
package com.selveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.HostAdventure;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.communication.ResponseButton;
import com.selveria.adventure.communication.message.TextMessage;
import com.selveria.adventure.component.inConversationComponent.sender.MapSenderModule;
import com.selveria.adventure.component.module.StartModule;
import com.selveria.android.androidAdventure.TestGenerator;
import com.selveria.android.runningActivities.FinishActivity;
import com.selveria.android.runningActivities.FullScreenActivity;
import com.selveria.android.runningActivities.MessageActivity;
import com.selveria.android.runningActivities.RunningAdventureActivity;
import com.selveria.android.runningActivities.WikiEntryActivity;
import com.selveria.android.runningActivities.runningAdventureUtils.ConversationListFragment;
import com.selveria.android.runningActivities.runningAdventureUtils.WikiListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The screens of a running adventure, its service and its end. */
@RunWith(RobolectricTestRunner.class)
public class RunningScreensTest {
    /**
     * Conversation index handed to conversation() and to MessageActivity.EXTRA_INDEX; its toolbar
     * title is checked as "E. Nigma".
     */
    private static final int NIGMA = 0;

    /**
     * Calls AppHost.endLoop after each test, whether it passed or failed, since every test here
     * starts a game through AppHost.
     */
    @After
    public void endLoop() {
        AppHost.endLoop();
    }

    /**
     * Every helper reads the adventure and the service from this application object.
     */
    private static CodexDApplication app() {
        return AppHost.app();
    }

    /**
     * Looks the conversation up again on each call instead of keeping it, so a check inside an
     * await lambda reads the adventure that the application holds at that moment.
     */
    private static Conversation conversation(int id) {
        return app().getAdventure().getConversations().getConversationById(id);
    }

    /**
     * Returns "" when the character has said nothing yet, so await conditions such as startsWith
     * or equals can run before the first reply without an index error.
     */
    private static String lastCharacterText(int conversation) {
        List<String> texts = AppHost.characterTexts(conversation(conversation));
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A null typeface counts as not bold. This is how an unread summary (bold) is told apart from
     * a read one.
     */
    private static boolean bold(TextView view) {
        return view.getTypeface() != null && (view.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Returns the RecyclerView with id rv_list_conversation from the first attached fragment of
     * the given class; the wiki fragment is searched for the same id. A missing fragment throws
     * AssertionError at once instead of handing back null.
     */
    private static RecyclerView list(RunningAdventureActivity activity, Class<? extends Fragment> fragment) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(R.id.rv_list_conversation);
            }
        }
        throw new AssertionError(fragment + " not shown");
    }

    /**
     * setup runs the activity through its lifecycle to the resumed state, with the conversation
     * index in EXTRA_INDEX.
     */
    private static MessageActivity openConversation(int id) {
        return Robolectric.buildActivity(MessageActivity.class,
                new Intent(app(), MessageActivity.class).putExtra(MessageActivity.EXTRA_INDEX, id)).setup().get();
    }

    /**
     * Answer buttons arrive after the character's message, so the search is retried inside await.
     * The first child whose text equals the given text exactly is clicked, and returning true ends
     * the wait. Each child is cast to TextView.
     */
    private static void pressAnswer(MessageActivity activity, String text) {
        RecyclerView buttons = activity.findViewById(R.id.answer_button_recycler_view);
        AppHost.await(() -> {
            for (int i = 0; i < buttons.getChildCount(); i++) {
                if (((TextView) buttons.getChildAt(i)).getText().toString().equals(text)) {
                    buttons.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Waits until the answer field is focusable; the message test shows it is not while only
     * buttons are offered. With sendButton false the text is submitted through IME_ACTION_DONE, so
     * both ways of sending are exercised.
     */
    private static void writeAnswer(MessageActivity activity, String text, boolean sendButton) {
        EditText answer = activity.findViewById(R.id.answerEditText);
        AppHost.await(answer::isFocusable);
        answer.setText(text);
        if (sendButton) {
            activity.findViewById(R.id.sendButton).performClick();
        } else {
            answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
    }

    /** Plays Barca's first codes through the engine, as the message screen hands them on. */
    private static void playBarcaUntilTheLastCode() {
        // Each step waits for the engine before acting: the button, then the right word, then the
        // right number, each write waiting for the reply that proves it was taken. The last wait,
        // for the running timer, is what the tests that call this rely on.
        press(NIGMA, "Yes!");
        write(NIGMA, "Waka", "Oh! And what number would that match?");
        write(NIGMA, "802", "Here is the picture");
        AppHost.await(() -> app().getAdventure().timerIsRunning());
    }

    /**
     * Model-side counterpart of pressAnswer: the conversation's current buttons are scanned for an
     * exact text match and that button is triggered, retrying until one exists.
     */
    private static void press(int id, String buttonText) {
        AppHost.await(() -> {
            Conversation c = conversation(id);
            for (int i = 0; i < c.getNumberOfButtons(); i++) {
                ResponseButton button = c.getButton(i);
                if (button.buttonText().equals(buttonText)) {
                    c.triggerButton(button);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Waits for written entry to open before sending. The reply check accepts any TextMessage in
     * the conversation whose text starts with the given reply, not only the latest one.
     */
    private static void write(int id, String answer, String reply) {
        AppHost.await(() -> conversation(id).areWrittenEntryAvailable());
        conversation(id).newTextEntry(answer);
        AppHost.await(() -> conversation(id).getMessages().stream()
                .anyMatch(m -> m instanceof TextMessage && ((TextMessage) m).text().startsWith(reply)));
    }

    /** Waits for the screen, since the loop opens the finish screen from its own thread. */
    private static Intent nextStarted(Class<?> activity) {
        // One-element array so the lambda, which may only capture effectively final locals, can
        // hand the found intent back.
        Intent[] started = new Intent[1];
        AppHost.await(() -> {
            Intent intent;
            // Drains started activities one at a time and drops those of other classes until the
            // wanted class shows up. Dropped intents are gone for later calls. The whole search
            // may take up to 15 000 ms.
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(activity.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        }, false, 15_000);
        return started[0];
    }

    @Test
    public void runningScreenListsConversationsByPriorityAndTheWikiTab() {
        // Waits for six conversations, three messages in conversation 0 and at least two laid-out
        // rows, because the checks below read the first two rows.
        AppHost.play(new TestGenerator());
        RunningAdventureActivity activity = Robolectric.buildActivity(RunningAdventureActivity.class).setup().get();
        RecyclerView conversations = list(activity, ConversationListFragment.class);
        AppHost.await(() -> conversations.getAdapter().getItemCount() == 6 && conversation(0).getMessages().size() == 3
                && conversations.getChildCount() > 1);

        View first = conversations.getChildAt(0);
        // The top row is "Codex D.", whose last message was the player's. The summary carries the
        // "You: " prefix and is bold while unread, and the row has an icon.
        assertEquals("Codex D.", text(first, R.id.tv_conversation_name));
        TextView sumup = first.findViewById(R.id.tv_conversation_sumup);
        assertEquals("You: This is a message sent by the player", sumup.getText().toString());
        assertTrue(bold(sumup));
        assertNotNull(((ImageView) first.findViewById(R.id.iv_conversation_icon)).getDrawable());
        assertEquals("Inconnu", text(conversations.getChildAt(1), R.id.tv_conversation_name));
        // The click opens MessageActivity for index 0. Afterwards the summary is no longer bold;
        // the check waits because the list redraws later.
        first.performClick();
        assertEquals(0, nextStarted(MessageActivity.class).getIntExtra(MessageActivity.EXTRA_INDEX, -1));
        AppHost.await(() -> !bold(conversations.getChildAt(0).findViewById(R.id.tv_conversation_sumup)));

        // A second screen opened with EXTRA_TAB_INDEX 1 starts on the wiki tab instead of the
        // conversations.
        RunningAdventureActivity wikiTab = Robolectric.buildActivity(RunningAdventureActivity.class,
                new Intent(app(), RunningAdventureActivity.class).putExtra(RunningAdventureActivity.EXTRA_TAB_INDEX, 1)).setup().get();
        TabLayout tabs = wikiTab.findViewById(R.id.tabs);
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView wiki = list(wikiTab, WikiListFragment.class);
        // Five rows, the first being a "Characters" separator, so separators take rows of their
        // own in the wiki list.
        AppHost.await(() -> wiki.getChildCount() == 5);
        assertEquals("Characters", text(wiki.getChildAt(0), R.id.tv_wiki_separator));
        assertEquals("Inconnu", text(wiki.getChildAt(1), R.id.tv_wiki_entry_title));

        // The first back press on the wiki tab returns to tab 0 instead of leaving. A second back
        // press, now on tab 0, asks for confirmation with the exit_adventure_dialog text.
        wikiTab.onBackPressed();
        assertEquals(0, tabs.getSelectedTabPosition());
        wikiTab.onBackPressed();
        assertEquals(app().getString(R.string.exit_adventure_dialog),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void messageScreenShowsTheConversationAndTakesTheAnswers() throws Exception {
        // The start press only requests the service; starting it is done here by hand. The wait
        // covers both the service being set and NIGMA's first message.
        AppHost.pressStart();
        AppHost.startRequestedService();
        AppHost.await(() -> app().getService() != null && conversation(NIGMA).getMessages().size() == 1);
        MessageActivity activity = openConversation(NIGMA);
        assertEquals("E. Nigma", title(activity));
        RecyclerView messages = activity.findViewById(R.id.message_rv);
        EditText answer = activity.findViewById(R.id.answerEditText);
        AppHost.await(() -> messages.getChildCount() == 1);
        assertTrue(text(messages.getChildAt(0), R.id.tv_message_text).startsWith("Hello, I am contacting you"));
        // The field stays unfocusable while the conversation offers only buttons.
        assertFalse(answer.isFocusable());

        pressAnswer(activity, "Yes!");
        AppHost.await(() -> messages.getAdapter().getItemCount() >= 3);
        // Position 1 is the player's "Yes!" after the opening message. Its view type maps through
        // layoutOf to the player layout.
        RecyclerView.ViewHolder playerRow = messages.findViewHolderForAdapterPosition(1);
        assertEquals(R.layout.message_list_item_player, layoutOf(playerRow));
        assertEquals("Yes!", text(playerRow.itemView, R.id.tv_message_text));

        // "Shakira" is a wrong answer: the character replies "This means nothing to me" and
        // written entry stays open. Then "Waka" and "802", sent with the keyboard action, move the
        // story on.
        writeAnswer(activity, "Shakira", true);
        AppHost.await(() -> lastCharacterText(NIGMA).startsWith("This means nothing to me"));
        writeAnswer(activity, "Waka", false);
        AppHost.await(() -> lastCharacterText(NIGMA).equals("Oh! And what number would that match?"));
        writeAnswer(activity, "802", false);
        // Scrolls to the last row on every try, because a RecyclerView only binds holders for rows
        // it has laid out; until then the last holder is null.
        AppHost.await(() -> {
            messages.scrollToPosition(messages.getAdapter().getItemCount() - 1);
            RecyclerView.ViewHolder last = messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1);
            return last != null && last.itemView.findViewById(R.id.im_message_image).getVisibility() == View.VISIBLE;
        });

        ImageView image = messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.im_message_image);
        // The expected corner radius is 10 dp converted by screen density, e.g. 10 px at density
        // 1.0 or 20 px at density 2.0; the check allows 0.01 of difference.
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(10 * density, ((RoundedBitmapDrawable) image.getDrawable()).getCornerRadius(), 0.01f);
        // Tapping the picture starts FullScreenActivity with the absolute path of the image file
        // inside the adventure folder.
        image.performClick();
        assertEquals(new File(AppHost.adventureFolder(), "seven.png").getAbsolutePath(),
                nextStarted(FullScreenActivity.class).getStringExtra(FullScreenActivity.EXTRA_PATH));
    }

    /**
     * View type 0 is the player layout; every other type is taken as the character layout.
     */
    private static int layoutOf(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() == 0 ? R.layout.message_list_item_player : R.layout.message_list_item_character;
    }

    @Test
    public void mapMessageOpensAGeoIntent() {
        // The script holds one conversation whose only component sends a map with this geo URI.
        AppHost.play(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Guide");
                addComponent(new MapSenderModule(0, getAdventure(), intArr(), 0, false, null, "geo:0,0?q=Conciergerie"));
            }
        });
        MessageActivity activity = openConversation(0);
        RecyclerView messages = activity.findViewById(R.id.message_rv);
        AppHost.await(() -> messages.getChildCount() == 1);

        // Tapping the map image starts an ACTION_VIEW intent carrying the same URI as its data. It
        // is read from the activity's shadow, not through nextStarted.
        messages.getChildAt(0).findViewById(R.id.im_message_image).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=Conciergerie", map.getDataString());
    }

    @Test
    public void aConversationOpenedEmptyShowsItsFirstMessage() {
        AppHost.play(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Guide");
                addConversation(1, "Ann");
                messageSender(0, -1, 0, "hello");
            }
        });
        // Conversation 1 is opened while it has no messages. A message is then put straight into
        // the model and updateUI is called, and the open screen is expected to show it as its one
        // row.
        MessageActivity activity = openConversation(1);
        RecyclerView messages = activity.findViewById(R.id.message_rv);
        conversation(1).sendMessage(new TextMessage(false, "one"));
        app().updateUI();
        AppHost.await(() -> messages.getChildCount() == 1);
        assertEquals("one", text(messages.getChildAt(0), R.id.tv_message_text));
    }

    @Test
    public void serviceNotifiesMessagesOffScreenAndNewWikiEntries() throws Exception {
        AppHost.pressStart();
        AppHost.startRequestedService();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Each conversation has its own notification id: the offset plus its index, e.g. NIGMA
        // gives MESSAGE_NOTIFICATION_ID_OFFSET + 0.
        int nigmaId = AdventureService.MESSAGE_NOTIFICATION_ID_OFFSET + NIGMA;
        AppHost.await(() -> notifications.getNotification(nigmaId) != null);

        MessageActivity activity = openConversation(NIGMA);
        // Opening the conversation removes its notification.
        assertNull(notifications.getNotification(nigmaId));
        pressAnswer(activity, "Yes!");
        writeAnswer(activity, "Waka", true);
        // This answer makes conversation 1, "Codex D.", write. It is notified because it is not on
        // screen, while NIGMA, which is on screen, stays without a notification.
        pressAnswer(activity, "I don't remember...");
        AppHost.await(() -> notifications.getNotification(AdventureService.MESSAGE_NOTIFICATION_ID_OFFSET + 1) != null);
        Notification codex = notifications.getNotification(AdventureService.MESSAGE_NOTIFICATION_ID_OFFSET + 1);
        assertEquals("Codex D.", codex.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notifications.getNotification(nigmaId));

        // The number 802 adds two wiki entries, which share one notification whose text counts
        // them. Opening either entry, here index 1, clears that notification.
        writeAnswer(activity, "802", true);
        AppHost.await(() -> notifications.getNotification(AdventureService.WIKI_NOTIFICATION_ID) != null);
        assertEquals("2 new wiki entries", notifications.getNotification(AdventureService.WIKI_NOTIFICATION_ID)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Robolectric.buildActivity(WikiEntryActivity.class, app().getAdventure().getWiki().startingIntentFor(app(), 1)).setup();
        assertNull(notifications.getNotification(AdventureService.WIKI_NOTIFICATION_ID));
    }

    @Test
    public void countdownShowsInToolbarAndNotificationRedAfterAMalus() {
        ServiceController<AdventureService> service = AppHost.play(new TestGenerator());
        RunningAdventureActivity activity = Robolectric.buildActivity(RunningAdventureActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Waits until a malus has been applied and the timer title starts with "5".
        AppHost.await(() -> app().getAdventure().getLastMalusTime().toSeconds() > 0
                && toolbar.getMenu().findItem(R.id.action_timer).getTitle().toString().startsWith("5"));

        MenuItem timer = toolbar.getMenu().findItem(R.id.action_timer);
        SpannableString title = (SpannableString) timer.getTitle();
        // The pattern accepts 54:ss or 55:ss, so a minute boundary passing between the wait and
        // this check does not fail it.
        assertTrue(title.toString().matches("5[45]:\\d\\d"));
        // After a malus the time is coloured red by a span, the clock icon switches to its red
        // drawable, and the foreground notification repeats the same text after "Time remaining:
        // ".
        assertEquals(activity.getColor(R.color.colorRed),
                title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        MenuItem clock = toolbar.getMenu().findItem(R.id.action_clock_icon);
        assertEquals(R.drawable.ic_alarm_red_24dp, shadowOf(clock.getIcon()).getCreatedFromResId());
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Time remaining: " + title, ongoing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void endOfTheCountdownWakesTheTimeoutAndTheFinishScreenShowsTheLoss() throws Exception {
        AppHost.pressStart();
        AppHost.startRequestedService();
        RunningAdventureActivity activity = Robolectric.buildActivity(RunningAdventureActivity.class).setup().get();
        playBarcaUntilTheLastCode();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Waits until less than a minute is left, shown as "0:".
        AppHost.await(() -> toolbar.getMenu().findItem(R.id.action_timer).getTitle().toString().startsWith("0:"));

        // The loop restarts the countdown from the adventure's own time whenever it refreshes the
        // screen, so the clock moves on until one countdown runs out; only the app wakes the loop.
        AppHost.await(() -> {
            // Each try moves the main looper's clock on by 61 seconds, more than the minute left,
            // and stops once the adventure reports itself stopped, within 15 000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            return app().getAdventure().isStopped();
        }, false, 15_000);

        // Builds the finish screen from the intent the loop started. A loss shows the loose string
        // in red with a description starting "Mhh it looks like".
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, nextStarted(FinishActivity.class)).setup().get();
        TextView big = finish.findViewById(R.id.tv_big_win);
        assertEquals(finish.getString(R.string.loose), big.getText().toString());
        assertEquals(finish.getColor(R.color.colorRed), big.getCurrentTextColor());
        assertTrue(text(finish.getWindow().getDecorView(), R.id.tv_description).startsWith("Mhh it looks like"));
    }

    @Test
    public void finishScreenShowsTheVictoryItsListsAndSharesTheScore() throws Exception {
        AppHost.pressStart();
        AppHost.startRequestedService();
        playBarcaUntilTheLastCode();
        // The code 721 followed by "With pleasure!" ends the adventure as a win.
        write(NIGMA, "721", "The code worked!");
        press(NIGMA, "With pleasure!");
        AppHost.await(() -> app().getAdventure().isStopped());
        // Kept in a local so its score can be compared with the share text later.
        Adventure adventure = app().getAdventure();

        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class, nextStarted(FinishActivity.class)).setup().get();
        View screen = finish.getWindow().getDecorView();
        assertEquals(finish.getString(R.string.win), text(screen, R.id.tv_big_win));
        assertTrue(text(screen, R.id.tv_description).startsWith("Thank you for playing"));
        RecyclerView conversations = finish.findViewById(R.id.rv_conversation_list);
        RecyclerView wiki = finish.findViewById(R.id.rv_wiki_list);
        // Idles the main looper so the two lists run their posted layout before their rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, conversations.getChildCount());
        assertEquals(2, wiki.getChildCount());

        // A conversation row opens MessageActivity on its index. The second wiki row opens the
        // entry titled "Room 802".
        conversations.getChildAt(0).performClick();
        assertEquals(NIGMA, nextStarted(MessageActivity.class).getIntExtra(MessageActivity.EXTRA_INDEX, -1));
        wiki.getChildAt(1).performClick();
        assertEquals("Room 802", nextStarted(WikiEntryActivity.class).getStringExtra(WikiEntryActivity.EXTRA_TITLE));
        // Sharing starts a chooser that wraps an intent whose text is share_text formatted with
        // the final score.
        finish.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(String.format(finish.getString(R.string.share_text), adventure.getEndInfos().getScore()),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Resumed on the stopped adventure, the description screen opens the finish screen alone.
        shadowOf(app()).clearNextStartedActivities();
        Robolectric.buildActivity(AdventureDescriptionActivity.class).setup();
        // The second read returns null, proving that exactly one activity was started.
        assertEquals(FinishActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void menuStopsAfterConfirmationAndItsTimerWakesTheService() throws Exception {
        AppHost.pressStart();
        ServiceController<AdventureService> service = AppHost.startRequestedService();
        RunningAdventureActivity activity = Robolectric.buildActivity(RunningAdventureActivity.class).setup().get();
        // Waits until NIGMA offers its two buttons.
        AppHost.await(() -> conversation(NIGMA).getNumberOfButtons() == 2);
        Thread.sleep(2000);
        Conversation nigma = conversation(NIGMA);
        // Answers with the first button straight on the model, then taps the timer menu item. The
        // next line, "The code is in two parts.", is expected within 5 000 ms.
        nigma.triggerButton(nigma.getButton(0));
        shadowOf(activity).clickMenuItem(R.id.action_timer);
        AppHost.await(() -> lastCharacterText(NIGMA).equals("The code is in two parts."), false, 5000);

        shadowOf(activity).clickMenuItem(R.id.action_stop_adventure);
        // The negative button dismisses the dialog and the adventure stays loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(app().getAdventure());
        shadowOf(activity).clickMenuItem(R.id.action_stop_adventure);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming makes the service stop itself with start id 1, within 15 000 ms.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> shadowOf(service.get()).getStopSelfId() == 1, false, 15_000);

        // After the stop the adventure is cleared and no notification remains. The description
        // screen is started with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it
        // when it is already in the task.
        assertNull(app().getAdventure());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Intent description = nextStarted(AdventureDescriptionActivity.class);
        assertTrue((description.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void popupShowsItsBannerAndTheLocationReachesTheAdventure() {
        // Takes radians. Its first argument matches the longitude 6.5668 that location() always
        // sets, and its second is the target latitude 46.5191.
        GeoPoint target = new GeoPoint(Math.toRadians(6.5668), Math.toRadians(46.5191));
        // Permission and an enabled GPS provider are set before the game starts, so the location
        // component can read the last known fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first fix, at 46.5291, is 0.01° of latitude north of the target, about 1.1 km. The
        // second, at 46.5196, is 0.0005° away, about 56 m; only the second is expected to trigger.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(46.5291));
        AppHost.play(new HostAdventure.Script() {
            @Override
            protected void generate() {
                addConversation(0, "Guide");
                // The start module triggers components 1 and 2: a popup, and a location check that
                // leads on to message 3.
                addComponent(new StartModule(0, getAdventure(), intArr(1, 2)));
                popup(1, -1, "Look up!");
                location(2, 3, target, 100, true);
                messageSender(3, -1, 0, "You are there");
            }
        });
        // The popup appears as a toast and adds nothing to conversation 0, which stays empty until
        // the location is reached.
        AppHost.await(() -> ShadowToast.showedToast("Look up!"));
        assertTrue(conversation(0).getMessages().isEmpty());

        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(46.5196));
        AppHost.await(() -> lastCharacterText(0).equals("You are there"));
    }

    /**
     * Longitude and accuracy are fixed, so from one call to the next only the latitude, and with
     * it the distance to the target, changes.
     */
    private static Location location(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(6.5668);
        location.setAccuracy(5);
        return location;
    }

    @Test
    public void wikiEntryShowsItsTextAndImageInFullScreen() throws Exception {
        AppHost.pressStart();
        AppHost.startRequestedService();
        RunningAdventureActivity running = Robolectric.buildActivity(RunningAdventureActivity.class,
                new Intent(app(), RunningAdventureActivity.class).putExtra(RunningAdventureActivity.EXTRA_TAB_INDEX, 1)).setup().get();
        RecyclerView wiki = list(running, WikiListFragment.class);
        // With the wiki tab open, the entry "Nestle" is the second of two rows, and a click on it
        // opens its entry screen.
        AppHost.await(() -> wiki.getChildCount() == 2);
        wiki.getChildAt(1).performClick();

        WikiEntryActivity entry = Robolectric.buildActivity(WikiEntryActivity.class, nextStarted(WikiEntryActivity.class)).setup().get();
        assertEquals("Nestle", title(entry));
        assertTrue(text(entry.getWindow().getDecorView(), R.id.tv_wiki_detail_text).startsWith("Nestle is a famous company"));
        ImageView image = entry.findViewById(R.id.iv_wiki_detail_image);
        assertNotNull(image.getDrawable());
        // Tapping the entry's image opens the full screen on oaso.png. That screen shows the entry
        // title in its toolbar and loads the image later, hence the wait.
        image.performClick();

        Intent fullScreen = nextStarted(FullScreenActivity.class);
        assertEquals(new File(AppHost.adventureFolder(), "oaso.png").getAbsolutePath(), fullScreen.getStringExtra(FullScreenActivity.EXTRA_PATH));
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, fullScreen).setup().get();
        assertEquals("Nestle", title(screen));
        ImageView full = screen.findViewById(R.id.iv_full_screen);
        AppHost.await(() -> full.getDrawable() != null);
    }

    /**
     * Each screen checked here has its toolbar under the id toolbar.
     */
    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }
}
