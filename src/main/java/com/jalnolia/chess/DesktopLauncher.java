/*
 * Boots the shared ChessGame in a 1280×720 desktop window and hands it this object as its platform
 * callback. Orientation is read from the window size and set by changing it.
 */
package com.jalnolia.chess;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import app.chess.ActionCallback;
import app.chess.ChessGame;

/**
 * Starts the game in a desktop window. The window's shape is the orientation; ads and rating
 * belong to Android and are only logged here.
 */
public class DesktopLauncher implements ActionCallback {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Chess");
		config.setWindowedMode(1280, 720);
		new Lwjgl3Application(new ChessGame(new DesktopLauncher()), config);
	}

	@Override
	public void showRating() {
		Gdx.app.log("DesktopLauncher", "rating page");
	}

	@Override
	public int getOrientation() {
		// Portrait (1) only when the window is taller than it is wide; a square window counts as
		// landscape (0).
		return Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? 1 : 0;
	}

	/** 0 turns the window landscape, 1 portrait; any other value keeps its shape. */
	@Override
	public void setOrientation(int orientation) {
		// The window is resized only when its shape differs, so asking for the current orientation
		// leaves its size as it is.
		if (orientation == 0 && getOrientation() != 0) {
			Gdx.graphics.setWindowedMode(1280, 720);
		} else if (orientation == 1 && getOrientation() != 1) {
			// 540×960 is the landscape size turned upright and scaled by 0.75 (720×1280 × 0.75).
			Gdx.graphics.setWindowedMode(540, 960);
		}
	}

	@Override
	public void showInterstitial() {
		Gdx.app.log("DesktopLauncher", "interstitial ad");
	}

	@Override
	public void showBanner(boolean show) {
		Gdx.app.log("DesktopLauncher", "banner ad " + (show ? "on" : "off"));
	}
}
