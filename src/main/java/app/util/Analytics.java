/*
 * Sends game events (ads, daily, level, theme, tutorial, two-player) to one registered sink. Every
 * track method ends in sendEvent, which tags the event with a category string and wraps its key
 * and value in a one-entry map. Events reach the sink only when running on Android and only once
 * setListener has stored a non-null sink; otherwise they are dropped without notice.
 */
package app.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    /**
     * Shared by all track methods; while it is null, sendEvent discards every event.
     */
    public static EventSink listener;


    public static void trackAdsShow() {
        trackView("Ads_show", "Ads_show");
    }

    public static void trackDaily(String key, String value) {
        sendEvent(key, value, "Daily");
    }

    public static void trackLevel(String key, int nb) {
        // The value keeps spaces around the underscore, so nb 7 becomes "level _ 7" under category
        // "Level".
        sendEvent(key, "level _ " + nb, "Level");
    }

    public static void trackTheme(String key, String value) {
        sendEvent(key, value, "Theme");
    }

    public static void trackTutorial(String key, String value) {
        sendEvent(key, value, "Tutorial");
    }

    public static void trackTutorialComplete() {
        trackTutorial("Tutorial_complete", "Tutorial_complete");
    }

    public static void trackTutorialStart() {
        trackTutorial("Tutorial_start", "Tutorial_start");
    }

    public static void trackTwoPlayer(String key, String value) {
        sendEvent(key, value, "Tow_Player");
    }

    public static void trackView(String key, String value) {
        sendEvent(key, value, "View");
    }

    public static void trackDailyFirstStart() {
        trackDaily("daily_FirstStart", "daily_FirstStart");
    }

    public static void trackDailyFirstWin() {
        trackDaily("daily_FirstWin", "daily_FirstWin");
    }

    /**
     * Send an event through the registered listener
     *
     * @param key      the event key
     * @param value    the event value
     * @param category the category (type of event)
     */
    public static void sendEvent(String key, String value, String category) {
        // Needs Gdx.app to be initialised. On non-Android platforms this returns before building
        // the map or touching the listener.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            // A new single-entry map is built for each call, so each sink call gets its own map
            // holding exactly the given key and value.
            final Map<String, String> params = new HashMap<String, String>(1);
            params.put(key, value);

            // The listener is checked only after the map is built, so on Android a map is built
            // even when no sink is set.
            if (listener != null)
                listener.onEvent(category, params);
        }
    }

    public static void trackLevelDraw(int nb) {
        trackLevel("level_draw", nb);
    }

    public static void trackLevelFirstStart(int nb) {
        trackLevel("level_FirstStart", nb);
    }

    public static void trackLevelFirstWin(int nb) {
        trackLevel("level_FirstWin", nb);
    }

    public static void trackLevelHint(int nb) {
        trackLevel("level_hint", nb);
    }

    public static void trackLevelLose(int nb) {
        trackLevel("level_lose", nb);
    }

    public static void trackLevelStart(int nb) {
        trackLevel("level_start", nb);
    }

    public static void trackLevelWin(int nb) {
        trackLevel("level_win", nb);
    }

    public static void trackLevelVideoAds(int nb) {
        trackLevel("level_video_ads", nb);
    }

    /**
     * Replaces any earlier sink; passing null turns event delivery off.
     */
    public static void setListener(final EventSink listener) {
        Analytics.listener = listener;
    }

    public static void trackThemeOrientation2D() {
        trackTheme("theme_orientation", "theme_2D");
    }

    public static void trackThemeOrientation3D() {
        trackTheme("theme_orientation", "theme_3D");
    }

    /**
     * For example, theme 3 sends key "theme_use" with value "theme_3" under category "Theme".
     */
    public static void trackThemeUse(int theme) {
        trackTheme("theme_use", "theme_" + theme);
    }

    public static void trackTwoPlayerMode() {
        trackTwoPlayer("two_player", "two_player");
    }

    /**
     * Implement this interface to receive events.
     */
    public interface EventSink {
        /**
         * The category is the string passed to sendEvent, and the map holds that call's one
         * key/value pair.
         */
        void onEvent(String category, Map<String, String> event);
    }
}
