package com.selveria.android.runningActivities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selveria.android.R;

import java.io.File;

/**
 * Activity to show the picture of a wiki entry in full screen.
 */
public class FullScreenActivity extends BaseAdventureActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The title is null when the extra is missing, which leaves the toolbar without a title.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        getToolbar().setTitle(title);

        ImageView image = findViewById(R.id.iv_full_screen);

        String imagePath = getIntent().getStringExtra(EXTRA_PATH);

        // EXTRA_PATH must be present. new File(null) throws NullPointerException.
        Glide.with(this).load(
                Uri.fromFile(new File(imagePath))
        ).into(image);
    }

    /**
     * The extra flag used when starting the activity.
     */
    public static final String EXTRA_PATH = "com.codex-d.android.full_screen_activity_extra_path";
    public static final String EXTRA_TITLE = "com.selveria.android.full_screen_activity_extra_title";

    /**
     * Gives a listener that starts this activity to show the given picture in full screen.
     * @param path  The path of the image to display.
     * @param title The title of the image.
     * @return      The created click listener.
     */
    public static View.OnClickListener starterListener(String path, String title) {
        // The context comes from the clicked view, so the listener works from whichever activity
        // hosts the image.
        return view -> {
            Context context = view.getContext();
            Intent intent = new Intent(context, FullScreenActivity.class);
            intent.putExtra(EXTRA_PATH, path);
            intent.putExtra(EXTRA_TITLE, title);
            context.startActivity(intent);
        };
    }
}
