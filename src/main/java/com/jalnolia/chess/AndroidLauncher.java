/*
 * Android activity that hosts the chess game. onCreate first fills the static GameSettings fields:
 * the A/B variant, orientation, screen size, sample count, memory and the low-end flag. Only then
 * does it build the libGDX config, so the config and the ChessGame it starts see those values. The
 * activity also serves the game's ActionCallback requests for orientation, rating, banners and
 * interstitials, and keeps the window in immersive fullscreen through a visibility listener and
 * focus changes. On pause it rearms reminder alarms according to the stored notification setting.
 */
package com.jalnolia.chess;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.doodlemobile.helper.DDHelper;
import com.doodlemobile.helper.DoodleAds;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.lang.reflect.Method;
import java.util.Map;

import app.util.Analytics;
import app.util.RandomHolder;

import app.chess.ChessGame;
import app.chess.AdsLauncherActivity;
import app.chess.ActionCallback;
import app.chess.AlarmScheduler;

import app.game.GameSettings;

import app.audio.AudioManager;

import gamestore.SettingsStore;

public class AndroidLauncher extends AdsLauncherActivity implements ActionCallback {

	/**
	 * Set once in onCreate, where the game is created and passed to initialize.
	 */
	public ChessGame game;

	@Override
	public void showRating() {
		DDHelper.rating(this);
	}

