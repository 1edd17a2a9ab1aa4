/*
 * Checks the script engine on the shipped script, either by playing through Play or, through
 * stoppedAtTitle, by stopping the loop at the title and feeding single commands to analyzeScript,
 * then reading flags, sprite sets, drawable lists and the script position.
 */
package jp.co.telladex.memorieslostonthebeach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.preference.PreferenceManager;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The script engine's jobs, played from the start on the shipped script. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {
  private Play play;

  @After
  public void stop() {
    play.stop();
  }

  private DrawCommand only(List<?> drawables) {
    // Fails unless the list holds exactly one command, so a duplicate draw is caught as well.
    assertEquals(1, drawables.size());
    return (DrawCommand) drawables.get(0);
  }

  /** Starts the game and stops its loop at the title, to drive the script line by line. */
  private MemoriesLostontheBeach stoppedAtTitle() {
    play = new Play();
    // Play's constructor has already waited at N000, so stopping here leaves a settled title for
    // the direct calls.
    play.stop();
    return play.game;
  }

  @Test
  public void storyTextTypesOutWithTheKeySoundAndTapsShowThenClearIt() {
    play = new Play();
    // The sound pool is a private static field of SoundManager, read by reflection; the key sound
    // has played by the time the title waits.
    SoundPool keys = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
    assertTrue(shadowOf(keys).wasResourcePlayed(R.raw.se02));
    play.toMenu();
    play.tapArea(120, 17);
    play.until("the beach's text", () -> play.game.waiting && play.game.storyText.getText() != null
        && play.game.findSceneForRow(play.game.scriptRow) == 60);
    String text = play.game.storyText.getText();
    assertEquals("A quiet beach.\nWaves wash over the sand.", text);
    // The wait is caught while the text is still typing, so fewer characters are shown than it
    // holds.
    assertTrue(play.game.shownTextLength < text.length());

    // The first tap shows the rest at once; the second clears the text.
    play.tapArea(120, 150);
    assertEquals(text.length(), play.game.shownTextLength);
    assertEquals(text, play.game.storyText.getText());
    play.tapArea(120, 150);
    assertNull(play.game.storyText.getText());
  }

  @Test
  public void scenePicturesAreLoadedDrawnTrimmedRemovedAndCleared() {
    play = new Play();
    assertEquals("title_0", Play.labels(play.game.sceneSprites));
    String title = shadowOf(((ImageEntry) play.game.sceneSprites.first()).getBitmap())
        .getDescription();
    // The English locale picks the title picture with the _en suffix.
    assertTrue(title, title.contains("title_0_en"));

    play.toBeach();
    assertEquals("beach_0,beach_3", Play.labels(play.game.sceneSprites));
    assertFalse(((ImageEntry) play.game.sceneSprites.last()).getBitmap().isRecycled());
    String beach = shadowOf(((ImageEntry) play.game.sceneSprites.first()).getBitmap())
        .getDescription();
    // The beach picture takes no locale suffix, so "beach_0_" must not appear in its name.
    assertTrue(beach, beach.contains("beach_0") && !beach.contains("beach_0_"));
    assertTrue(play.game.backgroundBitmap != null);
    assertTrue(play.overlayHas(101) && play.overlayHas(102) && play.overlayHas(50));

    play.tapArea(165, 110);
    play.until("the notice popup", () -> play.game.drawingPopup);
    // Taking the shell replaces beach_3 with the notice's popup_0.
    assertEquals("beach_0,popup_0", Play.labels(play.game.sceneSprites));

    play.stop();
    // GC empties both the overlay sprites and the hotspot rectangles.
    play.game.analyzeScript("GC");
    assertTrue(play.game.overlaySprites.isEmpty());
    assertTrue(play.game.hotspotRects.isEmpty());
  }

  @Test
  public void onScreenTextsShowMessagesFlagsAndRegistersAndClear() {
    MemoriesLostontheBeach game = stoppedAtTitle();
    game.analyzeScript("SF3=7,SR5=9");
    // Everything after the sixth argument is the message, its commas and trailing comma included.
    game.analyzeScript("DM1,10,10,0,0,0,Hello, sea,");
    assertEquals("Hello, sea,", only(game.messageDrawables).getText());
    game.analyzeScript("DF3,10,30,0,0,0");
    game.analyzeScript("DR5,10,50,0,0,0");
    // Ids above 500 go to the popup lists yet show the same values: DF503 shows F3's 7 and DR505
    // shows R5's 9.
    game.analyzeScript("DF503,10,30,0,0,0");
    game.analyzeScript("DR505,10,50,0,0,0");
    assertEquals("7", only(game.flagDrawables).getText());
    assertEquals("9", only(game.registDrawables).getText());
    assertEquals("7", only(game.popupFlagDrawables).getText());
    assertEquals("9", only(game.popupRegistDrawables).getText());

    // The C2 forms clear only the popup lists; the plain C forms clear the rest.
    game.analyzeScript("DFC2");
    game.analyzeScript("DRC2");
    assertTrue(game.popupFlagDrawables.isEmpty() && game.popupRegistDrawables.isEmpty());
    assertEquals(1, game.flagDrawables.size());
    assertEquals(1, game.registDrawables.size());
    game.analyzeScript("DFC");
    game.analyzeScript("DRC");
    game.analyzeScript("DMC");
    assertTrue(game.flagDrawables.isEmpty() && game.registDrawables.isEmpty()
        && game.messageDrawables.isEmpty());

    game.analyzeScript("HM30,15,60,30,255,0,0,128");
    // The design box 30,15,60,30 is stored in device pixels as 40,100,80,40, and the colour's last
    // value, 128, moves to the front.
    assertEquals("40,100,80,40,128,255,0,0", game.hotspotBoxes.get(0));
  }

  @Test
  public void flagsAreSetByOperationsAndConditionsPickWhatRuns() {
    MemoriesLostontheBeach game = stoppedAtTitle();
    game.analyzeScript("SF1=5");
    // "=+3" adds to the current value: 5 + 3 = 8; then 8 - 2 = 6 and 6 * 4 = 24.
    game.analyzeScript("SF1=+3");
    assertEquals("8", game.flags.get("F1"));
    game.analyzeScript("SF1=-2");
    game.analyzeScript("SF1=*4");
    assertEquals("24", game.flags.get("F1"));

    Set<String> drawn = new HashSet<String>();
    // Q2,3 stores a value from 0 to 2 in R2; 60 draws are expected to hit all three.
    for (int i = 0; i < 60; i++) {
      game.analyzeScript("Q2,3");
      drawn.add(game.flags.get("R2"));
    }
    assertEquals(new HashSet<String>(List.of("0", "1", "2")), drawn);

    game.analyzeScript("if,F1=24,SF2=1");
    game.analyzeScript("if,F1=0,SF3=1");
    game.analyzeScript("ifn,F1=0,SF4=1");
    game.analyzeScript("ifn,F1=24,SF5=1");
    // Every condition must hold: F1, F2 and R2's current value all match here, while the unset I7
    // fails the next line.
    game.analyzeScript("if,F1=24,F2=1,R2=" + game.flags.get("R2") + ",SF6=1");
    game.analyzeScript("if,F1=24,I7=1,SF7=1");
    assertEquals("1", game.flags.get("F2"));
    assertNull(game.flags.get("F3"));
    assertEquals("1", game.flags.get("F4"));
    assertNull(game.flags.get("F5"));
    assertEquals("1", game.flags.get("F6"));
    assertNull(game.flags.get("F7"));

    // The T command after a condition keeps its commas and doubled spaces.
    game.analyzeScript("if,F1=24,T Oh, the sea  is calm.");
    assertEquals("Oh, the sea  is calm.", game.storyText.getText());

    game.analyzeScript("SS");
    assertTrue(game.flags.isEmpty());
  }

  @Test
  public void jumpsGroupsLoopsAndWaitsMoveTheScript() {
    MemoriesLostontheBeach game = stoppedAtTitle();
    game.analyzeScript("DM9,0,0,0,0,0,old");
    // Jumping to a scene moves to its first row and drops the message drawables.
    game.analyzeScript("JN060");
    assertEquals(game.sceneRows[60], game.scriptRow);
    assertTrue(game.messageDrawables.isEmpty());

    int row = game.scriptRow + 3;
    game.scriptRow = row;
    // Jg jumps into a group, and @ returns to the row it jumped from.
    game.analyzeScript("Jg148");
    assertEquals(148, game.findGroupForRow(game.scriptRow));
    game.analyzeScript("@");
    assertEquals(row, game.scriptRow);

    // The scene-62 rows are scanned before Jz2, whose target row then reads "z2".
    game.scanAhead(game.sceneRows[62]);
    game.analyzeScript("Jz2");
    assertEquals("z2", game.readScriptText(game.scriptLineIndex[game.scriptRow][0],
        game.scriptLineIndex[game.scriptRow][1]));

    game.scriptRow = row;
    // WL marks the row, and L goes back to it and sets jumpPending.
    game.analyzeScript("WL");
    game.scriptRow = row + 4;
    game.jumpPending = false;
    game.analyzeScript("L");
    assertEquals(row, game.scriptRow);
    assertTrue(game.jumpPending);

    game.waiting = false;
    // The WT45 wait ends when 2000 ms have passed on the main looper: at 1999 ms it still waits.
    game.analyzeScript("WT45");
    assertTrue(game.waiting && game.waitTimeActive);
    ShadowLooper.idleMainLooper(1999, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertTrue(game.waiting);
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertFalse(game.waiting || game.waitTimeActive);

    game.jumpPending = false;
    // WK20 waits without a pending jump; WK14 waits with one.
    game.analyzeScript("WK20");
    assertTrue(game.waiting && !game.jumpPending);
    game.waiting = false;
    game.analyzeScript("WK14");
    assertTrue(game.waiting && game.jumpPending);
    game.waiting = false;
    // W takes the left and back scenes from its arguments, here N061 and N050.
    game.analyzeScript("W,1N061,3N050");
    assertTrue(game.waiting);
    assertEquals("N061", game.leftScene);
    assertEquals("N050", game.backScene);
  }

  @Test
  public void hotspotsRunTheirLabelOrTheirScene() {
    play = new Play();
    int title = play.game.scriptRow;
    // The hotspot is defined while the row sits inside scene 61, then the title's row is restored;
    // a tap on the 240x180 area then leads into N061.
    play.game.scriptRow = play.game.sceneRows[61] + 1;
    play.game.analyzeScript("A9,0,0,240,180");
    play.game.scriptRow = title;
    play.tapArea(120, 90);
    play.waitScene(61);

    play.tapArea(120, 90);
    play.waitScene(61);
    // A second tap there sets R1 to 6 and shows the castle text.
    assertEquals("6", play.flag("R1"));
    assertEquals("Something is missing from the castle.", play.game.storyText.getText());

    // After AC6 the same tap leaves R1 at 0.
    play.game.analyzeScript("AC6");
    play.game.analyzeScript("SR1=0");
    play.tapArea(120, 90);
    play.frames();
    assertEquals("0", play.flag("R1"));

    // AG names a scene instead, so a tap inside its box goes straight to N060.
    play.game.analyzeScript("AG40,0,0,100,100,N060");
    play.tap(60, 60 + play.game.statusBarHeight);
    play.waitScene(60);
  }

  @Test
  public void arrowsAndFlingsGoToTheWaitsScenesUnlessNoneOrBlocked() {
    play = new Play();
    play.toMenu();
    // The menu shows no arrows and ignores the fling.
    assertFalse(play.overlayHas(101) || play.overlayHas(103));
    play.fling(play.x(200), play.y(90), play.x(40), play.y(90));
    play.frames();
    assertEquals(50, play.game.findSceneForRow(play.game.scriptRow));

    play.tapArea(120, 17);
    play.waitScene(60);
    assertTrue(play.overlayHas(101) && play.overlayHas(102) && !play.overlayHas(103));
    // On the beach a right-to-left fling leads to N062, which adds arrow 103; two taps on it
    // return to N060.
    play.fling(play.x(200), play.y(90), play.x(40), play.y(90));
    play.waitScene(62);
    assertTrue(play.overlayHas(103));
    play.tapHotspot(103);
    play.tapHotspot(103);
    play.waitScene(60);
    play.fling(play.x(40), play.y(90), play.x(200), play.y(90));
    play.waitScene(61);
    // A downward fling from N061 leads back to N060.
    play.fling(play.x(120), play.y(20), play.x(120), play.y(170));
    play.waitScene(60);
    play.tapHotspot(101);
    play.waitScene(61);

    // With R39 set to 1, flings and arrow taps leave the script in N061.
    play.game.analyzeScript("SR39=1");
    play.fling(play.x(40), play.y(90), play.x(200), play.y(90));
    play.tapHotspot(101);
    play.frames();
    assertEquals(61, play.game.findSceneForRow(play.game.scriptRow));
  }

  @Test
  public void soundsPlayOneAtATimeAndTheToggleSwapsItsIcons() {
    List<ShadowMediaPlayer> players = Play.soundPlayers();
    play = new Play();
    play.toMenu();
    // Each tap at (120,77) on the menu toggles sound and swaps icons 36 and 37; a double tap
    // leaves it on.
    play.tapArea(120, 77);
    assertFalse(play.game.soundEnabled);
    assertTrue(play.overlayHas(37) && !play.overlayHas(36));
    play.tapArea(120, 77);
    assertTrue(play.game.soundEnabled);
    assertTrue(play.overlayHas(36) && !play.overlayHas(37));
    play.doubleTap(play.x(120), play.y(77));
    assertTrue(play.game.soundEnabled);

    play.tapArea(120, 17);
    play.waitScene(60);
    ShadowMediaPlayer waves = players.get(players.size() - 1);
    assertEquals(R.raw.se01, waves.getSourceResId());
    assertEquals(ShadowMediaPlayer.State.STARTED, waves.getState());
    play.fling(play.x(40), play.y(90), play.x(200), play.y(90));
    play.waitScene(61);
    // Changing scene ends the waves player and starts a new one.
    assertEquals(ShadowMediaPlayer.State.END, waves.getState());
    assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());

    PreferenceManager.getDefaultSharedPreferences(play.game).edit()
        .putBoolean("music", false).commit();
    int played = players.size();
    play.fling(play.x(200), play.y(90), play.x(40), play.y(90));
    play.waitScene(60);
    // With the "music" preference off, moving scene creates no player.
    assertEquals(played, players.size());
  }

  @Test
  @Config(qualifiers = "ja-rJP")
  public void aJapaneseDevicePlaysTheJapaneseScriptAndPictures() {
    play = new Play();
    // A Japanese device gets the Japanese script and title picture.
    assertEquals("渚に消えた記憶\nタップしてスタート", play.game.storyText.getText());
    String title = shadowOf(((ImageEntry) play.game.sceneSprites.first()).getBitmap())
        .getDescription();
    assertTrue(title, title.contains("title_0_ja"));
  }

  @Test
  @Config(qualifiers = "fr-rFR")
  public void anotherLocalePlaysTheEnglishScript() {
    play = new Play();
    // A French device falls back to the English script.
    assertEquals("Memories Lost on the Beach\nTap to start", play.game.storyText.getText());
  }
}
