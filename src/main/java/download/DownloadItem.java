/*
 * A plain mutable record of a file's source url, its local path, its listener and its byte counts.
 */
package download;

/**
 * One file to fetch: from url into the local file localPath, and how far it has come.
 */
public class DownloadItem {
    public String url;
    public String localPath;
    public DownloadListener listener;
    public int downloadedSize;
    public int totalSize;
}
