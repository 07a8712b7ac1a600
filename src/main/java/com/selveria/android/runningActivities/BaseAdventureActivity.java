package com.selveria.android.runningActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import com.selveria.adventure.Adventure;
import com.selveria.android.CodexDApplication;
import com.selveria.android.R;

/**
 * A superclass for all the activities used while an adventure is running.
 * Used to provide a simple toolbar, where the timer of the adventure is displayed. When clicked, it updates every element of the current adventure.
 */
public abstract class BaseAdventureActivity extends AppCompatActivity implements CodexDApplication.Updatable {
    private CodexDApplication mApp;

    /**
     * To place Activity to arguments to be called by static methods.
     * @return The current CodexDApplication.
     */
    public CodexDApplication getCodexDApplication(){
        return this.mApp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast only works when the application class is CodexDApplication. Otherwise it throws
        // ClassCastException before anything else is set up.
        this.mApp = (CodexDApplication) getApplicationContext();
        // Registered here and unregistered in onDestroy, so the application can push updates to
        // every live adventure screen, not just the one in front.
        this.mApp.registerUpdater(this);
    }

    /**
     * Gives the toolbar of the layout, looked up once and then cached.
     */
    protected Toolbar getToolbar() {
        if (this.mToolbar != null) {
            return this.mToolbar;
        }
        this.mToolbar = findViewById(R.id.toolbar);
        return this.mToolbar;
    }

    /**
     * Update the timer display, on the right side of the toolbar title.
     * @param time The message.
     * @param alert If true, presents it as an alert message (red foreground, alarm icon).
     */
    public void updateTimer(String time, boolean alert) {
        // The menu items exist only after onCreateOptionsMenu has run. Calls made before that are
        // ignored rather than failing.
        if (this.mClockDisplay != null) {
            SpannableString timeText = new SpannableString(time);
            int color;
            if (alert) {
                color = this.getResources().getColor(R.color.colorRed);
            }
            else {
                color = this.getResources().getColor(R.color.colorTextOnPrimary);
            }
            // The span runs from 0 to the text length, so the whole timer string takes the colour.
            timeText.setSpan(new ForegroundColorSpan(color), 0, timeText.length(), 0);
            this.mClockDisplay.setTitle(timeText);
        }
        if (this.mClockImage != null) {
            int icon;
            if (alert) {
                icon = R.drawable.ic_alarm_red_24dp;
            }
            else {
                icon = R.drawable.ic_alarm_24dp;
            }
            this.mClockImage.setIcon(icon);
        }
    }

    /**
     * Hides the timer display: transparent icon and empty title.
     */
    public void disableTimer() {
        if (this.mClockImage != null) {
            this.mClockImage.setIcon(android.R.color.transparent);
        }
        if (this.mClockDisplay != null) {
            this.mClockDisplay.setTitle("");
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_running, menu);

        // The items are kept so updateTimer and disableTimer can change them later. The timer
        // stays hidden until the first updateTimer call.
        this.mClockDisplay = menu.findItem(R.id.action_timer);
        this.mClockImage = menu.findItem(R.id.action_clock_icon);
        this.disableTimer();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_timer:
                // Tapping the timer forces an immediate update of the running adventure.
                CodexDApplication.getInstance(BaseAdventureActivity.this).update();
                return true;
            case R.id.action_stop_adventure:
                requestStopAdventure();
                return true;
            // The Up arrow just closes this screen instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mApp.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Done before super.onPause, so the application stops treating this activity as current as
        // soon as it leaves the foreground.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        this.mApp.unregisterUpdater(this);
        super.onDestroy();
    }

    /**
     * Checks if the activity using this constructor is the one currently running before clearing the
     * reference to it.
     */
    private void clearReferences(){
        Activity currActivity = mApp.getCurrentActivity();
        // The reference is cleared only if it still points to this activity. If another screen has
        // already recorded itself, that reference is kept.
        if (this.equals(currActivity)){
            mApp.setCurrentActivity(null);
        }
    }

    /**
     * Asks the player if they want to stop the current adventure, before doing so if adequate.
     */
    protected void requestStopAdventure() {
        // Both buttons share this listener. Only the positive answer stops the adventure; the
        // negative one just dismisses the dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                getCodexDApplication().stopAdventure();
            }
        };

        new AlertDialog.Builder(this).setMessage(R.string.exit_adventure_dialog)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .setTitle(R.string.exit_adventure_title)
                .show();
    }

    /**
     * This does nothing by default; subclasses override it to refresh their own views.
     */
    @Override
    public void update(Adventure adventure) {}

    /**
     * -1 means no conversation is shown. MessageActivity returns the id of its conversation
     * instead.
     */
    public int getConversationId() {
        return -1;
    }

    private MenuItem        mClockDisplay;
    private MenuItem        mClockImage;
    private Toolbar         mToolbar;
}
