package com.selveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selveria.adventure.Generator;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.message.Message;
import com.selveria.adventure.communication.message.TextMessage;
import com.selveria.android.androidAdventure.AndroidAdventure;
import com.selveria.android.androidAdventure.BarcaGenerator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host around the app, and no more: leaves the adventure's files where a finished
 * download leaves them, starts the service that the app asked Android for, and waits while the
 * service's worker loop runs.
 */
public final class AppHost {

    private AppHost() {
    }

    public static CodexDApplication app() {
        return (CodexDApplication) RuntimeEnvironment.getApplication();
    }

    public static String[] adventureFiles() {
        return new BarcaGenerator().description().getFilesToDownload();
    }

    public static File adventureFolder() {
        return app().getExternalFilesDir(new BarcaGenerator().description().getDataFolder());
    }

    public static void placeFiles(String... names) throws IOException {
        for (String name : names) {
            Files.copy(Paths.get("stubs/data", name), new File(adventureFolder(), name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** With every file present, presses start on the description screen; returns the screen. */
    public static AdventureDescriptionActivity pressStart() throws IOException {
        placeFiles(adventureFiles());
        AdventureDescriptionActivity description = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        description.findViewById(R.id.start_adventure_button).performClick();
        return description;
    }

    /** Starts the service that the app asked for, as Android does. */
    public static ServiceController<AdventureService> startRequestedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(AdventureService.class, intent).create().startCommand(0, 1);
    }

    /** Starts the adventure of the script as the description screen does, and its service. */
    public static ServiceController<AdventureService> play(Generator script) {
        app().setAdventure(new AndroidAdventure(app(), script.description(), script));
        ServiceController<AdventureService> service = Robolectric.buildService(AdventureService.class).create().startCommand(0, 1);
        await(() -> app().getService() != null);
        return service;
    }

    /** Waits, running the main thread's tasks, until the service loop has brought the condition. */
    public static void await(BooleanSupplier condition) {
        await(condition, true, 15_000);
    }

    /**
     * The loop reads the adventure on its own thread, so a condition that meets it mid-update
     * counts as not yet true.
     */
    public static void await(BooleanSupplier condition, boolean wakeTheLoop, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException midUpdate) {
                // tried again below
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the condition did not come about");
            }
            if (wakeTheLoop) {
                app().update();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts that the characters sent in the conversation. */
    public static List<String> characterTexts(Conversation conversation) {
        List<String> texts = new ArrayList<>();
        for (Message message : conversation.getMessages()) {
            if (message instanceof TextMessage && !message.senderIsPlayer()) {
                texts.add(((TextMessage) message).text());
            }
        }
        return texts;
    }

    /** Ends a running service loop, so that it does not outlive its test. */
    public static void endLoop() {
        if (app().getAdventure() != null && app().getService() != null) {
            app().stopAdventure();
        }
    }
}
