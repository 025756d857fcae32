/*
 * Tracks the selected board theme and fetches non-default themes as zip archives into local
 * storage. startDownload keeps one DownloadItem per theme in downloads while the transfer runs. On
 * completion the archive is extracted into themes_local/ with the current listener. On error or
 * cancel, notifyDownloadDone reports onFailed on the game thread. In every case the entry is then
 * removed, and isDownloading and getDownloadState read that map. A theme counts as downloaded once
 * its atlas file exists locally, and theme 0 always does.
 */
package app.chess;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ArrayMap;

import gamestore.SettingsStore;
import app.game.GameAssets;
import download.DownloadItem;
import download.DownloadTask;
import download.DownloadListener;

public class ThemeManager {
    public static ThemeManager instance;
    /**
     * An array position is the theme id used throughout; ids past the end map to the last name.
     */
    public static String[] themeNames= {"theme_default", "theme_brown", "theme_windows_a", "theme_yellow", "theme_gray", "theme_windows_b", "theme_blue","theme_white"};
    public int currentTheme;
    public int themeCount=8;
    public ArrayMap<Integer, DownloadItem> downloads=new ArrayMap<>();
    public ThemeListener listener;
    public interface ThemeListener{
        void onReady(int theme);
        void onFailed(int theme);
    }


    public enum ThemeState{
        downloaded,
        downloading,
        none
    }

    public static ThemeManager getInstance(){
        if(instance == null)
            instance=new ThemeManager();
        return instance;
    }

    public ThemeManager(){
        currentTheme= SettingsStore.getThemeId();
    }

    public void startDownload(final int theme){
        // A theme already present in downloads is not started a second time.
        if(isDownloading(theme))
            return;
        final DownloadTask task=new DownloadTask();
        final DownloadItem item=new DownloadItem();
        String themeName=getThemeName(theme);
        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            item.url="https://static.example/chess/themes/png/"+themeName+".zip";
        }else
            item.url="https://static.example/chess/themes_1.1.0/"+themeName+".zip";
        // Relative path; the zip is extracted into the same themes_local/ folder that getAtlasPath
        // reads.
        item.localPath ="themes_local/"+themeName+".zip";
        item.listener = new DownloadListener(){
            @Override
            public void onProgress(DownloadItem downloadItem, int downloadedSize, int total) {
                super.onProgress(downloadItem,downloadedSize, total);
                // Sizes are copied onto the item so that a caller of getDownload can show
                // progress.
                item.downloadedSize =downloadedSize;
                item.totalSize =total;
            }

            @Override
            public void onError(DownloadItem downloadItem) {
                super.onError(downloadItem);
                notifyDownloadDone(theme);
            }

            @Override
            public void onComplete(DownloadItem downloadItem) {
                super.onComplete(downloadItem);

                if(listener != null){
                    // With no listener set, the archive is not extracted, but the entry is still
                    // removed.
                    task.extract(theme, downloadItem.localPath, "themes_local/", listener);
                }
                // Removed here directly, whereas the error and cancel paths post their removal
                // through postRunnable.
                downloads.removeKey(theme);
            }
            @Override
            public void onCancel(DownloadItem downloadItem) {
                super.onCancel(downloadItem);
                notifyDownloadDone(theme);

            }
        };

        task.start(item);

        downloads.put(theme, item);
    }

    public void notifyDownloadDone(final int theme){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The entry is removed either way, so a later startDownload can try again.
                if(listener != null) {
                    listener.onFailed(theme);
                }
                downloads.removeKey(theme);
            }
        });
    }


    public DownloadItem getDownload(int theme){
        return downloads.get(theme);
    }

    public int getTheme(){
        return currentTheme;
    }

    public String getThemeName(int theme){
        // Ids at or past the end clamp to the last entry; for example, theme 9 gives theme_white.
        return themeNames[theme>=themeNames.length?themeNames.length-1: theme];
    }

    public int getThemeCount(){
        return themeCount;
    }

    public String getAtlasPath(int theme){
        final String atlas=getThemeName(theme)+".atlas";
        // Theme 0 reads from the bundled image directory and other themes from the download
        // folder; for example, theme 2 gives themes_local/theme_windows_a.atlas.
        return (theme==0?GameAssets.instance.imageDir: "themes_local/")+atlas;
    }

    public ThemeState getDownloadState(final int theme){
        // The default theme ships with the app
        if(theme == 0)
            return ThemeState.downloaded;
        // The atlas file is checked before the map, so existing files report downloaded even while
        // an entry remains.
        String fname=getInstance().getAtlasPath(theme);
        FileHandle fh=Gdx.files.local(fname);
        if(fh.exists()) {
            return ThemeState.downloaded;
        }else if(isDownloading(theme)){
            return ThemeState.downloading;
        }
        return ThemeState.none;
    }

    public boolean isDownloading(int theme){
        return downloads.get(theme) != null;
    }

    public void setListener(ThemeListener listener) {
        this.listener = listener;
    }

    public void setTheme(int theme){
        this.currentTheme = theme;
        // Persisted right away so the constructor restores the choice on the next start.
        SettingsStore.setThemeId(theme);
    }
}
