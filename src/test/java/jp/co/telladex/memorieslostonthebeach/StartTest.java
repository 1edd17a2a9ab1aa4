/*
 * Checks that a newly built Play leaves the game waiting on scene zero, with the title text
 * showing.
 */
package jp.co.telladex.memorieslostonthebeach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game starts as the README's start command starts it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void theLoopReachesTheTitlesWaitWithItsText() {
    Play play = new Play();
    try {
      assertTrue(play.game.waiting);
      assertEquals(0, play.game.findSceneForRow(play.game.scriptRow));
      assertEquals("Memories Lost on the Beach\nTap to start", play.game.storyText.getText());
    } finally {
      // Runs in finally so that the play is stopped even when an assertion fails.
      play.stop();
    }
  }
}
