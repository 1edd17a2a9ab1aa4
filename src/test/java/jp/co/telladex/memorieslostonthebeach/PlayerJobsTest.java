/*
 * Plays the shipped game through Play to check inventory, text fields, saving, options, help and
 * ads. Each test builds its own Play, and the @After method detaches its surface so no loop thread
 * outlives a test. Tests that call analyzeScript directly stop the loop first, so flags and
 * sprites change only from the test thread. Saved values are read back from the preferences file
 * named after the package.
 */
package jp.co.telladex.memorieslostonthebeach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.ads.AdView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Inventory, text fields, saving, options, help and ads, played from the start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
  private Play play;

  @After
  public void stop() {
    play.stop();
  }

  private SharedPreferences saved() {
    return play.game.getSharedPreferences(play.game.getPackageName(), Context.MODE_PRIVATE);
  }

  private void idle(long millis) {
    // Advances the main looper's clock by the given time, running the tasks posted with delays up
    // to it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Picks up the shell on the beach and closes its notice. */
  private void pickUpShell() {
    // Each tap is followed by a waitScene, so the next tap meets a script that is waiting again;
    // the tap at (120,150) closes the notice.
    play.tapArea(165, 110);
    play.until("the notice popup", () -> play.game.drawingPopup);
    play.waitScene(60);
    play.tapArea(120, 150);
    play.until("the popup closed", () -> !play.game.drawingPopup);
    play.waitScene(60);
  }

  private void toTheBox() {
    // A right-to-left fling across the middle of the game area leads from the beach, N060, to the
    // box's scene, N062.
    play.fling(play.x(200), play.y(90), play.x(40), play.y(90));
    play.waitScene(62);
  }

  private EditText field(int area) {
    // Looks the field up by the view id that the password prompt gave its area, so it returns null
    // once the field is removed.
    return (EditText) play.game.findViewById(play.game.passwordPrompt.getViewId(area));
  }

  private boolean keyboardShown() {
    return shadowOf((InputMethodManager) play.game.getSystemService(Context.INPUT_METHOD_SERVICE))
        .isSoftInputVisible();
  }

  private <T extends View> T view(int id) {
    return (T) play.game.findViewById(id);
  }

  @Test
  public void itemsArePickedUpSelectedAndOpenedInTheirPopup() {
    play = new Play();
    play.toBeach();
    // The first four values are x, width, y and height, as tapHotspot reads them: slot 0 (id 150)
    // and slot 8 (id 158) share x 0 and width 40, and 158 sits one 40-unit row lower, matching
    // tapItem's eight slots per row.
    assertEquals("0,40,0,40", String.join(",", java.util.Arrays.copyOf(
        (String[]) play.game.hotspotRects.get("150"), 4)));
    assertEquals("0,40,40,40", String.join(",", java.util.Arrays.copyOf(
        (String[]) play.game.hotspotRects.get("158"), 4)));

    play.tapArea(165, 110);
    play.until("the notice popup", () -> play.game.drawingPopup);
    play.until("the shell's icon", () -> Play.labels(play.game.overlaySprites)
        .contains("item_icon_0_0"));
    assertEquals("1", play.flag("I0"));
    play.waitScene(60);
    play.tapArea(120, 150);
    play.until("the popup closed", () -> !play.game.drawingPopup);
    assertEquals("-1", play.flag("R4"));

    play.tapItem(0);
    // R3 holds the selected slot plus one, so slot 0 reads 1.
    assertEquals("1", play.flag("R3"));
    // Double-tapping the selected slot's middle opens its item window, which puts 0 in R4 and R23.
    play.doubleTap(20, 20 + play.game.statusBarHeight);
    assertEquals("0", play.flag("R4"));
    assertEquals("0", play.flag("R23"));
    play.until("the item window", () -> play.game.drawingPopup
        && Play.labels(play.game.sceneSprites).contains("popup_1"));
    play.waitScene(60);
    // Tapping (80,40) inside the window sets R1 to 18 and shows the shell's two-line text.
    play.tapArea(80, 40);
    play.waitScene(60);
    assertEquals("18", play.flag("R1"));
    assertEquals("A small pink shell.\nIt smells of the sea.", play.game.storyText.getText());

    // Closing the window undoes its state: R4 goes back to -1, R1 to 0, and the popup_1 sprite is
    // removed.
    play.tapArea(120, 150);
    play.until("the item window closed", () -> !play.game.drawingPopup);
    assertEquals("-1", play.flag("R4"));
    assertEquals("0", play.flag("R1"));
    assertFalse(Play.labels(play.game.sceneSprites).contains("popup_1"));
  }

  @Test
  public void anItemsFlagPicksItsIconAndASpentItemCannotBeSelected() {
    play = new Play();
    play.toMenu();
    play.stop();
    MemoriesLostontheBeach game = play.game;
    game.analyzeScript("SI0=7");
    // The icon follows the item's flag: I0 at 1 showed item_icon_0_0 in the pickup test, while 7
    // shows item_icon_0_2.
    assertTrue(Play.labels(game.overlaySprites).contains("item_icon_0_2"));
    game.analyzeScript("SR3=1");
    // With slot 0 selected, setting I0 to 10 clears R3 to 0 and hides item 0, after which a tap
    // and a double tap on its slot select and open nothing.
    game.analyzeScript("SI0=10");
    assertEquals("0", game.flags.get("R3"));
    assertTrue(game.hiddenItemIds.contains(0));
    play.tapItem(0);
    play.doubleTap(20, 20 + game.statusBarHeight);
    assertEquals("0", game.flags.get("R3"));
    assertNull(game.flags.get("R4"));
  }

  @Test
  public void theSelectionBoxFramesTheSelectedSlotInTheSecondRow() {
    play = new Play();
    play.toMenu();
    play.stop();
    // R3 of 16 is slot 15: column 15 % 8 = 7 and row 15 / 8 = 1, so the red lines must run from 7
    // to 8 item widths.
    play.game.flags.put("R3", "16");
    List<Float> xs = new ArrayList<Float>();
    // The view with id 111 holds the game surface as its first child and the ad as its fifth.
    GameSurfaceView screen =
        (GameSurfaceView) ((ViewGroup) play.game.findViewById(111)).getChildAt(0);
    // This canvas only records the x ends of red lines, so the box is measured without drawing
    // anything.
    screen.onDraw(new Canvas() {
      @Override
      public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
        if (paint.getColor() == Color.RED) {
          xs.add(startX);
          xs.add(stopX);
        }
      }
    });
    assertEquals(7f * play.game.itemWidth, Collections.min(xs), 0.5f);
    assertEquals(8f * play.game.itemWidth, Collections.max(xs), 0.5f);
  }

  @Test
  public void textFieldsTakeAnswersThatOpenTheBox() {
    play = new Play();
    play.toBeach();
    toTheBox();
    EditText word = field(1);
    EditText number = field(2);
    // Input type 2 is Android's number class; the word field is limited to 8 characters at 15-unit
    // text, and the keyboard opens with the fields.
    assertEquals(2, number.getInputType());
    assertEquals(8, ((InputFilter.LengthFilter) word.getFilters()[0]).getMax());
    assertEquals(15f, word.getTextSize(), 0.01f);
    assertTrue(keyboardShown());
    word.setText("sand");
    word.requestFocus();
    // Focusing a field clears it, so the answers below are typed after focus.
    assertEquals("", word.getText().toString());

    word.setText("sand");
    number.setText("1");
    // Tapping (170,45) checks the answers; a wrong pair keeps both fields and prints the lock
    // message.
    play.tapArea(170, 45);
    play.waitScene(62);
    assertEquals("The lock does not move.", play.game.storyText.getText());
    assertTrue(field(1) != null);

    // With "TIDE" the box opens: the key's flag I8 is set, both fields leave the view tree and the
    // keyboard closes.
    word.setText("TIDE");
    play.tapArea(170, 45);
    play.until("the key's notice", () -> play.game.drawingPopup);
    assertEquals("1", play.flag("I8"));
    assertNull(play.game.findViewById(word.getId()));
    assertNull(play.game.findViewById(number.getId()));
    assertFalse(keyboardShown());
  }

  @Test
  public void textFieldsHideUnderAPopupAndGoWhenRemovedOrLeft() {
    play = new Play();
    play.toBeach();
    pickUpShell();
    toTheBox();
    play.doubleTap(20, 20 + play.game.statusBarHeight);
    // While the item window is up, both fields are GONE, and field 1 is VISIBLE again once the
    // window closes.
    play.until("the fields hidden", () -> play.game.drawingPopup
        && field(1).getVisibility() == View.GONE && field(2).getVisibility() == View.GONE);
    play.waitScene(62);
    play.tapArea(120, 150);
    play.until("the fields shown", () -> !play.game.drawingPopup
        && field(1).getVisibility() == View.VISIBLE);

    // PWC,2 removes field 2 only; leaving the scene with a left-to-right fling then removes field
    // 1 as well.
    play.game.analyzeScript("PWC,2");
    play.until("field 2 removed", () -> field(2) == null);
    assertTrue(field(1) != null);
    int word = field(1).getId();
    play.waitScene(62);
    play.fling(play.x(40), play.y(90), play.x(200), play.y(90));
    play.waitScene(60);
    assertNull(play.game.findViewById(word));
  }

  @Test
  public void theSaveButtonStoresTheFlagsButSessionOnes() {
    // Called before Play so the create listener also records the players made while the game
    // starts.
    List<ShadowMediaPlayer> players = Play.soundPlayers();
    play = new Play();
    play.toBeach();
    // Sub-ranks 49 and 50 are the options and save buttons, tapped below through hotspots 49 and
    // 50.
    assertTrue(play.overlayHas(49) && play.overlayHas(50));
    play.game.analyzeScript("SR22=1,SR39=0");
    play.tapHotspot(50);
    assertEquals("1", saved().getString("R24", null));
    assertEquals("1", saved().getString("R88", null));
    assertEquals("1", saved().getString("F1", null));
    // The save stores R24, R88 and F1 but leaves out session flags such as R22, R38 and R39, and
    // plays se07.
    assertFalse(saved().contains("R38") || saved().contains("R22") || saved().contains("R39"));
    assertEquals(R.raw.se07, players.get(players.size() - 1).getSourceResId());

    // R88 holds the autosave setting, so after saveStateValue with 2 the next save writes "2", as
    // turning autosave off does in the options test.
    MemoriesLostontheBeach.saveStateValue(play.game, 2);
    play.tapHotspot(50);
    assertEquals("2", saved().getString("R88", null));
  }

  @Test
  public void continueRestoresTheSavedFlagsAndItems() {
    play = new Play();
    play.toBeach();
    pickUpShell();
    play.tapHotspot(50);
    play.stop();
    // The whole activity is torn down, so the second Play can only get the shell back from the
    // saved preferences.
    play.controller.pause().stop().destroy();

    play = new Play();
    play.toMenu();
    play.tapArea(120, 47);
    play.waitScene(60);
    assertEquals("1", play.flag("I0"));
    assertEquals("2", play.flag("F1"));
    assertTrue(Play.labels(play.game.overlaySprites).contains("item_icon_0_0"));
    // Only beach_0 is drawn, as after the shell is taken in the scene test.
    assertEquals("beach_0", Play.labels(play.game.sceneSprites));
  }

  @Test
  public void leavingTheGameSavesOutsideTheTitleAndMenu() {
    play = new Play();
    play.controller.pause().resume();
    play.toMenu();
    play.controller.pause().resume();
    // Pausing on the title and on the menu stores nothing; pausing on the beach stores F1.
    assertTrue(saved().getAll().isEmpty());
    play.tapArea(120, 17);
    play.waitScene(60);
    play.controller.pause();
    assertEquals("1", saved().getString("F1", null));
  }

  @Test
  public void theEndingSavesAndRemovesTheButtonsAndTheTitleAllowsContinuing() {
    play = new Play();
    play.toBeach();
    play.stop();
    MemoriesLostontheBeach game = play.game;
    // Jumping to N070 saves R24 as 1 and removes the options and save buttons with their hotspots;
    // after the flags are cleared, jumping to the title N000 loads R24 back from the save.
    game.analyzeScript("JN070");
    assertEquals("1", saved().getString("R24", null));
    assertFalse(play.overlayHas(49) || play.overlayHas(50));
    assertFalse(game.hotspotRects.containsKey("49") || game.hotspotRects.containsKey("50"));
    game.flags.clear();
    game.analyzeScript("JN000");
    assertEquals("1", game.flags.get("R24"));
  }

  @Test
  public void optionsSetAutosaveAndVolumeAndClose() {
    play = new Play();
    play.toBeach();
    play.tapHotspot(49);
    assertTrue(play.game.hotspotsDisabled);
    assertEquals(View.VISIBLE, play.game.optionView.getVisibility());
    RadioButton on = view(R.id.rb_on);
    RadioButton off = view(R.id.rb_off);
    assertTrue(on.isChecked());

    AudioManager audio = (AudioManager) play.game.getSystemService(Context.AUDIO_SERVICE);
    SeekBar bar = view(R.id.skbar_soundbar);
    // The bar spans the music stream's volume range, and its label shows progress as a percentage:
    // with a maximum of 15, progress 3 reads "Volume 20".
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
    bar.setProgress(3);
    assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    assertEquals("Volume " + Math.round(300f / bar.getMax()),
        ((TextView) view(R.id.txt_soundbar)).getText().toString());
    // A volume change made outside the bar reaches it within a second of idling.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
    idle(1000);
    assertEquals(6, bar.getProgress());

    off.performClick();
    assertEquals("2", saved().getString("R88", null));
    view(R.id.txt_exit).performClick();
    assertEquals(View.INVISIBLE, play.game.optionView.getVisibility());
    assertFalse(play.game.hotspotsDisabled);
    // Closing the options also ends the bar's refreshing and enables the hotspots again.
    assertFalse(play.game.optionView.refreshing);
  }

  @Test
  public void backToMainSavesClearsTheFlagsAndShowsTheTitle() {
    play = new Play();
    play.toBeach();
    play.tapHotspot(49);
    // Back to main saves first, so F1 stays in the preferences, then clears the live flags and
    // returns to the title.
    view(R.id.txt_backtomain).performClick();
    assertEquals(View.INVISIBLE, play.game.optionView.getVisibility());
    assertEquals("1", saved().getString("F1", null));
    assertNull(play.flag("F1"));
    play.waitScene(0);
  }

  @Test
  public void theHelpScreenPagesThroughItsFivePagesAndSlidesOut() {
    play = new Play();
    play.toBeach();
    play.tapHotspot(49);
    // The help screen starts on page 1 with sousa_1 and its left arrow hidden; four right taps
    // reach page 5, where the right arrow hides.
    view(R.id.txt_htp).performClick();
    play.until("the help screen", () -> play.game.findViewById(R.id.htp) != null
        && play.game.findViewById(R.id.htp).getVisibility() == View.VISIBLE);
    assertTrue(play.game.hotspotsDisabled);
    ImageView left = view(R.id.htp_img_left);
    ImageView right = view(R.id.htp_img_right);
    TextView page = view(R.id.htp_lbl_page);
    assertEquals("1", page.getText().toString());
    assertEquals(View.INVISIBLE, left.getVisibility());
    String content = shadowOf(((BitmapDrawable) ((ImageView) view(R.id.htp_content))
        .getDrawable()).getBitmap()).getDescription();
    assertTrue(content, content.contains("sousa_1"));

    for (int i = 0; i < 4; i++) {
      right.performClick();
    }
    assertEquals("5", page.getText().toString());
    assertEquals(View.INVISIBLE, right.getVisibility());
    assertEquals(View.VISIBLE, left.getVisibility());
    left.performClick();
    assertEquals("4", page.getText().toString());

    view(R.id.htp_back).performClick();
    // The back button slides the screen out, so it turns GONE only after 500 ms of idling.
    idle(500);
    assertEquals(View.GONE, play.game.findViewById(R.id.htp).getVisibility());
    assertFalse(play.game.hotspotsDisabled);
  }

  @Test
  public void theAdSitsAtTheBottomOfAShortScreen() {
    play = new Play();
    AdView ad = (AdView) ((ViewGroup) play.game.findViewById(111)).getChildAt(4);
    assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
    // On the default screen the ad sits at the bottom and shows no text.
    assertEquals("", ad.getText().toString());
  }

  @Test
  @Config(qualifiers = "w480dp-h800dp")
  public void theAdIsLoadedBelowTheGameOnATallScreenAndDestroyedWithIt() {
    play = new Play();
    AdView ad = (AdView) ((ViewGroup) play.game.findViewById(111)).getChildAt(4);
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
    assertEquals(Gravity.TOP, params.gravity);
    // On an 800dp-high screen the ad moves below the game with this top margin, loads ("Ad") and
    // is cleared when the activity is destroyed.
    assertEquals(25 + 120 + 360 + 48 + 40, params.topMargin);
    assertEquals("Ad", ad.getText().toString());
    play.stop();
    play.controller.pause().stop().destroy();
    assertEquals("", ad.getText().toString());
  }
}
