/*
 * Runs downloads and zip extraction on daemon threads that never call listeners directly; every
 * result goes to the render thread through post. start fetches a url into a local file and reports
 * progress, then completion or error. extract unpacks a downloaded theme archive into a folder.
 * Both stream their data through copy in 8192-byte chunks.
 */
package download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.chess.ThemeManager;

/**
 * Downloads a file over HTTP on a background thread and unpacks theme archives. Listener calls
 * are made on the render thread.
 */
public class DownloadTask {
    /**
     * Where downloads are fetched from: when set (the "download.host" system property, as
     * "http://host:port"), it takes the place of the scheme and host of every url.
     */
    public static String host = System.getProperty("download.host");

    public void start(final DownloadItem item) {
        // An IOException from any step of fetch, including a reply other than 200, is reported as
        // onError instead of onComplete.
        Thread thread = new Thread(() -> {
            try {
                fetch(item);
                post(() -> item.listener.onComplete(item));
            } catch (IOException e) {
                post(() -> item.listener.onError(item));
            }
        }, "download");
        // As a daemon, the thread does not keep the JVM alive while a download is still running.
        thread.setDaemon(true);
        thread.start();
    }

    static String hostUrl(String url) {
        if (host == null || host.isEmpty()) {
            return url;
        }
        // Keeps the path from the first '/' after the scheme's "://": a url whose path is
        // /themes/a.zip becomes host + "/themes/a.zip", and a url with no path becomes host alone.
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return host + (path < 0 ? "" : url.substring(path));
    }

    private void fetch(final DownloadItem item) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(hostUrl(item.url)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200 is raised as an IOException, so start reports onError.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + item.url);
            }
            // HttpURLConnection gives -1 when the server sends no length, and that value is passed
            // on to onProgress as the total.
            final int total = connection.getContentLength();
            FileHandle file = Gdx.files.local(item.localPath);
            // write(false) truncates any earlier file at localPath. Each chunk posts the running
            // byte count, e.g. 8192, then 16384 for full buffers.
            try (InputStream in = connection.getInputStream(); OutputStream out = file.write(false)) {
                copy(in, out, downloaded -> post(() -> item.listener.onProgress(item, downloaded, total)));
            }
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            connection.disconnect();
        }
    }

    /**
     * Unpacks the zip into the folder, removes the zip, then tells the listener the theme is ready,
     * or that it failed.
     */
    public void extract(final int theme, final String zipPath, final String dir, final ThemeManager.ThemeListener listener) {
        Thread thread = new Thread(() -> {
            FileHandle zip = Gdx.files.local(zipPath);
            try (ZipInputStream in = new ZipInputStream(zip.read())) {
                // Every entry's bytes come from the same stream: copy stops at the end of the
                // current entry, and getNextEntry moves on to the next one.
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    // Folder entries are skipped, because writing a file through a FileHandle
                    // creates its parent folders.
                    if (!entry.isDirectory()) {
                        // This inner try closes only the output file; the zip stream stays open
                        // for the next entry.
                        try (OutputStream out = Gdx.files.local(dir).child(entry.getName()).write(false)) {
                            copy(in, out, null);
                        }
                    }
                }
                // The zip is deleted only after every entry has been written; on any failure it
                // stays and onFailed is posted instead.
                zip.delete();
                post(() -> listener.onReady(theme));
            } catch (Exception e) {
                post(() -> listener.onFailed(theme));
            }
        }, "extract");
        thread.setDaemon(true);
        thread.start();
    }

    private static void copy(InputStream in, OutputStream out, java.util.function.IntConsumer progress) throws IOException {
        byte[] buffer = new byte[8192];
        int done = 0;
        // read returns -1 at the end of the stream (for a ZipInputStream, at the end of the
        // current entry), which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
            done += n;
            if (progress != null) {
                progress.accept(done);
            }
        }
    }

    private static void post(Runnable runnable) {
        // Gdx.app.postRunnable runs the callback on the render thread, so listeners run on the
        // same thread as the game.
        Gdx.app.postRunnable(runnable);
    }
}
