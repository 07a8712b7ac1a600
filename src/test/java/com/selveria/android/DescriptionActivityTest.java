/*
 * Robolectric tests drive AdventureDescriptionActivity against a local DataServer that serves
 * stubs/data and counts each file it sends in server.served. They cover the shown description and
 * its fetched image, the fab download into the adventure's data folder, a download that fails on a
 * missing file, and the start button. Pressing start fetches the files, creates the
 * AndroidAdventure, asks for the service and opens the running screen. A new server starts before
 * each test, and after it any service loop is ended before the server stops.
 */
package com.selveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selveria.android.androidAdventure.AndroidAdventure;
import com.selveria.android.runningActivities.RunningAdventureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.DataServer;

/** The description screen, the download of the adventure's files, the start. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {
    /**
     * This field is not final because one test replaces the server with one that serves another
     * folder.
     */
    private DataServer server;

    @Before
    public void startDataServer() throws Exception {
        server = new DataServer(DataServer.PORT, Paths.get("stubs/data")).start();
    }

    /**
     * The service loop is ended first, so a running adventure does not outlive the test.
     */
    @After
    public void endLoop() {
        AppHost.endLoop();
        server.stop();
    }

    private static String text(AdventureDescriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float rating(AdventureDescriptionActivity activity, int id) {
        return ((RatingBar) activity.findViewById(id)).getRating();
    }

    /** Waits, running the main thread's tasks, until the download that the button began has ended. */
    private static void awaitTheEndOfTheDownload(AdventureDescriptionActivity activity) {
        // The bar must be visible right after the click. Waiting for GONE then proves the download
        // ran and ended, rather than never starting. false is passed because no adventure loop is
        // running to wake.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_progress_bar).getVisibility());
        AppHost.await(() -> activity.findViewById(R.id.download_progress_bar).getVisibility() == View.GONE, false, 15_000);
    }

    @Test
    public void showsTheAdventureWithItsFetchedPresentationImage() throws Exception {
        AdventureDescriptionActivity activity = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        ImageView view = activity.findViewById(R.id.description_image);
        // The image is fetched in the background, so the test waits for a drawable before reading
        // the screen.
        AppHost.await(() -> view.getDrawable() != null, false, 15_000);

        assertEquals("The mysterious suitcase", text(activity, R.id.description_title_tv));
        assertTrue(text(activity, R.id.description_tv).startsWith("Welcome to this Codex D. Mini-scenario!"));
        assertEquals(Arrays.asList(3.0f, 2.5f, 5.0f), Arrays.asList(rating(activity, R.id.difficulty_rating),
                rating(activity, R.id.tourism_rating), rating(activity, R.id.fun_rating)));
        assertEquals(Arrays.asList("100%", "20'", "Nestle Headquarters "), Arrays.asList(text(activity, R.id.success_rate_rating),
                text(activity, R.id.time_rating), text(activity, R.id.starting_point_rating)));

        // The map holds one request per file name, so the image was fetched exactly once and kept
        // in the summary folder.
        assertEquals(Collections.singletonMap("nestle_pres.jpg", 1), server.served);
        assertTrue(new File(activity.getExternalFilesDir("summary"), "nestle_pres.jpg").isFile());
        assertEquals(320, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void downloadFetchesEachMissingFileOnceIntoTheDataFolderThenShowsDone() throws Exception {
        // The two files already in place must not be requested again, so they are left out of the
        // expected counts.
        AppHost.placeFiles("seven.png", "dot.png");
        AdventureDescriptionActivity activity = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_file_download_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());

        fab.performClick();
        awaitTheEndOfTheDownload(activity);

        // The presentation image is fetched for the summary folder too.
        Map<String, Integer> expected = new HashMap<>(Collections.singletonMap("nestle_pres.jpg", 1));
        for (String file : AppHost.adventureFiles()) {
            assertTrue(file, new File(AppHost.adventureFolder(), file).isFile());
            if (!file.equals("seven.png") && !file.equals("dot.png")) {
                // Each other adventure file adds 1. If the presentation image were also an
                // adventure file, its count would become 2, matching its extra fetch for the
                // summary folder.
                expected.merge(file, 1, Integer::sum);
            }
        }
        assertEquals(expected, server.served);
        assertEquals(R.drawable.ic_done_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFileThatTheServerLacksEndsTheDownloadWithTheDownloadIconAndNoFile() throws Exception {
        // The temporary folder holds every adventure file except suit.jpg, so the server answers
        // that request with a failure.
        Path folder = Files.createTempDirectory("data");
        for (String file : AppHost.adventureFiles()) {
            if (!file.equals("suit.jpg")) {
                Files.copy(Paths.get("stubs/data", file), folder.resolve(file));
            }
        }
        // The first server is stopped before the new one binds the same port.
        server.stop();
        server = new DataServer(DataServer.PORT, folder).start();
        AdventureDescriptionActivity activity = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        FloatingActionButton fab = activity.findViewById(R.id.fab);

        fab.performClick();
        awaitTheEndOfTheDownload(activity);

        // After the failure the fab keeps the download icon. suit.jpg is absent, while files
        // fetched earlier, such as seven.png, stay on disk.
        assertEquals(R.drawable.ic_file_download_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
        assertFalse(new File(AppHost.adventureFolder(), "suit.jpg").exists());
        assertTrue(new File(AppHost.adventureFolder(), "seven.png").isFile());
    }

    @Test
    public void startOnAnEmptyFolderFetchesTheFilesThenCreatesTheAdventureStartsTheServiceAndOpensTheRunningScreen() throws Exception {
        AdventureDescriptionActivity description = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        description.findViewById(R.id.start_adventure_button).performClick();
        // Right after the click there is no adventure yet, because it is created only once the
        // download has finished.
        assertNull(AppHost.app().getAdventure());
        AppHost.await(() -> AppHost.app().getAdventure() != null, false, 15_000);

        for (String file : AppHost.adventureFiles()) {
            assertTrue(file, new File(AppHost.adventureFolder(), file).isFile());
        }
        assertTrue(AppHost.app().getAdventure() instanceof AndroidAdventure);
        Intent running = shadowOf(description).getNextStartedActivity();
        assertEquals(RunningAdventureActivity.class.getName(), running.getComponent().getClassName());
        // The app only asked Android for the service, so the test starts it from that recorded
        // intent and then checks its foreground notification.
        ServiceController<AdventureService> service = AppHost.startRequestedService();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(AdventureService.ON_GOING_NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(ongoing);

        RunningAdventureActivity activity = Robolectric.buildActivity(RunningAdventureActivity.class, running).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list_conversation);
        // The default await also wakes the app's loop until the conversation list shows its single
        // row.
        AppHost.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("E. Nigma", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_conversation_sumup)).getText().toString()
                .startsWith("Hello, I am contacting you in the name of the Bureau"));
    }
}
