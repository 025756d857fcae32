/*
 * Starts AndroidLauncher under Robolectric, with a shadow that lets the libGDX backend's GL check
 * pass. It reads what the launcher did through Android shadows and through the public static
 * fields of the ad and analytics classes. freshProcess clears the settings store's ready flag
 * before each test, and tests that need the store open it themselves with SettingsStore.init. The
 * last test writes the old game_data preferences, runs the import and checks that the values land
 * in the new stores.
 */
package com.jalnolia.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Base64;

import app.game.GameSettings;
import app.util.Analytics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.doodlemobile.helper.DoodleAds;
import com.google.android.gms.ads.MobileAds;

import gamestore.DailyPuzzleStore;
import gamestore.HistoryStore;
import gamestore.SettingsStore;
import gamestore.StateStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The Android start, reminders, ads and analytics, legacy data import. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.DeviceGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

    /** The device's GL driver, which Robolectric has none of: it says GL ES 2.0 is there. */
    @Implements(AndroidGraphics.class)
    public static class DeviceGraphics {
        /**
         * Robolectric shadows only classes it instruments. The instrumentedPackages setting lets
         * this method replace the libGDX Android backend's own check.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    /** A fresh process: the game's stores are opened by create() only, which the GL thread runs. */
    @Before
    public void freshProcess() {
        SettingsStore.ready = false;
    }

    private ActivityController<AndroidLauncher> launch() {
        // setup() takes the activity through create, start and resume, so the returned controller
        // can be paused directly.
        return Robolectric.buildActivity(AndroidLauncher.class).setup();
    }

    @Test
    public void startBuildsTheGameAndStartsTheAds() {
        AndroidLauncher launcher = launch().get();

        assertNotNull(launcher.game);
        assertSame(launcher, Gdx.app);
        // The variant is saved under this key, in the preferences named after the package. It must
        // be 0 or 1, and GameSettings holds the same value.
        int variant = launcher.getSharedPreferences(launcher.getPackageName(), Context.MODE_PRIVATE).getInt("ABTest_CurType_Key_UNDO", -1);
        assertTrue(variant == 0 || variant == 1);
        assertEquals(variant, GameSettings.abTestVariant);
        assertEquals(launcher.getResources().getDisplayMetrics().widthPixels, GameSettings.screenWidth);
        assertTrue(MobileAds.initialized);
        assertSame(launcher, DoodleAds.listener);
        // The launcher passes MobileAds' class name in the set of networks that are already
        // started.
        assertTrue(DoodleAds.initialized.contains("com.google.android.gms.ads.MobileAds"));

        SettingsStore.init();
        // initSettings applies the stored orientation to the activity. With setting 1 it requests
        // sensor portrait.
        SettingsStore.setOrientation(1);
        launcher.game.initSettings();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, launcher.getRequestedOrientation());
    }

    @Test
    public void pauseSchedulesSixEveningReminders() {
        ActivityController<AndroidLauncher> controller = launch();
        AlarmManager alarms = (AlarmManager) controller.get().getSystemService(Context.ALARM_SERVICE);
        controller.pause();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(6, scheduled.size());
        List<Integer> days = new ArrayList<>();
        // Each alarm is turned into whole days after nextTriggerTime. Integer division drops the
        // rest, so a gap of 3 days and 19 hours counts as 3.
        long midnight = app.chess.AlarmScheduler.nextTriggerTime();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            // Every reminder fires at 19:00 local time, as Calendar reads it in the default time
            // zone.
            assertEquals(19, time.get(Calendar.HOUR_OF_DAY));
            days.add((int) ((alarm.getTriggerAtMs() - midnight) / (24 * 60 * 60 * 1000L)));
        }
        days.sort(null);
        // Once sorted, the offsets must be days 0 to 3, then 6 and 13.
        assertEquals(Arrays.asList(0, 1, 2, 3, 6, 13), days);

        SettingsStore.init();
        // With notification setting 1, a pause leaves no alarm at all, so the six set by the first
        // pause are gone as well. The activity is resumed first so that it can be paused again.
        SettingsStore.setNotification(1);
        controller.resume().pause();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void reminderPostsANotification() {
        AndroidLauncher launcher = launch().get();
        // The receiver posts under the id from the "id" extra, which is why the notification is
        // looked up as 3.
        new MyReceiver().onReceive(launcher, new Intent().putExtra("id", 3));

        NotificationManager manager = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3);
        assertNotNull(notification);
        assertEquals("Chess", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text must be one of the receiver's fixed messages; which one is not checked.
        assertTrue(Arrays.asList(MyReceiver.messages).contains(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
    }

    @Test
    public void interstitialsAreThrottledBannerFollowsOverlaysAndEventsArrive() {
        AndroidLauncher launcher = launch().get();
        int shown = DoodleAds.interstitialsShown;
        // Two calls in a row show only one interstitial. Moving the last show time 2000 ms back
        // lets the third call through, so the required gap is no more than about two seconds.
        launcher.showInterstitial();
        launcher.showInterstitial();
        assertEquals(shown + 1, DoodleAds.interstitialsShown);
        launcher.lastInterstitialTime -= 2000;
        launcher.showInterstitial();
        assertEquals(shown + 2, DoodleAds.interstitialsShown);

        launcher.showBanner(true);
        assertTrue(DoodleAds.bannerShown);
        launcher.showBanner(false);
        assertTrue(!DoodleAds.bannerShown);

        List<String> events = new ArrayList<>();
        Analytics.EventSink sink = Analytics.listener;
        // The new sink forwards to the one already set, so events still reach it while the test
        // records them.
        Analytics.setListener((category, event) -> {
            events.add(category + " " + event);
            sink.onEvent(category, event);
        });
        Analytics.trackLevelStart(3);
        // Category and event are joined with a space. The event text is whatever trackLevelStart
        // builds for level 3.
        assertEquals(Arrays.asList("Level {level_start=level _ 3}"), events);
    }

    @Test
    public void legacyDataIsImportedAndItsKeysRemoved() {
        AndroidLauncher launcher = launch().get();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String history = "{c:2,b:1,a:[{a:1000,b:61000}],d:[1,2,3]}";
        // settings and daily are stored as Base64 without line breaks, while game_state is plain
        // text, so the import has to read both forms.
        String settings = "{class:Setting,b:1,c:1,d:true,e:5000,f:4000,g:1,h:2,i:1,j:1,k:0,n:[4,3,1],o:[0,90000,120000],p:0,m:{c:[" + history + "]}}";
        // The daily record uses today's day of the year, so the check does not depend on the date
        // the test runs.
        String daily = "{a:" + today + ",b:true,d:true}";
        String state = "{d:2,c:0,e:1,b:false,g:" + history + "}";
        SharedPreferences old = launcher.getSharedPreferences("game_data", Context.MODE_PRIVATE);
        // commit() writes before it returns, so the keys are in place when initialize reads them.
        old.edit().putString("setting_data", Base64.encodeToString(settings.getBytes(), Base64.NO_WRAP))
                .putString("setting_data_daily", Base64.encodeToString(daily.getBytes(), Base64.NO_WRAP))
                .putString("game_state", state).commit();

        GameSettings.initialize();
        GameSettings.flushPrefs(); // as create() does when it sets the first screen

        assertEquals(1, SettingsStore.getSound());
        assertTrue(SettingsStore.isRated());
        assertEquals(4000, SettingsStore.getInstallTime());
        // Level state 2 reads 3 and game_time_1 reads 90000; both come from the second entry of
        // the n and o arrays.
        assertEquals(3, SettingsStore.getLevelState(2));
        assertEquals(90000, SettingsStore.prefs.getLong("game_time_1", 0));
        assertTrue(DailyPuzzleStore.isDailyPassed());
        // 60000 equals 61000 − 1000, the two values in the history's single a entry.
        assertEquals(60000, HistoryStore.loadHistory(2).getTotalTime());
        assertEquals(2, StateStore.prefs.getInteger("level", -1));
        assertTrue(!old.contains("setting_data") && !old.contains("setting_data_daily") && !old.contains("game_state"));
    }
}
