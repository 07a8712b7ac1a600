package com.selveria.android.generalUtils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.selveria.adventure.Adventure;
import com.selveria.android.R;

import java.io.File;

/**
 * Adventure files live in the external files dir of their folder; missing ones are downloaded from
 * the data server (setting data_server_url) with the system DownloadManager.
 */
public final class NetworkUtils {

    public interface FileUser {
        void use(File file);
    }

    private NetworkUtils() {
    }

    public static File getAdventureFile(Context context, Adventure adventure, String name) {
        return new File(context.getExternalFilesDir(adventure.getDescription().getDataFolder()), name);
    }

    /**
     * Hands the file to the user at once when it is present, else once its download completes.
     */
    public static void saveFileAndUse(Context context, String fileName, String folder, FileUser user) {
        final File file = new File(context.getExternalFilesDir(folder), fileName);
        if (file.exists()) {
            user.use(file);
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(context.getString(R.string.data_server_url) + Uri.encode(fileName)))
                .setDestinationInExternalFilesDir(context, folder, fileName);
        final long downloadId = manager.enqueue(request);

        final Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) == downloadId) {
                    appContext.unregisterReceiver(this);
                    user.use(file);
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
