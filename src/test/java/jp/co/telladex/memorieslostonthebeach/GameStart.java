/*
 * Smoke run: starts the activity with a display surface, polls every 20 ms for up to 10 s until
 * the script waits with story text shown, detaches the surface, then prints the scene, text,
 * sprite labels and hotspot keys.
 */
package jp.co.telladex.memorieslostonthebeach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the game, lets its loop run the script until it first waits, and
 * prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

  @Test
  public void start() throws Exception {
    MemoriesLostontheBeach game =
        Robolectric.buildActivity(MemoriesLostontheBeach.class).setup().get();
    DeviceSurface surface = DeviceSurface.attach(game);
    long end = System.currentTimeMillis() + 10000;
    while (!(game.waiting && game.storyText.getText() != null)
        && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
    // Detaching ends the loop thread, so the state no longer changes while it is printed.
    surface.detach();
    // The scene is padded to three digits, so 60 prints as N060, the form that jump commands use.
    System.out.println("scene: N" + String.format("%03d", game.findSceneForRow(game.scriptRow))
        + (game.waiting ? ", waiting" : ", running"));
    System.out.println("text: " + game.storyText.getText().replace("\n", " / "));
    for (Object sprite : game.sceneSprites) {
      ImageEntry entry = (ImageEntry) sprite;
      System.out.println("sprite: " + entry.getLabel() + " at " + entry.getX() + "," + entry.getY());
    }
    for (Object sprite : game.overlaySprites) {
      ImageEntry entry = (ImageEntry) sprite;
      System.out.println("overlay: " + entry.getLabel() + " at " + entry.getX() + "," + entry.getY());
    }
    System.out.println("hotspots: " + game.hotspotRects.keySet());
  }
}