	@Override
	public int getOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		// Returns 1 only when the display is taller than wide; square and landscape both give 0,
		// matching the values setOrientation maps to orientations.
		if(display.getWidth() == display.getHeight()){
			return 0;
		}else if(display.getWidth() < display.getHeight()){
			return 1;
		}else{
			return 0;
		}
	}

	@Override
	public void setOrientation(int orientation) {
		// 0 and 1 are the values getOrientation returns; any other value lets the sensor pick
		// freely among all orientations.
		if(orientation ==0  ) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else if(orientation == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}
	}

    /**
     * Time in milliseconds of the last interstitial request; it starts at 0, so the first call
     * always passes the check.
     */
    public long lastInterstitialTime;
	@Override
	public void showInterstitial() {
        try {
            // Requests within 2000 ms of the previous one are dropped, e.g. calls at 10000 and
            // 11500 ms show only the first. The timestamp is updated before the show call, so a
            // show that throws still starts a new window, and the exception is swallowed.
            if (System.currentTimeMillis() - lastInterstitialTime < 2000)
                return;
            lastInterstitialTime = System.currentTimeMillis();
            DoodleAds.showInterstitial();
            Analytics.trackAdsShow();
        } catch(Exception e) {

        }
	}

	@Override
	public void showBanner(boolean show) {
        try {
            DoodleAds.showBanner(show);
        } catch (Exception e) {

        }
	}

	public void checkNavigationBar(Context context)
	{
		// Starts from the platform resource config_showNavigationBar when it exists (id > 0). The
		// qemu.hw.mainkeys system property, read by reflection, then overrides it: "1" means no
		// bar, "0" means a bar, and anything else keeps the resource value. The result is only
		// logged.
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0)
		{
			hasNavigationBar = rs.getBoolean(id);
		}
		try
		{
			Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
			if ("1".equals(navBarOverride))
			{
				hasNavigationBar = false;
			}
			else if ("0".equals(navBarOverride))
			{
				hasNavigationBar = true;
			}
		}
		catch (Exception e)
		{
		}
		Log.i("Device", "hasNavigationBar: " + hasNavigationBar);
	}

	@SuppressLint("NewApi")
	public final void enableImmersiveMode()
	{
		// The sticky immersive flag exists from API 19, so older versions are left untouched; the
		// LAYOUT_ flags let content lay out under the hidden bars.
		if(Build.VERSION.SDK_INT >= 19)
		{
			View decorView = getWindow().getDecorView();

			decorView.setSystemUiVisibility
					(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏导航部分
									| View.SYSTEM_UI_FLAG_FULLSCREEN       // 隐藏状态栏

									//设置用户摸任意位置隐藏导航和状态栏
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							);
		}
	}

	public int getAbTestVariant() {
		SharedPreferences share = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);

		// On first use the key is missing, so the whole preferences file is cleared and the
		// variant is drawn once with a fair 0/1 draw and committed. Later calls return that stored
		// value.
		if (!share.contains("ABTest_CurType_Key_UNDO")) {
			share.edit().clear().commit();
			if( RandomHolder.getRandom().nextInt(2)==0 ){
				share.edit().putInt("ABTest_CurType_Key_UNDO", 0).commit();

			}else{
				share.edit().putInt("ABTest_CurType_Key_UNDO", 1).commit();
			}
		}
		return share.getInt("ABTest_CurType_Key_UNDO", 0);
	}

	/**
	 * 设备配置
	 */
	public final void configureDevice() {

		// getOrientation reads the current display, so this must run after the window exists.
		GameSettings.orientation = getOrientation();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		GameSettings.screenWidth = metrics.widthPixels;
		GameSettings.screenHeight = metrics.heightPixels;
		GameSettings.deviceModel = Build.MODEL;
		// That one model gets no multisampling; every other device starts at 4 samples.
		if ("MT25i".equals(GameSettings.deviceModel)) {
			GameSettings.numSamples = 0;
		}else {
			GameSettings.numSamples = 4;
		}

		ActivityManager activityManager =
				(ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		// availMem is in bytes and is divided by one million, e.g. 1,500,000,000 bytes gives 1500.
		GameSettings.availableMemoryMb = (int)(mi.availMem / 1000000f);
		GameSettings.sdkVersion = Build.VERSION.SDK_INT;

		// 决定设备是否老旧
		GameSettings.updateLowEndFlag();
		Log.d("Configuration", "device poor? " + GameSettings.lowEnd);

		// A low-end device has the default 4 samples halved to 2; a 0 set by the model check stays
		// 0.
		if (GameSettings.lowEnd && (GameSettings.numSamples == 4))
			GameSettings.numSamples = 2;
	}

	@SuppressLint("NewApi")
	public final void installUiVisibilityListener()
	{
		// 判断系统版本, 应用设置防跳动策略
		if (android.os.Build.VERSION.SDK_INT >= 19)
		{
			// 设置UI变化监听器
			View.OnSystemUiVisibilityChangeListener softNavBarListener = new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Whenever the status bar comes back (FULLSCREEN flag cleared), the flags are
					// reapplied so the bars hide again.
					if( (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 )
					{
						enableImmersiveMode();
					}
				}
			};

			// 应用回该监听器
			View v = this.getWindow().getDecorView();
			v.setOnSystemUiVisibilityChangeListener(softNavBarListener);


			// 开始的时候执行一次
			enableImmersiveMode();
		}
	}

	public void loadVersionConfig() {

		try {
			// Any exception, including from the preference access, is swallowed, leaving
			// GameSettings.abTestVariant unchanged.
			int variant = getAbTestVariant();
			PackageManager manager = this.getPackageManager();
			String versionName = null;
			try {
				PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// abTestVariant receives the A/B variant, 0 or 1.
			GameSettings.abTestVariant = variant;


		}catch (Exception e){ }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both settings steps run before the config is built, because config.numSamples
		// reads GameSettings.numSamples.
		loadVersionConfig();

		configureDevice();

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        config.numSamples = GameSettings.numSamples;
        // This model always gets 0 samples, regardless of GameSettings.numSamples.
        if (Build.MODEL.equals("MediaPad 10 FHD")) {
            config.numSamples = 0;
        }

		// The game receives this activity as its ActionCallback, so its ad, rating and orientation
		// requests come back to the methods above.
		initialize(game = new ChessGame(this), config);
		checkNavigationBar(this);

		// Fullscreen
		installUiVisibilityListener();

		// Analytics
		Analytics.setListener(new Analytics.EventSink() {
			@Override
			public void onEvent(String id, Map<String, String> properties) {
			}
		});

        // The Facebook SDK is set up only above API 15, and any failure during setup is ignored.
        if (Build.VERSION.SDK_INT > 15)
            try {
                FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
                FacebookSdk.sdkInitialize(getApplicationContext());
                AppEventsLogger.activateApp(this);
            } catch (Exception e) {

            }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Ends the whole process after destruction, so static state such as GameSettings is
		// rebuilt on the next launch.
		System.exit(0);
	}

	@Override
	public void onPause() {
		Log.i("AndroidLauncher", "onPause()");
		super.onPause();
		// Pending reminders are always cancelled first, then rescheduled only when the stored
		// notification setting is 0.
		AlarmScheduler.cancelReminders(this);
		if (0 == SettingsStore.getNotification())
			AlarmScheduler.scheduleReminders(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode is reapplied on each focus gain; the audio manager is told of both gain
		// and loss.
		if(hasFocus==true)
			enableImmersiveMode();
		AudioManager.setFocused(hasFocus);
		Log.i("onFucusChanged",""+hasFocus);
	}

}
