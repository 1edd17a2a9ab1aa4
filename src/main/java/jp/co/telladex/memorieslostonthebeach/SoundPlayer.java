/*
 * Plays one of thirteen sound effects through a single static MediaPlayer shared by every caller.
 * Each playSound call first stops and releases any previous player, so at most one effect plays at
 * a time. Then it creates a player for the matching R.raw resource and starts it. Exceptions from
 * creating or starting the player are absorbed.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundPlayer {
  /**
   * Static, so a sound started by one call is stopped by the next call.
   */
  private static MediaPlayer player = null;

  private boolean enabled;

  public SoundPlayer() {
    enabled = true;
  }

  public static void playSound(final Context context, final int soundId) {
    // With music turned off it returns before touching player, so a sound already playing keeps
    // going.
    if (!Prefs.isMusicEnabled(context)) {
      return;
    }

    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }

    boolean ready = false;
    // Ids 1 to 13 map to se01 to se13. Any other id leaves player null and nothing plays, although
    // the earlier sound has already been released.
    switch (soundId) {
    case 1:
      try {
        player = MediaPlayer.create(context, R.raw.se01);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 2:
      try {
        player = MediaPlayer.create(context, R.raw.se02);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 3:
      try {
        player = MediaPlayer.create(context, R.raw.se03);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 4:
      try {
        player = MediaPlayer.create(context, R.raw.se04);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 5:
      try {
        player = MediaPlayer.create(context, R.raw.se05);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 6:
      try {
        player = MediaPlayer.create(context, R.raw.se06);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 7:
      try {
        player = MediaPlayer.create(context, R.raw.se07);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 8:
      try {
        player = MediaPlayer.create(context, R.raw.se08);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 9:
      try {
        player = MediaPlayer.create(context, R.raw.se09);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 10:
      try {
        player = MediaPlayer.create(context, R.raw.se10);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 11:
      try {
        player = MediaPlayer.create(context, R.raw.se11);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 12:
      try {
        player = MediaPlayer.create(context, R.raw.se12);
        ready = true;
      } catch (Exception e) {
      }
      break;
    case 13:
      try {
        player = MediaPlayer.create(context, R.raw.se13);
        ready = true;
      } catch (Exception e) {
      }
      break;
    }

    // ready is set only after create returns without throwing.
    if (ready) {
      try {
        player.start();
      } catch (Exception e) {
      }
    }
  }
}
