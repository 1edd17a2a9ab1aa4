/*
 * Checks parsing and ordering rules on plain objects, passing null where a constructor takes the
 * game, so no activity or loop runs: story-text splitting, argument splitting, answer lists and
 * sprite order.
 */
package jp.co.telladex.memorieslostonthebeach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the script engine's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

  @Test
  public void storyTextKeepsAtMostThreeLines() {
    LineSplitter lines = new LineSplitter(null);
    // '*' splits the lines and the outer spaces go; the fourth line is dropped, and text with no
    // '*' stays as it is.
    lines.setText(" one*two*three*four ");
    assertEquals("one\ntwo\nthree", lines.getText());
    lines.setText("alone");
    assertEquals("alone", lines.getText());
  }

  @Test
  public void argumentsDropCommentsOnShortCommandsAndLeadingCommas() {
    // A leading comma and a '/' comment are dropped here, but with seven arguments the slash stays
    // inside the last one as "a/b"; a lone comma gives null.
    assertArrayEquals(new String[] {"1", "2"}, MemoriesLostontheBeach.splitArguments(",1, 2/note"));
    assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "a/b"},
        MemoriesLostontheBeach.splitArguments("1,2,3,4,5,6,a/b"));
    assertNull(MemoriesLostontheBeach.splitArguments(","));
  }

  @Test
  public void answersAreACommaListBeforeASlashAndEmptyNeverMatches() {
    InputFieldManager fields = new InputFieldManager(null);
    // Only the part before '/' is the answer list: "TIDE" matches an entry, "hint" does not, empty
    // never matches, and field 2 has no list.
    fields.getEditTexts().put("1", " tide , TIDE/hint");
    assertTrue(fields.listContains(1, "TIDE"));
    assertFalse(fields.listContains(1, "hint"));
    assertFalse(fields.listContains(1, ""));
    assertFalse(fields.listContains(2, "tide"));
  }

  @Test
  public void spritesDrawByRankThenHigherSubRankFirst() {
    // Rank 1 comes before rank 2, and within rank 1 sub-rank 9 comes before sub-rank 1, giving
    // high,low,over.
    TreeSet<ImageEntry> sprites = new TreeSet<ImageEntry>();
    sprites.add(new ImageEntry(null, null, 0, 0, 2, 1, "over"));
    sprites.add(new ImageEntry(null, null, 0, 0, 1, 1, "low"));
    sprites.add(new ImageEntry(null, null, 0, 0, 1, 9, "high"));
    assertEquals("high,low,over", Play.labels(sprites));
  }
}
