/*
 * Runs an adventure on Android by answering the base class's platform queries with device
 * services: the wall clock for time, the location manager for position, and toasts for popups.
 * Ending the adventure stops the application's service and opens FinishActivity in a fresh task.
 * Image recognition is cached per image path in recognitionData. The first request stores a null
 * placeholder and starts a background RecognitionTask, and later requests read the map. When the
 * task finishes, it either replaces the placeholder with the response and calls the application's
 * update, or removes the key so a later request retries.
 */
package com.selveria.android.androidAdventure;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.selveria.adventure.Adventure;
import com.selveria.adventure.AdventureDescription;
import com.selveria.adventure.Generator;
import com.selveria.adventure.communication.Conversation;
import com.selveria.adventure.communication.GeoPoint;
import com.selveria.adventure.component.module.EndModule;
import com.selveria.adventure.variable.type.TimeType;
import com.selveria.android.CodexDApplication;
import com.selveria.android.generalUtils.CloudVisionUtils;
import com.selveria.android.runningActivities.FinishActivity;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Adventure run by the android platform.
 */
public class AndroidAdventure extends Adventure {
    /**
     * Maps an image path to its recognition result. A key mapped to null means a request is under
     * way; a missing key means none was made or the last one failed. Each RecognitionTask shares
     * this map.
     */
    private final Map<String, BatchAnnotateImagesResponse> recognitionData = new HashMap<>();
    private final CodexDApplication application;

    public AndroidAdventure(CodexDApplication application, AdventureDescription description, Generator generator) {
        super(generator, description);
        this.application = application;
    }

    @Override
    public TimeType getAbsoluteTime() {
        // Keeps only the time of day in the default time zone, dropping the date; at 14:05:09 this
        // yields TimeType(14, 5, 9).
        Calendar now = Calendar.getInstance();
        return new TimeType(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    /**
     * The most accurate last known location of the enabled providers, or null when the permission
     * is missing or no provider knows one.
     */
    @Override
    public GeoPoint getLocation() {
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // Only the fine location permission is checked; without it, or with no location service,
        // null is returned before any provider is queried.
        if (locationManager == null || ContextCompat.checkSelfPermission(application,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked. getAccuracy is a radius in meters, so the smaller
        // value wins: a 5 m fix beats a 20 m one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best == null ? null : new GeoPoint(best);
    }

    /**
     * Shown as a short banner on the main thread, since the adventure updates on the service's
     * worker thread.
     */
    @Override
    public void popup(String message) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(application, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void endAdventure(EndModule.EndInfos endInfos) {
        super.endAdventure(endInfos);

        application.getService().endService();
        Intent intent = new Intent(application.getApplicationContext(), FinishActivity.class);
        // NEW_TASK is needed to start an activity from the application context, which is not an
        // activity; CLEAR_TASK drops the existing task so back does not return to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        application.getApplicationContext().startActivity(intent);
    }

    @Override
    @Nullable
    public BatchAnnotateImagesResponse requestImageRecognition(String imagePath, CloudVisionUtils.RecognitionType type) {
        // While a request is pending, the key exists with a null value, so this branch returns
        // null and no second task starts for the same path.
        if (recognitionData.containsKey(imagePath)) {
            return recognitionData.get(imagePath);
        } else {
            recognitionData.put(imagePath, null);
            (new RecognitionTask(imagePath, type, application, recognitionData)).execute();
            return null;
        }
    }

    /**
     * Static, so the task keeps references only to the application and the shared map, not to the
     * adventure.
     */
    private static class RecognitionTask extends AsyncTask<Void, Void, BatchAnnotateImagesResponse> {
        private final String image;
        private final CloudVisionUtils.RecognitionType type;
        private final CodexDApplication app;
        private final Map<String, BatchAnnotateImagesResponse> recognitionData;

        private RecognitionTask(String imagePath, CloudVisionUtils.RecognitionType type, CodexDApplication app, Map<String, BatchAnnotateImagesResponse> recognitionData) {
            this.image = imagePath;
            this.type = type;
            this.app = app;
            this.recognitionData = recognitionData;
        }

        @Override
        protected BatchAnnotateImagesResponse doInBackground(Void... voids) {
            return CloudVisionUtils.analyzeImage(image, type, app);
        }

        @Override
        protected void onPostExecute(BatchAnnotateImagesResponse response) {
            // Runs on the main thread. On success the result is stored and update is called, so
            // the waiting component can ask again and find it; on failure the placeholder is
            // removed so a later request retries.
            if (response != null) {
                recognitionData.put(image, response);
                app.update();
            } else {
                recognitionData.remove(image);
            }
        }
    }


    //// BELOW ONLY BOUCHON METHODS

    @Override
    public boolean makeCall(Conversation conversation, Object audioToPlay) {
        return false;
    }

}
