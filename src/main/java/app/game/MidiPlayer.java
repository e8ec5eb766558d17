/*
 * Wraps one looping MIDI track loaded from a classpath resource. The constructor realizes and
 * prefetches the player, so play only has to start it, and stop rewinds to the beginning so the
 * next play starts from the top. If loading fails, the exception is printed and player stays null,
 * and play and stop then do nothing.
 */
package app.game;

import app.sdk.pay.SmsPayHelper;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayer {
   private Player player;
   public String resourcePath;
   public boolean playing;

   public MidiPlayer(String path) {
      try {
         this.resourcePath = path;
         InputStream in = this.getClass().getResourceAsStream(this.resourcePath);
         this.player = Manager.createPlayer(in, "audio/midi");
         this.player.realize();
         this.player.prefetch();
         // -1 makes the track repeat until it is stopped.
         this.player.setLoopCount(-1);
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void play() {
      if(this.player != null) {
         try {
            this.playing = true;
            this.player.start();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   public final void stop() {
      if(this.player != null) {
         try {
            this.playing = false;
            this.player.stop();
            // Rewinding here means a later play restarts the track instead of resuming it.
            this.player.setMediaTime(0L);
            // these handsets need the player released after stopping
            if(this.player.getState() != Player.UNREALIZED && this.player.getState() != Player.CLOSED) {
               if(SmsPayHelper.phoneModel.equals("N6230i") || SmsPayHelper.phoneModel.equals("E2")) {
                  this.player.deallocate();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
