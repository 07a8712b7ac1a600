/*
 * Sends one image file to the Cloud Vision images.annotate call and hands back the batch answer.
 * RecognitionType supplies the Vision feature name for the request. analyzeImage builds a new
 * client on each call from the app's string resources (root URL, API key, app name), reads the
 * whole file into the request and blocks on execute. Any IOException, from the file or the HTTP
 * call, is logged and becomes null, so callers must check for null.
 */
package com.selveria.android.generalUtils;

import android.util.Log;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.common.io.ByteStreams;
import com.selveria.android.CodexDApplication;
import com.selveria.android.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

import javax.annotation.Nullable;

/**
 * Client of the Vision service whose root address and key are the settings vision_root_url and
 * vision_api_key.
 */
public final class CloudVisionUtils {

    /**
     * Each constant carries the exact feature type string the Vision API expects in
     * Feature.setType.
     */
    public enum RecognitionType {
        LABEL("LABEL_DETECTION"),
        LANDMARK("LANDMARK_DETECTION"),
        DOCUMENT_TEXT("DOCUMENT_TEXT_DETECTION");

        private final String feature;

        RecognitionType(String feature) {
            this.feature = feature;
        }
    }

    /**
     * Caps how many annotations the service returns for the one requested feature.
     */
    private static final int MAX_RESULTS = 10;

    private CloudVisionUtils() {
    }

    /**
     * Sends the image file with the feature of the recognition type; blocks until the answer.
     *
     * @return the service's answer, or null when the request fails
     */
    @Nullable
    public static BatchAnnotateImagesResponse analyzeImage(String imagePath, RecognitionType type, CodexDApplication application) {
        // A missing path throws FileNotFoundException, which is an IOException, so it ends in the
        // null return too; try-with-resources closes the stream on both paths.
        try (InputStream in = new FileInputStream(imagePath)) {
            // No HttpRequestInitializer is passed; VisionRequestInitializer adds the key as the
            // request's key parameter.
            Vision vision = new Vision.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
                    .setRootUrl(application.getString(R.string.vision_root_url))
                    .setVisionRequestInitializer(new VisionRequestInitializer(application.getString(R.string.vision_api_key)))
                    .setApplicationName(application.getString(R.string.app_name))
                    .build();
            // encodeContent base64-encodes the whole file, which is held in memory, into the JSON
            // body.
            AnnotateImageRequest request = new AnnotateImageRequest()
                    .setImage(new Image().encodeContent(ByteStreams.toByteArray(in)))
                    .setFeatures(Collections.singletonList(new Feature().setType(type.feature).setMaxResults(MAX_RESULTS)));
            // The batch holds a single request, so callers look for its result as the one entry of
            // getResponses().
            return vision.images()
                    .annotate(new BatchAnnotateImagesRequest().setRequests(Collections.singletonList(request)))
                    .execute();
        } catch (IOException e) {
            // The exception is logged, not rethrown; the caller sees only the null.
            Log.e("CloudVision", "recognition request failed", e);
            return null;
        }
    }
}
