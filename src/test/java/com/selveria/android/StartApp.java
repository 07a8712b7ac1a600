/*
 * Runs the app's launcher activity inside one Robolectric test and reports what it shows.
 * DataServer serves stubs/data on its fixed port while the activity, chosen from the package's
 * launch intent, fetches its description_image. Once the image has a drawable, the visible view
 * tree is printed to standard output and drawn offscreen into a PNG.
 */
package com.selveria.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import stubs.DataServer;

/**
 * The start: launches the manifest's launcher activity under Robolectric against the data server
 * stand-in, waits for the presentation image that it fetches, prints what the screen shows and
 * saves a screenshot to target/description-screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server has to be running before the activity is built, since the image is fetched
        // while the activity starts. The finally block stops it even when the 15 000 ms wait
        // fails.
        DataServer server = new DataServer(DataServer.PORT, Paths.get("stubs/data")).start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The activity class comes from the launch intent by name, so whatever the manifest
            // marks as launcher is run.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            ImageView image = activity.findViewById(R.id.description_image);
            AppHost.await(() -> image.getDrawable() != null, false, 15_000);

            View root = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            print(root);

            // Measure and layout fix the tree at exactly 1080×1920, the size of the bitmap; draw
            // alone would use whatever bounds the views already had.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/description-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Skips invisible or gone views together with their subtrees. Rating bars print as
     * rating/stars, text views only when their text is non-empty, each prefixed by its resource
     * entry name when it has an id; groups are then walked in child order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        if (view instanceof RatingBar) {
            RatingBar bar = (RatingBar) view;
            System.out.println(id + bar.getRating() + "/" + bar.getNumStars() + " stars");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
