package jp.co.telladex.memorieslostonthebeach;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the game as a player would: starts the activity with its display surface, sends taps and
 * flings through the activity's touch events, and waits for the loop thread.
 */
final class Play {
  final ActivityController<MemoriesLostontheBeach> controller;
  final MemoriesLostontheBeach game;
  final DeviceSurface surface;

  Play() {
    // setup() takes the activity through create, start and resume, so its views exist before the
    // surface attaches.
    controller = Robolectric.buildActivity(MemoriesLostontheBeach.class).setup();
    game = controller.get();
    surface = DeviceSurface.attach(game);
    // Every Play begins at the title, scene 0, already waiting with its text fully shown.
    waitScene(0);
  }

  /** Lets the device play sounds, and lists the players that the game creates. */
  static List<ShadowMediaPlayer> soundPlayers() {
    List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    // Each source reports 100 ms of length and no preparation delay, so the shadow players can
    // prepare and start.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    // The listener is in place only for players created after this call, so call it before new
    // Play().
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    return players;
  }

  /** Ends the loop thread. */
  void stop() {
    surface.detach();
  }

  /** Waits, running the main thread's tasks, until the condition holds; fails after 10 s. */
  void until(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for " + what + " in N" + game.findSceneForRow(game.scriptRow)
            + " at row " + game.scriptRow + (game.waiting ? ", waiting" : ", running")
            + ", text " + game.storyText.getText() + ", flags " + game.flags);
      }
      // Main-thread tasks, such as posted text fields and timed waits, run only here; the loop
      // thread cannot run them.
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * Waits until the script waits in the scene, its buttons are updated and its text, if any, is
   * fully shown.
   */
  void waitScene(int scene) {
    // The no-scene flags must agree with the wait's targets, so the arrow buttons have caught up
    // before a test taps them.
    until("a wait in N" + scene, () -> game.waiting && !game.waitTimeActive
        && game.findSceneForRow(game.scriptRow) == scene
        && game.noLeftScene == (game.leftScene == null)
        && game.noBackScene == (game.backScene == null)
        && (game.storyText.getText() == null
            || game.shownTextLength >= game.storyText.getText().length()));
  }

  String flag(String name) {
    return game.flags.get(name);
  }

  /** Screen x of a design x (the script's 240-unit coordinates). */
  float x(float designX) {
    // E.g. on a 480-pixel-wide screen, design x 120 is screen x 240.
    return designX * game.getResources().getDisplayMetrics().widthPixels / 240f;
  }

  /** Screen y of a design y in the game area, below the item bar and the status bar. */
  float y(float designY) {
    // x(1) is the pixels per design unit, so design y scales the same way as x.
    return Math.round(120f * game.ratioH) + designY * x(1) + game.statusBarHeight;
  }

  /** Taps the screen at design coordinates in the game area. */
  void tapArea(float designX, float designY) {
    tap(x(designX), y(designY));
  }

  /** Taps the middle of a button's or icon's hotspot. */
  void tapHotspot(int id) {
    String[] rect = (String[]) game.hotspotRects.get(Integer.toString(id));
    // Each rect holds left, width, top and height as strings; the rects leave out the status bar,
    // so its height is added.
    tap(Float.parseFloat(rect[0]) + Float.parseFloat(rect[1]) / 2,
        Float.parseFloat(rect[2]) + Float.parseFloat(rect[3]) / 2 + game.statusBarHeight);
  }

  /** Whether an overlay sprite (buttons, icons) has the sub-rank. */
  boolean overlayHas(int subRank) {
    for (Object sprite : game.overlaySprites) {
      if (((ImageEntry) sprite).getSubRank() == subRank) {
        return true;
      }
    }
    return false;
  }

  /** The labels of the sprites, in drawing order. */
  static String labels(Iterable<?> sprites) {
    StringBuilder out = new StringBuilder();
    for (Object sprite : sprites) {
      out.append(out.length() > 0 ? "," : "").append(((ImageEntry) sprite).getLabel());
    }
    return out.toString();
  }

  /** Lets the loop run a few frames. */
  void frames() {
    try {
      Thread.sleep(200);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Taps item n's slot in the item bar. */
  void tapItem(int n) {
    // Eight slots per row: item 9 is column 1 of row 1, tapped at 1.5 item widths across and 1.5
    // item heights down.
    tap(game.itemWidth * (n % 8 + 0.5f),
        game.itemHeight * (n / 8 + 0.5f) + game.statusBarHeight);
  }

  /**
   * Each gesture starts 1 s after the last one, far apart enough that separate taps never join
   * into a double tap.
   */
  private long clock = 10000;

  /** Taps the screen at screen coordinates. */
  void tap(float x, float y) {
    clock += 1000;
    touch(MotionEvent.ACTION_DOWN, clock, x, y);
    // Up follows down by 50 ms, a short tap.
    touch(MotionEvent.ACTION_UP, clock + 50, x, y);
  }

  /** Taps twice in quick succession. */
  void doubleTap(float x, float y) {
    clock += 1000;
    touch(MotionEvent.ACTION_DOWN, clock, x, y);
    touch(MotionEvent.ACTION_UP, clock + 50, x, y);
    // The second down comes 100 ms after the first up, inside the double-tap window.
    touch(MotionEvent.ACTION_DOWN, clock + 150, x, y);
    touch(MotionEvent.ACTION_UP, clock + 200, x, y);
  }

  /** Flings from one screen point to another in a tenth of a second. */
  void fling(float x1, float y1, float x2, float y2) {
    clock += 1000;
    // Five events 25 ms apart: down, three moves at quarter steps, then up on the end point, 100
    // ms in all.
    for (int i = 0; i <= 4; i++) {
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      touch(action, clock + 25 * i, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
    }
  }

  private void touch(int action, long time, float x, float y) {
    // Down time is the gesture's start and event time is this step, so the moves and the up belong
    // to one gesture.
    MotionEvent event = MotionEvent.obtain(clock, time, action, x, y, 0);
    game.dispatchTouchEvent(event);
    event.recycle();
  }

  /** From the title to the menu. */
  void toMenu() {
    // 120 is the middle of the 240-unit design width.
    tapArea(120, 100);
    waitScene(50);
  }

  /** From the title to the beach, through New game. */
  void toBeach() {
    toMenu();
    // New game on the menu; 120,47 is Continue.
    tapArea(120, 17);
    waitScene(60);
  }
}
