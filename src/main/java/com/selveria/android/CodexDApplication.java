/*
 * Holds the running adventure, the AdventureService that drives it, the current activity and the
 * Updatable listeners. The service's loop calls updateUI, which passes the adventure to every
 * registered listener. update and setCurrentActivity wake the service for an immediate pass.
 * stopAdventure tears all of this down and opens the adventure description screen.
 */
package com.selveria.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.selveria.adventure.Adventure;
import com.selveria.android.runningActivities.BaseAdventureActivity;

import java.util.LinkedList;
import java.util.List;

public class CodexDApplication extends Application {

	public interface Updatable {
		void update(Adventure adventure);
	}

	private Adventure adventure;
	private AdventureService service;
	private List<Updatable> toUpdate = new LinkedList<>();

    public static CodexDApplication getInstance(Activity activity) {
	    return ((CodexDApplication) activity.getApplication());
    }

	public Adventure getAdventure() {
		return adventure;
	}

	/**
	 * The adventure must be non-null, since update is called on it right away.
	 */
	public void setAdventure(Adventure adventure) {
		this.adventure = adventure;
		adventure.update();
	}

	public void stopAdventure() {
		// The adventure is cleared before the service is woken, so the woken loop sees null and
		// exits. A registered service is required here.
		adventure = null;
		toUpdate.clear();
		service.requestUpdateNow();
		service.endService();
		service = null;
		currentActivity = null;
		Intent intent = new Intent(this, AdventureDescriptionActivity.class);
		// A new task flag is needed when starting an activity from the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void registerUpdater(Updatable updatable) {
		toUpdate.add(updatable);
	}

	public void unregisterUpdater(Updatable updatable) {
		toUpdate.remove(updatable);
	}

	public void registerService(AdventureService service) {
		this.service = service;
	}

	public AdventureService getService() {
		return service;
	}

	public void update() {
		// Does nothing until the service has registered itself.
		if (service != null) service.requestUpdateNow();
	}

	public void updateUI() {
		for (Updatable updatable : toUpdate) {
			updatable.update(adventure);
		}
	}

	// Current activity

	private BaseAdventureActivity currentActivity;

	public void setCurrentActivity(BaseAdventureActivity activity) {
		currentActivity = activity;
		// Waking the service makes the next sleep length reflect whether an activity is now shown.
		update();
	}

	public BaseAdventureActivity getCurrentActivity() {
		return this.currentActivity;
	}
}
