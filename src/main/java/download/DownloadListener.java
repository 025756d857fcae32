/*
 * Every callback is empty, so a subclass overrides only the events it cares about.
 */
package download;

/**
 * Told of a download's course, on the render thread.
 */
public class DownloadListener {
    public void onProgress(DownloadItem item, int downloadedSize, int totalSize) {
    }

    public void onError(DownloadItem item) {
    }

    public void onComplete(DownloadItem item) {
    }

    public void onCancel(DownloadItem item) {
    }
}
