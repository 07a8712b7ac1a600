package com.selveria.android.generalUtils;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.selveria.adventure.Adventure;
import com.selveria.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Adventure files live in the external files dir of their folder; missing ones are fetched over
 * HTTP from the data server (setting data_server_url).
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
     * Hands the file to the user at once when it is present, else once, on the main thread, when
     * its fetch ends, also when the fetch failed and no file was written.
     */
    public static void saveFileAndUse(Context context, String fileName, String folder, FileUser user) {
        final File file = new File(context.getExternalFilesDir(folder), fileName);
        if (file.exists()) {
            user.use(file);
            return;
        }
        new FetchTask(context.getString(R.string.data_server_url) + Uri.encode(fileName), file, user).execute();
    }

    /**
     * Fetches into a part file that becomes the file only when complete, so a failed or partial
     * fetch leaves no file.
     */
    private static class FetchTask extends AsyncTask<Void, Void, Void> {
        private final String url;
        private final File file;
        private final FileUser user;

        private FetchTask(String url, File file, FileUser user) {
            this.url = url;
            this.file = file;
            this.user = user;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    long length = 0;
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; length += read) {
                        out.write(buffer, 0, read);
                    }
                    if (connection.getContentLength() >= 0 && length != connection.getContentLength()) {
                        throw new IOException("partial fetch of " + url);
                    }
                } finally {
                    connection.disconnect();
                }
                if (!part.renameTo(file)) {
                    throw new IOException("cannot write " + file);
                }
            } catch (IOException e) {
                part.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            user.use(file);
        }
    }
}
