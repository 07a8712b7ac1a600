package com.selveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import stubs.DataServer;

/** A1, A2, A3: the description screen, the download of the adventure's files, the start. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionActivityTest {
    private static DataServer server;

    @BeforeClass
    public static void startDataServer() throws Exception {
        server = new DataServer(DataServer.PORT, Paths.get("stubs/data")).start();
    }

    @AfterClass
    public static void stopDataServer() {
        server.stop();
    }

    @After
    public void endLoop() {
        AppHost.endLoop();
    }

    private static String text(AdventureDescriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float rating(AdventureDescriptionActivity activity, int id) {
        return ((RatingBar) activity.findViewById(id)).getRating();
    }

    @Test
    public void showsTheAdventureWithItsFetchedPresentationImage() throws Exception {
        AdventureDescriptionActivity activity = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        Set<String> fetched = new DownloadHost().deliverAll(activity);

        assertEquals("The mysterious suitcase", text(activity, R.id.description_title_tv));
        assertTrue(text(activity, R.id.description_tv).startsWith("Welcome to this Codex D. Mini-scenario!"));
        assertEquals(Arrays.asList(3.0f, 2.5f, 5.0f), Arrays.asList(rating(activity, R.id.difficulty_rating),
                rating(activity, R.id.tourism_rating), rating(activity, R.id.fun_rating)));
        assertEquals(Arrays.asList("100%", "20'", "Nestle Headquarters "), Arrays.asList(text(activity, R.id.success_rate_rating),
                text(activity, R.id.time_rating), text(activity, R.id.starting_point_rating)));

        assertEquals(new LinkedHashSet<>(Arrays.asList("http://localhost:8765/nestle_pres.jpg")), fetched);
        assertTrue(new File(activity.getExternalFilesDir("summary"), "nestle_pres.jpg").isFile());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.description_image)).getDrawable();
        assertEquals(320, image.getBitmap().getWidth());
    }

    @Test
    public void downloadFetchesEachFileIntoTheDataFolderThenShowsDone() throws Exception {
        AdventureDescriptionActivity activity = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        DownloadHost host = new DownloadHost();
        host.deliverAll(activity);
        FloatingActionButton fab = activity.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_file_download_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());

        fab.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_progress_bar).getVisibility());
        Set<String> fetched = host.deliverAll(activity);

        Set<String> expected = new LinkedHashSet<>();
        for (String file : AppHost.adventureFiles()) {
            expected.add("http://localhost:8765/" + file);
            assertTrue(file, new File(AppHost.adventureFolder(), file).isFile());
        }
        assertEquals(expected, new LinkedHashSet<>(fetched));
        assertEquals(View.GONE, activity.findViewById(R.id.download_progress_bar).getVisibility());
        assertEquals(R.drawable.ic_done_24dp, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void filesAlreadyInTheDataFolderAreNotFetchedAgain() throws Exception {
        AppHost.placeFiles("seven.png", "dot.png", "suit.jpg");
        AdventureDescriptionActivity activity = Robolectric.buildActivity(AdventureDescriptionActivity.class).setup().get();
        DownloadHost host = new DownloadHost();
        host.deliverAll(activity);

        activity.findViewById(R.id.fab).performClick();
        Set<String> fetched = host.deliverAll(activity);

        assertEquals(6, fetched.size());
        assertTrue(fetched.stream().noneMatch(uri -> uri.endsWith("seven.png") || uri.endsWith("dot.png") || uri.endsWith("suit.jpg")));
    }

    @Test
    public void startCreatesTheAdventureStartsTheServiceAndOpensTheRunningScreen() throws Exception {
        AdventureDescriptionActivity description = AppHost.pressStart();

        assertTrue(AppHost.app().getAdventure() instanceof AndroidAdventure);
        Intent running = shadowOf(description).getNextStartedActivity();
        assertEquals(RunningAdventureActivity.class.getName(), running.getComponent().getClassName());
        ServiceController<AdventureService> service = AppHost.startRequestedService();
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(AdventureService.ON_GOING_NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertNotNull(ongoing);

        RunningAdventureActivity activity = Robolectric.buildActivity(RunningAdventureActivity.class, running).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list_conversation);
        AppHost.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("E. Nigma", ((TextView) row.findViewById(R.id.tv_conversation_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_conversation_sumup)).getText().toString()
                .startsWith("Hello, I am contacting you in the name of the Bureau"));
    }
}
