/*
 * Wraps a libGDX Sound loaded from an internal file path. Playback calls do nothing and return -1
 * when no sound is loaded, and exceptions are printed, not thrown.
 */
package app.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class SoundEffect extends AudioAsset {
   public Sound sound;
   public float volume = 1.0F;
   public boolean loaded = false;
   public float speed = 1.0F;

   public SoundEffect(String path) {
      this.path = path;
   }

   public void load() {
      // loaded becomes true even if newSound throws, so a failed load is never retried and sound
      // stays null.
      if(!this.loaded) {
         try {
            this.sound = Gdx.audio.newSound(Gdx.files.internal(this.path));
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.loaded = true;
      }
   }

   public long loop() {
      if(this.sound != null) {
         try {
            return this.sound.loop(this.volume * this.speed);
         } catch (Exception e) {
            e.printStackTrace();
            return -1L;
         }
      }

      return -1L;
   }

   public void pause() {
      if(this.sound != null) {
         try {
            this.sound.pause();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public long play() {
      if(this.sound != null) {
         try {
            // volume * speed is passed as the volume, so the defaults give 1.0 * 1.0 = 1.0. The id
            // returned by libGDX is passed back to the caller.
            return this.sound.play(this.volume * this.speed);
         } catch (Exception e) {
            e.printStackTrace();
            return -1L;
         }
      }

      return -1L;
   }

   public void resume() {
      if(this.sound != null) {
         try {
            this.sound.resume();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
