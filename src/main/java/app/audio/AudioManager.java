/*
 * Keeps named sound effects and music tracks and routes playback through a small queue.
 * initialize() clears state, registers nine effects by key, creates a two-slot queue and loads the
 * effects on a background thread. play() only enqueues keys, and playQueued(), called repeatedly
 * from outside, drains them one at a time. setFocused() pauses or resumes the effects named in
 * activeKeys.
 */
package app.audio;

import gamestore.SettingsStore;

import app.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class AudioManager {
   /**
    * Null until initialize() runs. While it is null, playOrQueue() returns -1, and playQueued()
    * needs it set.
    */
   public static Queue<String> queue;
   public static HashMap<String, SoundEffect> sounds = new HashMap<>();
   public static HashMap<String, MusicTrack> music = new HashMap<>();
   public static HashMap<String, String> paths = new HashMap<>();
   public static String tag = "";
   public static HashSet<String> activeKeys = new HashSet<>();
   public static boolean focused = true;
   public static boolean ready = false;
   /**
    * Time of the last poll by playQueued(). Starting at 0 lets the first queued sound play at
    * once.
    */
   public static long lastPollTime = 0L;

   /**
    * paths and activeKeys are kept.
    */
   public static void reset() {
      if(queue != null) {
         queue.clear();
      }

      sounds.clear();
      music.clear();
      ready = false;
      tag = "";
   }

   public static SoundEffect getSound(String key) {
      return sounds.get(key);
   }

   public static void prepare() {
   }

   public static void loadAll() {
      for (SoundEffect sound : sounds.values()) {
         sound.load();
      }

   }

   public static void pauseAllMusic() {
      for (MusicTrack track : music.values()) {
         track.pause();
      }

   }

   public static void pauseActive() {
      // Null keys and keys with no registered effect are skipped.
      for (String key : activeKeys) {
         if (key != null && sounds.get(key) != null) {
            sounds.get(key).pause();
         }
      }

   }

   public static void play(String key) {
      if (key != null) {
         playOrQueue(key, false);
      }
   }

   public static void playVolume(String key, float volume) {
      if (key != null) {
         playOrQueue(key, false);
      }
   }

   // Non-looping sounds are queued and played later by playQueued().
   public static long playOrQueue(String key, boolean loop) {
      if (queue == null) {
         return -1L;
      } else if (SettingsStore.getSound() != 0) {
         return -1L;
      } else {
         SoundEffect sound = getSound(key);
         if (!loop) {
            queue.offer(key);
            return -1L;
         } else {
            return sound.loop();
         }
      }
   }

   public static void initialize() {
      reset();
      prepare();
      sounds.put("checkmate", AudioAsset.create("sfx/checkmate.ogg"));
      sounds.put("move", AudioAsset.create("sfx/move_chess.ogg"));
      sounds.put("move2", AudioAsset.create("sfx/move_chess-01.ogg"));
      sounds.put("draw", AudioAsset.create("sfx/music_draw.ogg"));
      sounds.put("lose", AudioAsset.create("sfx/music_lose.ogg"));
      sounds.put("win", AudioAsset.create("sfx/music_win.ogg"));
      sounds.put("tap", AudioAsset.create("sfx/tap_chess.ogg"));
      sounds.put("ui", AudioAsset.create("sfx/ui_button-01.ogg"));
      sounds.put("back", AudioAsset.create("sfx/ui_back-01.ogg"));
      // Capacity 2 limits how many keys can wait for playQueued().
      queue = new ArrayBlockingQueue<>(2);
      (new AudioManager.PreloadThread()).start();
      // Set right after the thread starts, so effects may still be loading. Until then their sound
      // is null, and play() returns -1 silently.
      ready = true;
   }

   public static void resumeActive() {
      for (String key : activeKeys) {
         if (key != null && sounds.get(key) != null) {
            sounds.get(key).resume();
         }
      }

   }

   public static void resumeMusic() {
   }

   public static void setFocused(boolean hasFocus) {
      Logger.log("AudioProcess", "setOnFocus()--->" + hasFocus);
      focused = hasFocus;
      if (ready) {
         if (hasFocus) {
            resumeMusic();
            resumeActive();
         } else {
            pauseActive();
            pauseAllMusic();
         }

      }
   }

   // Plays at most one queued sound every 100 ms.
   public static void playQueued() {
      if (!queue.isEmpty()) {
         // Example: with lastPollTime 1000, a call at 1100 plays nothing and a call at 1101 plays
         // the next key. Keys not played stay queued.
         if (System.currentTimeMillis() - lastPollTime > 100L) {
            SoundEffect sound = getSound(queue.poll());
            if (sound != null) {
               sound.play();
            }

            // Updated even when the polled key had no effect, so an unknown key still uses up a
            // 100 ms slot.
            lastPollTime = System.currentTimeMillis();
         }

      }
   }

   public static class PreloadThread extends Thread {
      @Override
      public void run() {
         super.run();
         AudioManager.loadAll();
      }
   }
}
