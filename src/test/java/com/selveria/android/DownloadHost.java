package com.selveria.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plays Android's download service and no more: under Robolectric the DownloadManager only
 * records requests, so this fetches each recorded request's URI into its destination and sends
 * ACTION_DOWNLOAD_COMPLETE, until no new request is left.
 */
public final class DownloadHost {
    private final Set<Long> delivered = new LinkedHashSet<>();

    /** @return the URIs fetched by this call, in order */
    public Set<String> deliverAll(Context context) throws IOException {
        Set<String> fetched = new LinkedHashSet<>();
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id < manager.getRequestCount(); id++) {
            if (!delivered.add(id)) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
            fetched.add(request.getUri().toString());
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, Paths.get(request.getDestination().getPath()), StandardCopyOption.REPLACE_EXISTING);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fetched;
    }
}
