/*
 * Shows an adventure's description screen and ensures the adventure's files are present before
 * starting it. onCreate fills in the views and registers a receiver for finished system downloads.
 * The download button and the start button both begin a sequential queue in which each file is
 * skipped if it already exists under the app's external files folder, or else fetched before
 * moving to the next. When the queue empties, endDownload refreshes the FAB icon and, if the start
 * button triggered the download, shows the optional disclaimer before starting the adventure
 * service and the running screen. onResume forwards to the running or finish screen whenever the
 * application already holds an adventure.
 */
package com.selveria.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.AdventureDescription;
import com.selveria.adventure.Generator;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.android.androidAdventure.AndroidAdventure;
import com.selveria.android.androidAdventure.BarcaGenerator;
import com.selveria.android.generalUtils.ImageUtils;
import com.selveria.android.generalUtils.NetworkUtils;
import com.selveria.android.generalUtils.PermissionUtils;
import com.selveria.android.runningActivities.FinishActivity;
import com.selveria.android.runningActivities.RunningAdventureActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

public class AdventureDescriptionActivity extends AppCompatActivity {

    private FloatingActionButton mFab;

    private final Generator generator = new BarcaGenerator();
    /**
     * Set when the start button finds missing files, so that endDownload starts the adventure once
     * the queue drains.
     */
    private boolean shouldAdventureStart = false;
    private DownloadManager mgr = null;
    private long lastDownload = -1L;
    private ProgressBar mProgressBar;
    private AdventureDescription adventureDescription;
    /**
     * Remaining files of the current download pass. It is null until the first startDownload call.
     */
    private Queue<String> filesToDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adventure_description);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFab = findViewById(R.id.fab);

        // The FAB starts the download queue without starting the adventure afterward.
        mFab.setOnClickListener(this::startDownload);
        mProgressBar = findViewById(R.id.download_progress_bar);

        findViewById(R.id.start_adventure_button).setOnClickListener(v -> {
            if (everythingDownloaded()) {
                requestStartAdventure();
            } else {
                shouldAdventureStart = true;
                startDownload(v);
            }
        });
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        // Hides the FAB while the app bar is partly scrolled and shows it again only when the bar
        // is fully expanded. A collapsed bar leaves the FAB hidden from the preceding IDLE
        // transition.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                if (state == State.IDLE && mFab.isOrWillBeShown()) {
                    mFab.hide();
                } else if (state == State.EXPANDED) {
                    mFab.show();
                }
            }
        });

        mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        adventureDescription = getAdventureDescription();
        // Fetches the presentation image into the summary folder, then decodes it scaled to the
        // image view's maximum size.
        NetworkUtils.saveFileAndUse(this, adventureDescription.getPresentationImagePath(), "summary", file -> {
            ImageView view = findViewById(R.id.description_image);
            Bitmap b = ImageUtils.decodeFile(file.getAbsolutePath(), view.getMaxWidth(), view.getMaxHeight());
            view.setImageBitmap(b);
        });
        setTitle("");
        ((TextView) findViewById(R.id.description_title_tv)).setText(adventureDescription.getName());
        ((TextView) findViewById(R.id.description_tv)).setText(adventureDescription.getDescription());

        ((RatingBar) findViewById(R.id.difficulty_rating)).setRating(adventureDescription.getRating(AdventureDescription.Rating.DIFFICULTY) / 2.0f);
        ((RatingBar) findViewById(R.id.tourism_rating)).setRating(adventureDescription.getRating(AdventureDescription.Rating.TOURISM) / 2.0f);
        ((RatingBar) findViewById(R.id.fun_rating)).setRating(adventureDescription.getRating(AdventureDescription.Rating.FUN) / 2.0f);
        ((TextView) findViewById(R.id.success_rate_rating)).setText(String.format(Locale.getDefault(), "%d%%", adventureDescription.getSuccessRate()));
        ((TextView) findViewById(R.id.time_rating)).setText(String.format(Locale.getDefault(), "%d'", adventureDescription.getEstimatedTimeMinutes()));
        ((TextView) findViewById(R.id.starting_point_rating)).setText(String.format("%s %s", adventureDescription.getStartingPointDescription(), ""));

        // Called only for its side effect of setting the FAB icon to download or done.
        everythingDownloaded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When an adventure already exists, the finish screen is started in a fresh task if the
        // adventure is stopped, else the running screen is opened.
        Adventure adventure = CodexDApplication.getInstance(this).getAdventure();
        // Because startAdventure stores the adventure in the application, returning to this screen
        // after a start forwards straight to the running screen.
        if (adventure != null) {
            if (adventure.isStopped()) {
                Intent intent = new Intent(this, FinishActivity.class);
                // Starting the finish screen in a new, cleared task removes this screen from the
                // back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, RunningAdventureActivity.class));
            }
        }
    }

    private String distanceString(GeoPoint point) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, 4,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                List<String> providers = locationManager.getProviders(true);
                Location bestLocation = null;

                // keep the most accurate last known location among the enabled providers
                for (String provider : providers) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                        bestLocation = location;
                    }
                }


                if (bestLocation != null) {
                    double res = point.distanceTo(new GeoPoint(bestLocation));
                    if (res>2000.0) {
                        return String.format(Locale.getDefault(), "(%.1fkm)", res/1000);
                    } else {
                        return String.format(Locale.getDefault(), "(%dm)", (int) res);
                    }
                } else {
                    Log.e("Location", "current location null");
                }
            } else {
                Log.e("Location", "location Manager null");
            }
        } else {
            Log.e("Location", "no permission");
        }
        return "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(onComplete);
    }

    /**
     * Each call rebuilds the queue from the full file list; files already present are skipped
     * later in downloadNextFile, not here.
     */
    public void startDownload(View v) {
        filesToDownload = new ArrayDeque<String>(Arrays.asList(adventureDescription.getFilesToDownload()));

        mFab.setImageResource(android.R.color.transparent);
        mProgressBar.setVisibility(View.VISIBLE);
        downloadNextFile();
    }

    /**
     * Runs when the queue is empty, both after real downloads and when every file already existed.
     */
    public void endDownload() {
        mProgressBar.setVisibility(View.GONE);
        everythingDownloaded();
        if (shouldAdventureStart) {
            requestStartAdventure();
        }
    }

    /**
     * A file counts as downloaded if it exists under the adventure's data folder inside the app's
     * external files directory.
     */
    private boolean isFileDownloaded(String file) {
        return new File(this.getExternalFilesDir(adventureDescription.getDataFolder()), file).exists();
    }

    /**
     * Each step takes one file from the queue; an existing file is skipped by recursing at once,
     * and a missing file is fetched with a callback that continues the queue. An empty or
     * never-built queue ends the pass.
     */
    private void downloadNextFile() {
        if (filesToDownload == null || filesToDownload.isEmpty()) {
            endDownload();
            return;
        }
        String file = filesToDownload.poll();
        if (isFileDownloaded(file)) {
            downloadNextFile();
            return;
        }
        NetworkUtils.saveFileAndUse(this, file, adventureDescription.getDataFolder(), f -> downloadNextFile());
    }

    /**
     * The flag is cleared first so that a later download pass started from the FAB does not start
     * the adventure again.
     */
    private void requestStartAdventure() {
        shouldAdventureStart = false;
        String disclaimerMessage = adventureDescription.getDisclaimerMessage();
        if (disclaimerMessage != null) {
            // When a disclaimer exists, the adventure starts only after the user presses OK.
            new AlertDialog.Builder(this)
                    .setMessage(disclaimerMessage)
                    .setPositiveButton("OK", (d, id) -> startAdventure()
                    ).setTitle(R.string.beta).show();
        } else {
            startAdventure();
        }
    }

    /**
     * The new adventure is stored in the application before the service and the running screen
     * start, which is the same place onResume reads it from.
     */
    private void startAdventure() {
        CodexDApplication instance = CodexDApplication.getInstance(this);
        instance.setAdventure(new AndroidAdventure(instance, adventureDescription, generator));
        Intent serviceIntent = new Intent(this, AdventureService.class);

        // From API 26 onward the service is started with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
        startActivity(new Intent(this, RunningAdventureActivity.class));
    }

    /**
     * Returns false at the first missing file and shows the download icon; the done icon is shown
     * only when every listed file exists.
     */
    private boolean everythingDownloaded() {
        String[] files = adventureDescription.getFilesToDownload();
        for (String f : files) {
            if (!isFileDownloaded(f)) {
                mFab.setImageDrawable(getDrawable(R.drawable.ic_file_download_24dp));
                return false;
            }
        }
        mFab.setImageDrawable(getDrawable(R.drawable.ic_done_24dp));
        return true;
    }


    private AdventureDescription getAdventureDescription() {
        if (isFrench()) {
            return generator.description();
        } else {
            return generator.description();
        }
    }


    /**
     * Any completed system download advances the queue by one step.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            downloadNextFile();
        }
    };

    private boolean isFrench() {
        Locale locale = Locale.getDefault();
        return locale.getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage());
    }

    /**
     * Turns raw app bar offsets into three states and calls onStateChanged only when the state
     * changes. The initial IDLE state means the first fully expanded offset reports EXPANDED.
     */
    public abstract static class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

        public enum State {
            EXPANDED,
            COLLAPSED,
            IDLE
        }

        private State mCurrentState = State.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            // Offset 0 means fully expanded. An absolute offset at or past the total scroll range
            // means collapsed, so with a 300px range, -300 is COLLAPSED and -150 is IDLE.
            if (i == 0) {
                if (mCurrentState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                mCurrentState = State.EXPANDED;
            } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                if (mCurrentState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                mCurrentState = State.COLLAPSED;
            } else {
                if (mCurrentState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                mCurrentState = State.IDLE;
            }
        }

        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
    }

}
