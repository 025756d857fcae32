/*
 * Wraps a libGDX Music. pause() does nothing when it is unset and prints exceptions instead of
 * throwing them.
 */
package app.audio;

import com.badlogic.gdx.audio.Music;

public class MusicTrack extends AudioAsset {
   public Music music;

   public void pause() {
      try {
         if(this.music != null) {
            this.music.pause();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
