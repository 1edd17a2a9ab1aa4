package jp.co.telladex.memorieslostonthebeach;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MemoriesLostontheBeach extends Activity {

	/**
	 * name of the shared preferences file.
	 */
	private static String prefsName = "";

	GameLoopThread sceneLoader;
	SurfaceHolder surfaceHolder;
	/**
	 * Raw bytes of the loaded script, set by loadScript and read only through readScriptText using
	 * the offsets in scriptLineIndex.
	 */
	private byte[] scriptBytes;
	/**
	 * Row to return to after a g group. A g jump sets it, and the '@' command restores it and then
	 * resets it to 0. scanAhead keeps scanning past a g line only while it is above 0.
	 */
	private int prevScriptRow;
	/**
	 * Row of the last WL command that had no arguments. An L command jumps back here unless the
	 * current scene has an entry in loopEndRows.
	 */
	private int loopStartRow;
	/**
	 * Both are built in onCreate, and onTouchEvent passes events to the detector held by
	 * touchListener.
	 */
	private GestureDetector gestureDetector;
	private GameTouchListener touchListener;
	private GameSurfaceView gameView;
	/**
	 * Inflated on the first tap on the option button and then reused, so it is added to layout 224
	 * only once.
	 */
	OptionView optionView;
	private AdView adView;

	/**
	 * Current program's execute row.
	 */
	int scriptRow;

	/**
	 * start offset and length of every script line.
	 */
	int[][] scriptLineIndex = new int[8191][2];
	/**
	 * Indexed by scene number, this holds the row of that scene's N label, filled by loadScript.
	 * Scene numbers are read as up to three digits but must stay below 255 to fit.
	 */
	int[] sceneRows = new int[255];
	/**
	 * Read by findSceneForRow as ascending scene start rows. Zero entries are skipped as unused.
	 */
	int[] rowSceneIds = new int[255];
	private int[] pendingIds = new int[255];
	/**
	 * The MC command stores one channel number per argument here, so it takes at most four
	 * arguments.
	 */
	private int[] musicChannels = new int[4];
	private int spareCounter = 0;
	/**
	 * Recomputed by updateButtons from leftScene. It gates both the left and the right button,
	 * which appear together.
	 */
	boolean noLeftScene = true;
	boolean noBackScene = true;
	/**
	 * Jump labels for the left, right and back buttons. setWaitScenes fills them from arguments
	 * prefixed 1, 2 and 3 and clears all three on every wait.
	 */
	String leftScene = null;
	String rightScene = null;
	String backScene = null;
	/**
	 * Per scene, the row of a WL command that had arguments. While it is nonzero, L does not loop
	 * back, and a tapped scene area resumes one row before it.
	 */
	private int[] loopEndRows = new int[255];
	private int unusedLimitA = 2;
	private int unusedCounterA = 0;
	/**
	 * Copy of sceneRegisters taken at each g jump and put back by '@', so z rows recorded inside
	 * the group do not outlast it.
	 */
	private int[] savedSceneRegisters = new int[255];

	/**
	 * row number of each label.
	 */
	private int[] labelRows = new int[255];

	/**
	 * sorted row number of each label.
	 */
	private int[] sortedLabelRows = new int[255];

	boolean hasPendingRender = false;
	/**
	 * Set when L jumps back to loopStartRow and when WK 14 starts a tap wait.
	 */
	boolean jumpPending = false;
	/**
	 * Set by every jump to a g or N label. z jumps leave it alone.
	 */
	boolean labelJumped = false;
	/**
	 * Set by WK 14. handleTouch then treats a tap that hits no hotspot as an unlabelled hit, and
	 * clears the flag on any handled hit.
	 */
	private boolean waitForTap = false;
	private int sceneCounter = 0;

	/**
	 * Whether the game waits for a touch event.
	 */
	boolean waiting = false;
	/**
	 * Set by the WT timer command. While it is true, handleTouch ignores taps.
	 */
	boolean waitTimeActive = false;
	/**
	 * Set by label jumps and by the '@', N and g commands. analyzeScript logs it when a line ends.
	 */
	boolean needsRedraw = false;
	int gameMode = 1;

	private final int statusReady = 1;
	private final int statusBusy = 2;
	private final int statusDone = 3;

	/**
	 * Height in design pixels of the band above the game area. Script y positions are moved down
	 * by round(defaultBarHeight * ratioH), which is 180 pixels when the ratio is 1.5.
	 */
	int defaultBarHeight = 120;
	private int startSlotY = 250;
	private int startSlotX = 200;
	private int defaultTextX = 120;
	private int defaultTextY = 76;

	/**
	 * Default Width for create the project.
	 */
	int designWidth = 480;

	/**
	 * Default Height for create the project.
	 */
	int designHeight = 360;

	/**
	 * Divisor for script coordinates: one script unit is screen width / baseDpi pixels. On a
	 * 720-pixel-wide screen one unit is 3 pixels, so x 80 lands at pixel 240.
	 */
	int baseDpi = 240;

	/**
	 * The ratio between the device width and the design width.
	 */
	public float ratioW = 2.0F;

	/**
	 * Height ratio, set equal to the width ratio.
	 */
	public float ratioH = 2.0F;

	/**
	 * Current device's Density.
	 */
	private float deviceDensity = 1.0F;

	private int defaultTextSize = 14;

	/**
	 * screens at least this high show the ad below the game area.
	 */
	private int tallScreenHeight = 800;

	/**
	 * Item icon and cell sizes in pixels. layoutItemIcons computes each one while it is still 0
	 * and keeps it afterwards.
	 */
	int iconWidth = 0;
	int iconHeight = 0;
	int itemMarginX = 0;
	int itemWidth = 0;
	int itemHeight = 0;

	/**
	 * prefix of icon file name.
	 */
	String itemIconPrefix = "item_icon_";

	private boolean showAboutItem = false;
	/**
	 * Hotspot ids 150 to 199 are item icons: item i registers id itemHotspotOffset + i, so item 3
	 * is hotspot 153.
	 */
	int itemIconIdStart = 150;
	int itemIconIdEnd = 199;
	/**
	 * The about icon's hotspot id. In handleTouch a hit on it moves the selected item into R4 and
	 * runs popupCloseLabel.
	 */
	private int aboutItemId = 200;
	/**
	 * Ids of the option and save buttons. They are added when the script jumps away from scene 50
	 * and removed on a jump to scene 70.
	 */
	private int optionButtonId = 49;
	private int saveButtonId = 50;
	/**
	 * Hotspot ids of the navigation buttons. handleTouch keeps them out of the scene area list and
	 * skips them while the matching scene is missing or R39 is 1.
	 */
	int leftButtonId = 101;
	int rightButtonId = 102;
	int backButtonId = 103;
	/**
	 * Hotspot id of the item popup background. While the popup is open, a hit on it is never
	 * counted as found.
	 */
	private int popupItemId = 17;
	/**
	 * Ids 18 to 24 are item popup hotspots. A hit sets R1 to the id and runs the g group that
	 * contains the row where the area was set.
	 */
	private int itemFlagStartId = 18;
	private int itemFlagEndId = 24;
	/**
	 * Group labels for the popup. isAlertShown compares a row's group with 148 and
	 * isInventoryShown with 149, and popupCloseLabel is also jumped to whenever the popup closes.
	 */
	private String popupOpenLabel = "g148";
	String popupCloseLabel = "g149";
	private int itemColumnCount = 3;
	private int itemRowCount = 3;
	/**
	 * Status bar height and inset in pixels for each screen density bucket. onCreate picks one
	 * pair, and medium is used for any unlisted density.
	 */
	private final int statusBarHeightLow = 19;
	private final int statusBarHeightMedium = 25;
	private final int statusBarHeightHigh = 38;
	private final int statusBarHeightXHigh = 50;
	private final int statusBarInsetLow = 12;
	private final int statusBarInsetMedium = 16;
	private final int statusBarInsetHigh = 24;
	private final int statusBarInsetXHigh = 32;

	/**
	 * current language of game.
	 */
	private String language = "en";

	/**
	 * Taken off the touch y in handleTouch and added to the y of drawn flags, registers and
	 * messages.
	 */
	int statusBarHeight = 0;
	/**
	 * Half of it, by integer division, is taken off drawn y positions. Three times it spaces the
	 * option and save buttons below the game area on tall screens.
	 */
	int statusBarInset = 0;
	/**
	 * Added to an item number to make its hotspot id, and taken off again in handleTouch to find
	 * the item.
	 */
	final int itemHotspotOffset = 150;
	private int lastSelectedId = -1;
	/**
	 * Length of story text already revealed. A tap while it differs from the current text length
	 * reveals the rest instead of acting, and a later tap clears the text.
	 */
	int shownTextLength = 0;
	private String[] sceneNames = new String[3];
	/**
	 * Flipped by the M hotspot. playMusicTrack plays nothing while it is false.
	 */
	boolean soundEnabled = true;
	/**
	 * Set whenever sceneSprites changes or a sprite is removed from either set.
	 */
	boolean spritesDirty = false;
	public Bitmap backgroundBitmap = null;
	boolean drawingPopup = false;
	/**
	 * Set after the S hotspot has saved the game and played track 7.
	 */
	boolean saveRequested = false;

	/**
	 * script flags and registers.
	 */
	public HashMap<String, String> flags = new HashMap<String, String>();

	/**
	 * hotspot areas of the current scene.
	 */
	private HashMap hotspotAreas = new HashMap();

	/**
	 * hotspot rectangles of buttons and item icons.
	 */
	public HashMap hotspotRects = new HashMap();

	/**
	 * Maps an image group number to its resource name prefix, from the C command. PL and PG look
	 * prefixes up here.
	 */
	private HashMap imagePrefixes = new HashMap();
	/**
	 * Maps an image number to a {prefix, index} pair. Local pairs come from PL and are cleared
	 * with the scene; global pairs come from PG, survive clearScene and draw on the overlay layer.
	 */
	private HashMap localImageRefs = new HashMap();
	private HashMap globalImageRefs = new HashMap();
	private HashMap unusedImageRefs = new HashMap();
	/**
	 * Maps a group number to the lines of its <prefix>_index resource; line n names the drawable
	 * for image n of the group.
	 */
	private HashMap imageFileNames = new HashMap();
	/**
	 * Maps an image number to an explicit drawable name taken from imageFileNames. It is checked
	 * before the prefix pairs when an image is drawn, and it is cleared with the scene.
	 */
	private HashMap imageFileOverrides = new HashMap();

	int textCursorIndex = 1;
	private Paint paint = null;

	/**
	 * main thread handler
	 */
	final Handler mainHandler = new Handler();

	/**
	 * Item icons keyed by file name, such as item_icon_3_2, so findItemIcon can rebuild the key
	 * from the item's current flag.
	 */
	public HashMap itemIconCache = new HashMap();
	/**
	 * Item numbers whose flag was set to 10 or more. unhideItem removes an entry once that flag is
	 * set below 10 again.
	 */
	public ArrayList hiddenItemIds = new ArrayList();
	/**
	 * Sprites of the current scene, cleared by clearScene. overlaySprites holds global images,
	 * buttons and item icons and is cleared only by clearGraphics.
	 */
	public TreeSet sceneSprites = new TreeSet();
	public TreeSet overlaySprites = new TreeSet();
	/**
	 * Draw lists for messages, flags and registers. Flag and register entries with ids of 500 or
	 * more go to the popup lists instead and show the value for id less 500.
	 */
	public ArrayList messageDrawables = new ArrayList();
	public ArrayList flagDrawables = new ArrayList();
	public ArrayList registDrawables = new ArrayList();
	public ArrayList popupFlagDrawables = new ArrayList();
	public ArrayList popupRegistDrawables = new ArrayList();
	/**
	 * Edge strings "left,right,top,bottom,id": hitSegments for scene areas set by A, and
	 * spriteSegments for rectangles set through registerHotspot.
	 */
	private ArrayList hitSegments = new ArrayList();
	private ArrayList spriteSegments = new ArrayList();
	/**
	 * Holds strings "x,y,width,height,alpha,red,green,blue" in pixels from the HM command; HM
	 * first clears the list, so only one box is kept.
	 */
	public ArrayList hotspotBoxes = new ArrayList();
	/**
	 * Tracks the text input fields and their answers. hideTextInputs and validateTextInputs walk a
	 * copy of its id map.
	 */
	public InputFieldManager passwordPrompt = new InputFieldManager(this);
	/**
	 * Set while the option view is open. handleTouch then ignores taps, and the L, R and B labels
	 * do nothing; resetToStart clears it.
	 */
	boolean hotspotsDisabled = false;
	private AdRequest adRequest = new AdRequest();
	/**
	 * 50 dp in pixels on screens at least tallScreenHeight high, and 0 otherwise. onDestroy
	 * destroys the ad view only when it is nonzero.
	 */
	private int bottomAdHeight = 0;
	private String adUnitId = "YOUR_AD_UNIT_ID";
	/**
	 * Holds the story text set by the T command. setStoryText clears it for blank text.
	 */
	LineSplitter storyText = new LineSplitter(this);
	/**
	 * Row of each z label found by scanAhead, indexed by the label number. A z jump moves
	 * scriptRow to that row.
	 */
	private int[] sceneRegisters = new int[255];

	/**
	 * scales a bitmap from the design resolution to the screen.
	 */
	private Bitmap scaleToScreen(Bitmap originalBitmap) {
		// Divides out deviceDensity, then applies the screen ratio. A 100-pixel-wide bitmap
		// decoded at density 2.0 on a 720-wide screen (ratioW 1.5) becomes round(1.5 * 100 / 2.0)
		// = 75 pixels wide.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,
				Math.round(ratioW * originalBitmap.getWidth() / deviceDensity),
				Math.round(ratioH * originalBitmap.getHeight() / deviceDensity),
				true);
		// The source bitmap is recycled here unless a same-size scale returned it, and callers
		// recycle it again afterwards under the same condition.
		if (scaledBitmap != originalBitmap) {
			originalBitmap.recycle();
		}
		return scaledBitmap;
	}

	private static Bitmap scaleBitmapTo(Bitmap originalBitmap, int targetWidth, int targetHeight) {
		// Scales to an exact pixel size and leaves the source bitmap to the caller.
		return Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
	}

	/**
	 * reads a string of the given length from the script.
	 */
	String readScriptText(int offset, int length) {
		// Copies the bytes one by one and decodes them with the platform default charset. offset +
		// length must stay inside scriptBytes.
		byte[] outBuffer = new byte[length];
		for (int i = 0; i < length; i++) {
			outBuffer[i] = scriptBytes[offset + i];
		}
		return new String(outBuffer);
	}

	/**
	 * get rest of column from selected column.
	 */
	private static String joinTail(String[] source, int selectedRow) {
		// Returns the entries from selectedRow on, joined again with commas, or null when there
		// are none. analyzeScript uses it to hand the arguments one command did not use to the
		// next: {"F1=1","SF2=3"} with 1 gives "SF2=3".
		String outBuffer = "";
		// A null array, or one no longer than selectedRow, ends the chain. The default counter of
		// 255 therefore ends almost any line.
		if (source == null || source.length <= selectedRow) {
			return null;
		}
		int counter = 0;
		for (String str : source) {
			if (counter >= selectedRow) {
				outBuffer += "," + str;
			}
			counter++;
		}
		if (outBuffer.equals("")) {
			return null;
		} else {
			// Drops the comma that was put before the first kept entry.
			return outBuffer.substring(1);
		}
	}

	/**
	 * joins all strings with the given separator.
	 */
	private static String joinStrings(String[] source, String spliter) {
		StringBuilder outBuffer = new StringBuilder();
		for (String str : source) {
			outBuffer.append(str);
			outBuffer.append(spliter);
		}
		// Cuts the trailing separator; an empty array gives an empty string.
		int length = outBuffer.length();
		if (length > 0) {
			outBuffer.setLength(length - spliter.length());
		}
		return outBuffer.toString();
	}

	/**
	 * draws a loaded image at the given position.
	 */
	private void addImageSprite(int imageId, int srcImageNo, int posX, int posY) {
		float pos_x = posX;
		float pos_y = posY;
		String file_name = "";
		Bitmap source;
		int depth = 0;

		// An explicit file name from the image index is used first. Otherwise the local reference
		// is tried before the global one, and only a global reference sends the sprite to the
		// overlay set.
		if (imageFileOverrides.get(srcImageNo) != null) {
			file_name = (String) imageFileOverrides.get(srcImageNo);
			source = loadDrawableByName(file_name);
		} else {
			String prefix = "";
			int index = 0;
			if (localImageRefs.get(srcImageNo) != null) {
				logDebug("IN PL");
				String[] tmp1 = (String[]) localImageRefs.get(srcImageNo);
				prefix = tmp1[0];
				index = Integer.parseInt(tmp1[1]);
			} else if (globalImageRefs.get(srcImageNo) != null) {
				logDebug("IN PG");
				String[] tmp1 = (String[]) globalImageRefs.get(srcImageNo);
				prefix = tmp1[0];
				index = Integer.parseInt(tmp1[1]);
				depth = 1;
			}
			file_name = prefix + "_" + index;
			source = loadLocalizedBitmap(prefix + "_", index);
		}

		Bitmap scaled = scaleToScreen(source);
		if (scaled != source) {
			source.recycle();
		}

		ImageEntry image = new ImageEntry(this, scaled, pos_x, pos_y, 1, imageId, file_name);
		// A global image is added to overlaySprites without removing an older sprite that has the
		// same id.
		if (depth == 1) {
			overlaySprites.add(image);
		} else {
			// Any earlier scene sprite with this id is dropped first, so drawing again replaces
			// the sprite instead of stacking a second one.
			removeSceneSpriteById(imageId);
			sceneSprites.add(image);
			spritesDirty = true;
		}
	}

	/**
	 * draw flag.<br>
	 * FlagDraw
	 */
	private void addFlagDrawable(int flagId, int posX, int posY, int width, int height,
			int fragNo) {
		logDebug("DrawFlag");

		// Ids of 500 or more belong to the item popup: they go to the popup list and show flag
		// F(id - 500), so id 503 shows F3.
		boolean onDrawIsPopUp = flagId >= 500;
		if (onDrawIsPopUp) {
			Iterator iterator = popupFlagDrawables.iterator();
			while (iterator.hasNext()) {
				if (flagId == ((DrawCommand) iterator.next()).getId()) {
					iterator.remove();
				}
			}
		} else {
			Iterator iterator = flagDrawables.iterator();
			while (iterator.hasNext()) {
				if (flagId == ((DrawCommand) iterator.next()).getId()) {
					iterator.remove();
				}
			}
		}
		logDebug("DrawFlag b4: " + flagId + ", " + posX + ", " + posY + ", " + width + ", " + height + ", " + fragNo);

		// One script unit is screen width / baseDpi pixels, the same unit used by areas and text
		// fields.
		float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;

		int pos_y;
		int pos_x;
		float h = ratioH;
		int barHeight = Math.round(defaultBarHeight * h);
		pos_x = Math.round(posX * unit);
		// The y also moves below the top bar and the status bar, less half the inset. On a
		// 720-wide HDPI screen, posY 10 gives 30 + 180 + 38 - 12 = 236.
		pos_y = Math.round(posY * unit + (barHeight + this.statusBarHeight) - Math.round(this.statusBarInset / 2));

		String subStr = "";
		if (onDrawIsPopUp) {
			subStr = flags.get("F" + (flagId - 500));
			if (subStr == null) {
				subStr = "";
			}
		} else {
			subStr = flags.get("F" + flagId);
			if (subStr == null) {
				subStr = "";
			}
		}

		DrawCommand event = new DrawCommand(this, flagId, pos_x, pos_y, width, height, fragNo, subStr);

		if (onDrawIsPopUp) {
			logDebug("DrawFlag only draw it when item popup is shown.");
			popupFlagDrawables.add(event);
		} else {
			logDebug("DrawFlag draw it instantly.");
			flagDrawables.add(event);
		}
	}

	/**
	 * loads the item icons starting at item_low and registers their hotspots.
	 */
	private void layoutItemIcons(int item_low, int itemCount, int screen_pos_high_y,
			int item_width, int item_height, int item_path_pic_width, int item_path_pic_height) {

		// Sizes here are scaled by display density, not by the script unit used for areas and
		// draws.
		float h = getResources().getDisplayMetrics().density;

		// Each size is computed only while it is still 0, so the first call fixes it, and sizes
		// passed in by later calls have no effect.
		iconWidth = (this.iconWidth > 0) ? this.iconWidth : Math.round(item_path_pic_width * h);
		iconHeight = (this.iconHeight > 0) ? this.iconHeight : Math.round(item_path_pic_height * h);
		// The margin centres the icon in its cell. A 60-unit cell with a 40-unit icon at density 2
		// gives (120 - 80) / 2 = 20 pixels.
		itemMarginX = (this.itemMarginX > 0) ? this.itemMarginX : Math.round((float) (((item_width * h) - iconWidth) / 2.0f));

		this.itemWidth = (this.itemWidth > 0) ? this.itemWidth : Math.round(item_width * h);
		this.itemHeight = (this.itemHeight > 0) ? this.itemHeight : Math.round(item_height * h);

		boolean aboutItemAdded = false;
		ImageEntry obj1 = null;
		// Searches for an about icon that is already shown, so it is added only once.
		for (Iterator itor = this.overlaySprites.iterator(); itor.hasNext();) {
			obj1 = (ImageEntry) itor.next();
			if (obj1.getLabel().compareTo("about_item") == 0) {
				aboutItemAdded = true;
				break;
			}
		}
		// Show about icon base upon showAboutItem flag
		if ((aboutItemAdded == false) && (showAboutItem)) {
			Bitmap bm = null;
			int resId = getResources().getIdentifier("about_item", "drawable", getPackageName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			bm = BitmapFactory.decodeResource(getResources(), resId, options);
			bm = scaleBitmapTo(bm, this.iconWidth, this.iconHeight);

			// The about icon goes in the eighth column of the second row and gets hotspot
			// aboutItemId.
			final int pos_x = this.itemWidth * 7;
			final int pos_y = this.itemHeight;
			ImageEntry aboutItem = new ImageEntry(this, bm, pos_x, pos_y, 1, 1, "about_item");
			this.overlaySprites.add(aboutItem);

			this.registerHotspot(aboutItemId, pos_x, pos_y, this.itemWidth, this.itemHeight, null);
		}

		// Columns wrap every eight items, so the run for item 10 starts in column 2.
		int low = item_low % 8;
		int tmpx = 0;
		if (low == 0) {
			tmpx = 0;
		} else {
			tmpx = Math.round((float) (low * this.itemWidth));
		}
		int tmpy = 0;
		// screen_pos_high_y is in density-independent units and is scaled to pixels here.
		if (screen_pos_high_y > 0) {
			tmpy = Math.round(h * screen_pos_high_y);
		} else {
			tmpy = 0;
		}
		// Loop thru the items, and load them
		int i = item_low;
		// The first icon moves right and down by the margin. Each later one is placed from the
		// start column plus its position in the run, and keeps the first icon's y.
		for (int n = 0; n < itemCount; n++) {
			if (n == 0) {
				tmpx += this.itemMarginX;
				tmpy += this.itemMarginX;
			} else {
				tmpx = this.itemMarginX + (this.itemWidth * (low + n));
			}
			String iPos = "I" + i;
			String item_flag_value = flags.get(iPos);
			if (item_flag_value == null) {
				item_flag_value = "0";
			}

			// The flag picks the icon variant. Values below 7 use variant 0, 7 to 9 use 2 to 4,
			// and 10 or more use 1 upward, so a flag of 8 loads item_icon_i_3 and a flag of 11
			// loads item_icon_i_2.
			int c_sys_item_state = Integer.parseInt(item_flag_value);
			if (c_sys_item_state <= 1) {
				c_sys_item_state = 0;
			}
			if (c_sys_item_state < 7) {
				c_sys_item_state = 0;
			} else if (c_sys_item_state >= 7 && c_sys_item_state <= 9) {
				c_sys_item_state = c_sys_item_state - 5;
			} else if (c_sys_item_state >= 10) {
				c_sys_item_state = c_sys_item_state - 9;
			}
			String filename = this.itemIconPrefix + (i) + "_" + c_sys_item_state;

			Bitmap bitmap = null;
			// A missing drawable gives id 0, and that item is skipped without an icon or hotspot,
			// though i still moves on.
			int resId = getResources().getIdentifier(filename, "drawable", getPackageName());
			if (resId == 0) {
				bitmap = null;
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeResource(getResources(), resId, options);
			}

			if (bitmap == null) {
				i++;
			} else {
				bitmap = scaleBitmapTo(bitmap, this.iconWidth, this.iconHeight);
				Hotspot item = new Hotspot(this, bitmap, tmpx, tmpy, filename);
				this.itemIconCache.put(item.getName(), item);

				// The hotspot is laid out on the bare grid without the margin: item 9 gets column
				// 1 of the second row.
				final int temp = i % 8;
				int ptmpx = 0;
				if (temp == 0) {
					ptmpx = 0;
				} else {
					ptmpx = Math.round(temp * this.itemWidth);
				}
				int ptmpy = 0;
				if (i >= 8) {
					ptmpy = this.itemHeight;
				} else {
					ptmpy = 0;
				}

				this.registerHotspot(itemHotspotOffset + i, ptmpx, ptmpy, this.itemWidth, this.itemHeight, null);

				i++;
			}
		}
	}

	/**
	 * message layer<br>
	 * MessageDraw
	 */
	private void addMessageDrawable(int messageId, int posX, int posY, int width, int height,
			int messageNo, String textBuffer) {
		logDebug("DrawMessage b4: " + messageId + ", " + posX + ", " + posY + ", " + width + ", " + height + ", " + messageNo + ", " + textBuffer);
		float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;
		float h = ratioH;

		// Uses the same placement as addFlagDrawable: script units times width / baseDpi, moved
		// down by the bar and status bar, less half the inset.
		int pos_x = Math.round(posX * unit);
		int pos_y = Math.round(posY * unit + (Math.round(defaultBarHeight * h) + this.statusBarHeight) - Math.round(this.statusBarInset / 2));
		logDebug("DrawMessage after: " + messageId + ", " + pos_x + ", " + pos_y + ", " + width + ", " + height + ", " + messageNo + ", " + textBuffer);
		DrawCommand event = new DrawCommand(this, messageId, pos_x, pos_y, width, height, messageNo, textBuffer);

		// draw object cannot register twice
		for (Iterator iterator = this.messageDrawables.iterator(); iterator.hasNext();) {
			DrawCommand e = (DrawCommand) iterator.next();
			if (e.getId() == messageId) {
				logDebug("DrawMessage messageStrings = " + e.getText());
				iterator.remove();
			}
		}

		this.messageDrawables.add(event);
	}

	/**
	 * registers a hotspot rectangle.<br>
	 * setArea
	 */
	private void registerHotspot(int fragment, int px, int py, int w, int h, String l) {
		String key = Integer.toString(fragment);
		// The entry layout {x, width, y, height, label, row} matches hotspotAreas, so handleTouch
		// reads both maps the same way. The row is the script row current when the hotspot is
		// registered.
		this.hotspotRects.put(key, new String[] { Integer.toString(px), Integer.toString(w), Integer.toString(py + 0), Integer.toString(h), l, Integer.toString(this.scriptRow) });

		String[] sSet = (String[]) this.hotspotRects.get(key);
		final String pos_x_s = sSet[0];
		final String pos_y_s = sSet[2];
		final String width_s = sSet[1];
		final String height_s = sSet[3];

		// Also records the edges: a 10x20 box at (5, 7) with id 49 gives "5,15,7,27,49".
		float l_f = Float.parseFloat(pos_x_s);
		float t_f = Float.parseFloat(pos_y_s);
		float r_f = Float.parseFloat(width_s) + l_f;
		float b_f = Float.parseFloat(height_s) + t_f;
		String region = (int) l_f + "," + (int) r_f + ","
				+ (int) t_f + "," + (int) b_f + "," + fragment;
		this.spriteSegments.add(region);
	}

	/**
	 * C画像インデックス用ファイル名<br>
	 * Cimage
	 */
	private void loadImageIndex(int image_no, String file_name) {
		// Maps the group to its prefix. If a <prefix>_index drawable resource exists, it also maps
		// the group to that resource's lines, one drawable name per image.
		this.imagePrefixes.put(image_no, file_name);
		Context context = this.getApplicationContext();
		String filename2 = file_name + "_index";
		String indexString = new String();
		byte[] inBuffer = ResourceLoader.loadResource(context, filename2, "drawable");
		if (inBuffer != null) {
			indexString = new String(inBuffer).trim();
		} else {
			indexString = null;
		}

		// The whole text is trimmed once and then split on the platform line separator.
		String[] fileNames = (indexString != null) ? indexString.split(System.getProperty("line.separator")) : null;
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				logDebug("#9 fileName = " + fileNames[i]);
			}
			imageFileNames.put(image_no, fileNames);
		}
	}

	/**
	 * Writes the state as R88 straight into the shared preferences, without touching the flags
	 * map. isSaveSlotEmpty reads the same key, and prefsName must already be set by onCreate.
	 */
	public static void saveStateValue(Context context, int state) {
		String key = "R88";
		String val = Integer.toString(state);
		SharedPreferences preference = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, val);
		editor.commit();
	}

	/**
	 * Acts on a hotspot label by its first letter: O, P, S and M are button actions, L, R and B
	 * jump to the wait scenes, N jumps to a scene, g runs a group, and z goes to a recorded row.
	 * Only the L, R, B, g and z cases clear waiting here; N gets it cleared through jumpToLabel.
	 */
	void handleHotspotLabel(String label, int sceneRow, boolean fJump) {
		logDebug("HotspotJumpLabel label: " + label + ", script_row: " + sceneRow + ", is_global: " + fJump);
		switch (label.charAt(0)) {
		case 'O':
			logDebug("click on option btn.");
			// Layout 224 is the option container created in onCreate. The option view is inflated
			// once and then only shown again.
			LinearLayout optionLayout = (LinearLayout) findViewById(224);
			if (optionView == null) {
				optionView = (OptionView) getLayoutInflater().inflate(R.layout.option_view, null);
				optionView.setListener(new MainHowToPlayListener(this));
				optionLayout.addView(optionView);
			}

			hotspotsDisabled = true;
			optionView.setVisibility(View.VISIBLE);
			break;
		case 'P':
			logDebug("click on pop up bg, do nothing.");
			break;
		case 'S':
			logDebug("click on save game btn.");
			saveGame();
			this.playMusicTrack(7);
			saveRequested = true;
			break;
		case 'M':

			// The new state is worked out first. The branch below draws the icon for that state:
			// sprite 37 from image 104 when sound turns off, sprite 36 from image 103 when it
			// turns on, removing the other sprite.
			boolean preSoundStatus = !soundEnabled;

			WindowManager manager = (WindowManager) super.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			int x = display.getWidth();
			int y = display.getHeight();
			// The toggle icon is placed 99 by 39 design pixels, scaled by the ratios, in from the
			// bottom right corner and above the status bar.
			int pos_x = x - Math.round(99 * ratioW);
			int pos_y = y - Math.round(39 * ratioH) - this.statusBarHeight;

			if (soundEnabled) {
				logDebug("sound is enable, need to disable it now.");
				this.addImageSprite(37, 104, pos_x, pos_y);
				this.removeOverlaySpriteById(36);
			} else {
				logDebug("sound is disable, need to enable it now.");
				this.addImageSprite(36, 103, pos_x, pos_y);
				this.removeOverlaySpriteById(37);
			}
			soundEnabled = preSoundStatus;
			logDebug("click on music toggle btn.");
			break;
		case 'R':
			// The right jump is gated by noLeftScene, because updateButtons shows the left and
			// right buttons together.
			if (!this.noLeftScene && rightScene != null && this.hotspotsDisabled == false) {
				hideTextInputs();
				jumpToLabel(rightScene);
				waiting = false;
			}
			break;
		case 'L':
			if (!this.noLeftScene && leftScene != null && this.hotspotsDisabled == false) {
				hideTextInputs();
				jumpToLabel(leftScene);
				waiting = false;
			}
			break;
		case 'B':
			// the back jump only happens when no text input had to be closed
			if (!this.noBackScene && backScene != null && this.hotspotsDisabled == false && !hideTextInputs()) {
				jumpToLabel(backScene);
				waiting = false;
			}
			break;
		case 'N':
			jumpToLabel(label);
			break;
		case 'g':
			// The return row for '@' is the caller's row for a global jump and the current row
			// otherwise. The z rows are saved so that '@' can put them back.
			this.prevScriptRow = (!fJump) ? this.scriptRow : sceneRow;
			this.savedSceneRegisters = sceneRegisters.clone();
			// The label number indexes labelRows directly, so g148 moves to the row of the g148
			// label.
			this.scriptRow = this.labelRows[Integer.parseInt(label.substring(1))];
			this.labelJumped = true;
			this.needsRedraw = true;
			waiting = false;
			break;
		case 'z':
			this.scriptRow = this.sceneRegisters[Integer.parseInt(label.substring(1))];
			waiting = false;
			break;
		default:
			break;
		}
	}

	/**
	 * sets, adds, subtracts or multiplies a flag.
	 */
	void applyFlagOperation(String fName, String fValue, int mode) {
		// fValue must be an integer string, and so must any value already stored, since both are
		// parsed before the mode is checked.
		int nGetValue = Integer.parseInt(fValue);

		String str_tmp = null;
		int nTmp = 0;
		if (this.flags.get(fName) != null) {
			str_tmp = this.flags.get(fName);
			nTmp = Integer.parseInt(str_tmp);
		} else {
			str_tmp = null;
			nTmp = 0;
		}

		// Modes 0 to 3 store, add, subtract and multiply; any other mode changes nothing. The
		// arithmetic modes start from 0 for a missing flag, so adding 3 to an unset F5 stores 3.
		switch (mode) {
		// Store
		case 0:
			this.flags.put(fName, Integer.toString(nGetValue));
			logDebug("setFlag =: " + fName + "=" + Integer.toString(nGetValue) + ", on_draw_is_pop_up:" + drawingPopup);
			// Update the item window if an item flag was changed.
			if (fName.charAt(0) == 'I') {
				if (nGetValue == 1 && drawingPopup == false) {
					logDebug("dont display icon first, need to come out together with popup item.");
				} else if (nGetValue >= 10) {
					logDebug("disable icon");
					int Ivalue = 0;
					if (flags.get("R3") == null) {
						Ivalue = 0;
					} else {
						Ivalue = Integer.parseInt(flags.get("R3"));
					}
					if (Integer.parseInt(fName.substring(1)) == Ivalue - 1) {
						applyFlagOperation("R3", "0", 0);
					}
					this.hiddenItemIds.add(Integer.parseInt(fName.substring(1)));
				} else {
					this.loadItemIcon(Integer.parseInt(fName.substring(1)), nGetValue);
				}
				// Any value below 10 takes the item out of hiddenItemIds again.
				if (nGetValue < 10) {
					this.unhideItem(Integer.parseInt(fName.substring(1)));
				}
			}
			break;
		// Add
		case 1:
			nTmp = nTmp + nGetValue;
			this.flags.put(fName, Integer.toString(nTmp));
			logDebug("setFlag +: " + fName + "=" + Integer.toString(nTmp));
			break;
		// Sub
		case 2:
			nTmp = nTmp - nGetValue;
			this.flags.put(fName, Integer.toString(nTmp));
			logDebug("setFlag -: " + fName + "=" + Integer.toString(nTmp));
			break;
		// Multiple
		case 3:
			nTmp = nTmp * nGetValue;
			this.flags.put(fName, Integer.toString(nTmp));
			logDebug("setFlag *: " + fName + "=" + Integer.toString(nTmp));
			break;
		default:
			break;
		}
	}

	/**
	 * Adds an EditText over the game view for text input.
	 */
	void drawEditText(int fieldNo, int type, int posX, int posY, int limit, int red, int green, int blue,
			boolean reset, int width, int height, int inputType) {
		logDebug("drawEditText no:" + fieldNo + ", type:" + type + ", x:" + posX + ", y:" + posY + ", limit:" + limit + ", r:" + red + ", g:"
				+ green + ", b:" + blue + ", reset:" + reset + ", width: " + width + ", height: " + height);
		float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;
		FrameLayout topLayout = (FrameLayout) findViewById(222);
		// The view id comes from the field number in R19, not from fieldNo. Any old view with that
		// id is removed first, so each id has a single field.
		int fieldId = Integer.parseInt(flags.get("R19") == null ? "0" : flags.get("R19"));
		int viewId = passwordPrompt.getViewId(fieldId);
		EditText oldEditText = (EditText) findViewById(viewId);
		if (oldEditText != null) {
			topLayout.removeView(oldEditText);
		}
		EditText editText = new EditText(getApplicationContext());
		editText.setId(viewId);
		editText.setSingleLine();
		// inputType 1 is plain text and 2 is numeric; any other value keeps the EditText default.
		if (inputType == 1) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (inputType == 2) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		int pos_x = Math.round(posX * unit);
		// Unlike drawn flags and messages, the field's y adds only the top bar, not the status
		// bar.
		int pos_y = Math.round(defaultBarHeight * ratioH) + Math.round(posY * unit);
		// A zero width allows 15 units per allowed character, and a zero height uses 21 units.
		// With limit 8 on a 720-wide screen, the field is 8 * 15 * 3 = 360 pixels wide and 63
		// high.
		int fieldHeight = height == 0 ? 21 : height;
		int scaledWidth = Math.round((width == 0 ? limit * 15 : width) * unit);
		int scaledHeight = Math.round(unit * fieldHeight);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
		layoutParams.gravity = Gravity.TOP;
		layoutParams.setMargins(pos_x, pos_y, 0, 0);
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextColor(Color.rgb(red, green, blue));
		editText.setPadding(1, 1, 1, 1);
		editText.setLayoutParams(layoutParams);
		topLayout.addView(editText);
		if (reset) {
			editText.setOnFocusChangeListener(new FocusLogListener(this));
		}
		// Focus and the soft keyboard go to the new field at once.
		editText.requestFocus();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		logDebug("drawEditText x:" + pos_x + ", y:" + pos_y + ", width:" + scaledWidth + ", height" + scaledHeight);
	}

	/**
	 * removes the given hotspot areas.
	 */
	private void clearAreaRects(int[] list) {
		for (int i = 0; i < list.length; i++) {
			String[] sSet = null;

			// Each listed id is removed from hotspotAreas; ids that have no area are skipped.
			if (this.hotspotAreas.get(Integer.toString(list[i])) != null) {
				sSet = (String[]) this.hotspotAreas.get(Integer.toString(list[i]));
			} else {
				continue;
			}

			int l_i = Integer.parseInt(sSet[0]);
			int t_i = Integer.parseInt(sSet[2]) - this.defaultBarHeight;

			int w_i = Integer.parseInt(sSet[1]);
			int h_i = Integer.parseInt(sSet[3]);

			// Scale from current resolution back to design resolution.
			float unit = ((float) this.designWidth / this.baseDpi);
			int outWidth = Math.round(l_i / unit);
			int outHeight = Math.round(t_i / unit);
			int outWidth2 = Math.round(w_i / unit);
			int outHeight2 = Math.round(h_i / unit);
			logDebug("clear A" + list[i] + "," + outWidth + "," + outHeight + "," + outWidth2 + "," + outHeight2);
			this.hotspotAreas.remove(Integer.toString(list[i]));
		}
	}

	/**
	 * sets the left, right and back scenes to wait on.
	 */
	private void setWaitScenes(String[] strs) {
		logDebug("waitGame");
		// Every wait clears all three scene labels first, so a W with no arguments leaves no
		// navigation.
		waiting = true;

		this.leftScene = null;
		this.rightScene = null;
		this.backScene = null;

		String s_tmp = this.flags.get("R4");
		if (s_tmp == null) {
			s_tmp = "-1";
		}
		// While R4 holds an item number (0 or more), the item popup is open, and the scenes stay
		// cleared so navigation cannot leave it.
		boolean isOpeningPopUp = Integer.parseInt(s_tmp) >= 0;
		if (isOpeningPopUp) {
			return;
		}

		if (strs != null && strs.length != 0) {
			String str = null;
			// Each argument starts with 1, 2 or 3 for left, right or back, followed by the label:
			// "2N012" makes N012 the right scene.
			for (int i = 0; i < strs.length; i++) {
				String str1 = strs[i];
				str = str1.substring(1);
				switch (str1.charAt(0)) {
				case '1':
					this.leftScene = str;
					break;
				case '2':
					this.rightScene = str;
					break;
				case '3':
					this.backScene = str;
					break;
				default:
					break;
				}
				logDebug("waitGame scene: " + str);
				logDebug("waitGame scene_left: " + this.leftScene + ", scene_right: " + this.leftScene + ", scene_back: " + this.backScene);
			}
		}
	}

	/**
	 * Reports false only when the preferences hold R88 above 1. Every stored value is parsed as an
	 * integer during the search, and prefsName must be set by onCreate.
	 */
	public static boolean isSaveSlotEmpty(Context context) {
		String key = "R88";
		SharedPreferences preference = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		Map<String, ?> keys = preference.getAll();

		boolean empty = true;

		for (String s : keys.keySet()) {
			String str_tmp = preference.getString(s, null);
			int nTmp = Integer.parseInt(str_tmp);
			if (s.compareTo(key) == 0) {
				if (nTmp > 1) {
					empty = false;
					break;
				}
			}
		}
		return empty;
	}

	/**
	 * compares a flag with a value.<br>
	 * Compare
	 */
	private boolean flagEquals(String valueType, String value) {
		boolean isTrue = false;
		logDebug("Compare: " + valueType + ", " + value);

		String str_tmp = null;

		// A missing R1 or R4 defaults to -1 and any other missing flag to 0. The default is stored
		// in flags, so a comparison can create a flag.
		if (valueType.equals("R1")) {
			if (flags.get(valueType) == null) {
				flags.put(valueType, Integer.toString(-1));
			}
		}
		if (valueType.equals("R4")) {
			if (flags.get(valueType) == null) {
				flags.put(valueType, Integer.toString(-1));
			}
		}

		if (flags.get(valueType) == null) {
			// KEYがNULLであれば0とみなす.
			logDebug("--hm_flag is null, set to 0.");
			flags.put(valueType, Integer.toString(0));
		}

		str_tmp = flags.get(valueType);

		// The comparison is on the stored strings, so "05" does not match a stored "5".
		boolean compareResult = str_tmp.equals(value);

		if (compareResult) {
			logDebug("--hm_flag compare is true: " + str_tmp);
			isTrue = true;
		} else {
			logDebug("--hm_flag compare return false: " + str_tmp);
			isTrue = false;
		}

		return isTrue;
	}

	/**
	 * Posts a HideKeyboardTask for the field id to the main thread. validateTextInputs and the PWC
	 * command call this.
	 */
	private void postItemUpdate(final int id) {
		// Post to the UI thread.
		mainHandler.post(new HideKeyboardTask(this, id));
	}

	/**
	 * shows or updates the icon of an item.
	 */
	void loadItemIcon(int itemNo, int currentflag) {
		String iPos = "I" + itemNo;
		String item_flag_value = flags.get(iPos);
		logDebug("itemIconLoad: no:" + itemNo + ", value:" + currentflag + ", type:1");

		// Values of 0 or below do nothing. 10 or more removes the item's hotspot, 1 shows an
		// already cached icon again, and 2 to 9 build the icon if it is not cached and then add
		// it.
		if (currentflag > 0) {
			if (currentflag >= 10) {
				// Remove if it's status is more than 10
				hotspotRects.remove(Integer.toString(itemNo + itemHotspotOffset));
			} else if (currentflag == 1) {
				// Display current loaded images if the call is for display only.
				Hotspot item = findItemIcon(itemNo);
				if (item == null) {
					logDebug("itemIconLoad: item icon cannot be found and value is 1. bug!");
				} else {
					Bitmap tmpBitmap = item.getBitmap();
					int tmpx = item.getX();
					int tmpy = item.getY();
					int depth = item.getRank();
					int subrank = item.getSubRank();
					String filename = item.getName();
					logDebug("itemIconLoad: show file_name: " + filename + ", pos_x: " + tmpx + " , pos_y: " + tmpy);

					ImageEntry image = new ImageEntry(this, tmpBitmap, tmpx, tmpy, depth, subrank, filename);
					this.overlaySprites.add(image);
				}
			} else {
				Hotspot item = findItemIcon(itemNo);
				if (item == null) {
					logDebug("itemIconLoad: item icon resource is not loaded yet.");
					logDebug("ItemImageLoadSingle: startNo: " + itemNo);
					String item_flag = flags.get(iPos);
					int c_sys_item_state = (item_flag != null) ? Integer.parseInt(item_flag) : 0;
					int viewX;
					int viewY;
					// Items 8 and up sit one cell lower. The cell height is divided by density
					// here because layoutItemIcons multiplies it by density again.
					if (itemNo >= 8) {
						viewY = Math.round((this.itemHeight) / deviceDensity);
					} else {
						viewY = 0;
					}
					viewX = 0;
					logDebug("ItemImageLoadSingle: viewX:" + viewX + ", viewY:" + viewY + ", itemWidth:" + this.itemWidth + ", itemHeight:" + this.itemHeight + ", itemIconWidth: " + this.iconWidth + ", itemIconHeight: " + this.iconHeight);
					// Loads just this one icon. The stored sizes passed in have no effect once
					// they are set.
					layoutItemIcons(itemNo, 1, viewY, this.itemWidth, this.itemHeight, this.iconWidth, this.iconHeight);
					// Looked up again, because layoutItemIcons caches the icon under the name for
					// the current flag.
					item = findItemIcon(itemNo);
				}
				if (item != null) {
					Bitmap bitmap = item.getBitmap();
					int tmpx = item.getX();
					int tmpy = item.getY();
					int rank = item.getRank();
					int subrank = item.getSubRank();
					String filename = item.getName();
					logDebug("itemIconLoad: update item icon. no: " + itemNo + ", file_name: " + filename + ", pos_x: " + tmpx + " , pos_y: " + tmpy);
					ImageEntry image = new ImageEntry(this, bitmap, tmpx, tmpy, rank, subrank, filename);
					this.overlaySprites.add(image);
				}
			}
		}
		logDebug("itemIconLoad: end");
	}

	/**
	 * draws a register value.
	 */
	private void addRegistDrawable(int drawId, int posX, int posY, int width, int height,
			int max) {
		logDebug("DrawRegist");

		// Works like addFlagDrawable for R registers: ids of 500 and up go to the popup list and
		// show R(id - 500).
		boolean onDrawIsPopUp = drawId >= 500;
		if (onDrawIsPopUp) {
			Iterator iterator = this.popupRegistDrawables.iterator();
			while (iterator.hasNext()) {
				if (drawId == ((DrawCommand) iterator.next()).getId()) {
					iterator.remove();
				}
			}
		} else {
			Iterator iterator = this.registDrawables.iterator();
			while (iterator.hasNext()) {
				if (drawId == ((DrawCommand) iterator.next()).getId()) {
					iterator.remove();
				}
			}
		}
		logDebug("DrawRegist b4: " + drawId + ", " + posX + ", " + posY + ", " + width + ", " + height + ", " + max);

		float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;
		float h = ratioH;

		int pos_y;
		int pos_x;
		int barHeight = Math.round(defaultBarHeight * h);
		pos_x = Math.round(posX * unit);
		pos_y = Math.round(posY * unit + (barHeight + this.statusBarHeight) - Math.round(this.statusBarInset / 2));

		String subStr = "";
		if (onDrawIsPopUp) {
			subStr = this.flags.get("R" + (drawId - 500));
			if (subStr == null) {
				subStr = "";
			}
		} else {
			subStr = this.flags.get("R" + drawId);
			if (subStr == null) {
				subStr = "";
			}
		}

		DrawCommand event = new DrawCommand(this, drawId, pos_x, pos_y, width, height, max, subStr);

		if (onDrawIsPopUp) {
			logDebug("DrawRegist only draw it when item popup is shown.");
			this.popupRegistDrawables.add(event);
		} else {
			logDebug("DrawRegist draw it instantly.");
			this.registDrawables.add(event);
		}
	}

	/**
	 * restores the saved flags.<br>
	 * LoadContinue
	 */
	private void loadContinueGame(Context context) {
		logDebug("loadContinueGame");
		SharedPreferences preference = context.getSharedPreferences(prefsName, MODE_PRIVATE);
		Map<String, ?> keys = preference.getAll();
		for (String s : keys.keySet()) {
			String str_tmp = preference.getString(s, null);
			// R38, R22 and R39 are not restored, matching saveGame, which does not write them.
			if (s.compareTo("R38") != 0
					&& s.compareTo("R22") != 0
					&& s.compareTo("R39") != 0) {
				// Item flags are replayed from 1 upward so each icon state is built in order. A
				// saved I4 of 12 is stored as 1 and then 2 before 12, with the icon loaded at step
				// 1.
				if (s.substring(0, 1).equals("I")) {
					int targetItemNo = Integer.parseInt(s.substring(1));
					int Ivalue = Integer.parseInt(str_tmp);
					int temp = Ivalue;
					if (Ivalue > 10) {
						temp = Ivalue - 10;
					}
					if (temp > 0) {
						// step the item flag up so that the item icon gets restored.
						for (int j = 1; j <= temp; j++) {
							this.applyFlagOperation(s, Integer.toString(j), 0);
							if (j == 1) {
								this.loadItemIcon(targetItemNo, j);
							}
						}
						// The saved value is stored last, so the flag ends at the value that was
						// saved.
						this.applyFlagOperation(s, Integer.toString(Ivalue), 0);
					}
				} else {
					this.applyFlagOperation(s, str_tmp, 0);
				}

				logDebug("loadContinueGame assign " + s + ": " + str_tmp);
			}
		}
		logDebug("loadContinueGame: loop hm_flag:");
		Set keys1 = flags.keySet();
		logDebug("hm_flag size: " + keys1.size());
		for (Iterator iterator = keys1.iterator(); iterator.hasNext();) {
			String currentKey = (String) iterator.next();
			logDebug("loadContinueGame value: " + currentKey + ": " + flags.get(currentKey));
		}
		logDebug("loadContinueGame: end");
	}

	/**
	 * overwrites the tail of the arguments with the comma-separated task string.
	 */
	private static String[] appendSplitFields(String[] strs, String forChoice) {

		// Counts the commas at index 2 or later to tell a single task tag from a list.
		int counter1 = 0;
		int counter2 = 0;
		int temp = 1;

		while (true) {
			temp++;
			temp = forChoice.indexOf(",", temp);
			counter2 += (temp > 0) ? 1 : 0;
			if (temp < 0) {
				break;
			}
		}

		// A list overwrites the trailing arguments, so strs needs at least as many entries as the
		// list has parts. For the tag "Tx,y", the last two entries become "Tx" and "y"; a single
		// tag replaces only the last entry.
		if (counter2 > 0) {
			String[] scenes = forChoice.split(",");

			counter1 = strs.length - scenes.length;
			for (temp = 0; temp < scenes.length; temp++, counter1++) {
				strs[counter1] = scenes[temp];
			}
		} else {
			strs[strs.length - 1] = forChoice;
		}

		return strs;
	}

	/**
	 * clears the flag draw list, or only the popup one for type 2.
	 */
	private void clearFlagDrawables(int type) {
		logDebug("DrawFlagClear type:" + type);
		if (type == 2) {
			logDebug("DrawFlagClear item regis only");
			this.popupFlagDrawables.clear();
		} else {
			logDebug("DrawFlagClear clear all");
			this.popupFlagDrawables.clear();
			this.flagDrawables.clear();
		}
	}

	/**
	 * Decodes a drawable by its trimmed resource name. Unlike loadLocalizedBitmap, it tries no
	 * language variant.
	 */
	private Bitmap loadDrawableByName(String identifier) {
		int resourceId;
		String path = identifier.trim();
		resourceId = getResources().getIdentifier(path, "drawable", getPackageName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		return BitmapFactory.decodeResource(getResources(), resourceId, options);
	}

	/**
	 * clears the register draw list, or only the popup one for type 2.
	 */
	private void clearRegistDrawables(int type) {
		logDebug("DrawRegistClear");
		if (type == 2) {
			logDebug("DrawRegistClear item regis only");
			this.popupRegistDrawables.clear();
		} else {
			logDebug("DrawRegistClear clear all");
			this.popupRegistDrawables.clear();
			this.registDrawables.clear();
		}
	}

	/**
	 * get the scene number of a script row.
	 */
	int findSceneForRow(int row) {
		int sceneNo = 0;
		int sceneStart = 0;
		int nextStart;
		int sceneEnd = 0;
		boolean found = false;
		// Treats rowSceneIds as ascending scene start rows. A scene ends at the next start; the
		// last scene, whose next entry equals its own, ends just before the first group label.
		for (int scene = 0; scene < this.rowSceneIds.length; scene++) {
			sceneStart = this.rowSceneIds[scene];
			if (scene + 1 < this.sceneRows.length) {
				nextStart = this.rowSceneIds[scene + 1];
			} else {
				nextStart = this.rowSceneIds[scene];
			}
			if (sceneStart > 0) {
				if (sceneStart == nextStart) {
					sceneEnd = 0;
					for (int p = 0; p < this.sortedLabelRows.length; p++) {
						if (this.sortedLabelRows[p] > 0) {
							sceneEnd = this.sortedLabelRows[p] - 1;
							break;
						}
					}
				} else {
					sceneEnd = nextStart;
				}

				// Both ends are inclusive. The scene number is the last index in sceneRows whose
				// row equals the start row, and no match leaves scene 0.
				if (row >= sceneStart && row <= sceneEnd) {
					sceneNo = 0;
					for (int scene1 = 0; scene1 < this.sceneRows.length; scene1++) {
						if ((this.sceneRows[scene1] > 0) && (sceneStart == this.sceneRows[scene1])) {
							sceneNo = scene1;
						}
					}
					found = true;
					break;
				}
			}
		}
		if (!found) {
			sceneNo = 0;
		}

		return sceneNo;
	}

	/**
	 * Returns the text from the first ",T" on, without the comma, or an empty string when there is
	 * none: "ifF1=1,T3" gives "T3".
	 */
	private static String extractTaskTag(String taskKey) {
		String oValue = "";
		if (taskKey.contains(",T")) {
			oValue = taskKey.substring(taskKey.indexOf(",T") + 1, taskKey.length());
		}
		return oValue;
	}

	/**
	 * stores all flags except R38, R22 and R39 in the preferences.
	 */
	private void saveGame() {
		logDebug("saveGame");
		// R24 is set to 1 before saving, so a later jump to N0 can turn it on again from the
		// preferences.
		applyFlagOperation("R24", "1", 0);
		// R88 becomes 2 when the preferences already hold R88 above 1, and 1 otherwise.
		if (!isSaveSlotEmpty(getApplicationContext())) {
			applyFlagOperation("R88", "2", 0);
		} else {
			applyFlagOperation("R88", "1", 0);
		}
		SharedPreferences preference = this.getSharedPreferences(prefsName, MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		// The editor clears the file first, so keys no longer in flags disappear from the save.
		editor.clear();
		for (Iterator iterator = flags.keySet().iterator(); iterator.hasNext();) {
			String currentKey = (String) iterator.next();

			if (currentKey.compareTo("R38") != 0
					&& currentKey.compareTo("R22") != 0
					&& currentKey.compareTo("R39") != 0) {
				editor.putString(currentKey, flags.get(currentKey));
			}
		}
		// commit writes the preferences synchronously before returning.
		editor.commit();
		logDebug("saveGame end");
	}

	/**
	 * get the group label number of a script row.
	 */
	int findGroupForRow(int row) {
		int groupStart = 0;
		int nextStart;
		int groupRow = 0;
		// sortedLabelRows is ascending with the unused zero slots first. A group runs from its
		// start row up to, but not including, the next start, and the last group has no end. With
		// g1 at row 30 and g2 at row 50, row 45 is in group 1, row 60 is in group 2, and row 10
		// gives 0.
		for (int group = 0; group < this.sortedLabelRows.length; group++) {

			groupStart = this.sortedLabelRows[group];

			if (group + 1 < this.labelRows.length) {
				nextStart = this.sortedLabelRows[group + 1];
			} else {
				nextStart = this.sortedLabelRows[group];
			}

			if (groupStart > 0
					&& (((row >= groupStart) && (row < nextStart))
							|| ((groupStart == nextStart) && (row >= groupStart)))) {
				// the last label that starts at this row
				for (int group1 = 0; group1 < this.labelRows.length; group1++) {
					if ((this.labelRows[group1] > 0) && (groupStart == this.labelRows[group1])) {
						groupRow = group1;
					}
				}
				break;
			}
		}
		return groupRow;
	}

	/**
	 * Lists the names of the public ResourceIds fields that start with dg_, without that prefix.
	 * onCreate picks the language from these names.
	 */
	private static ArrayList listDrawableGroups() {
		ArrayList resourceArray = new ArrayList();

		Field[] fields = ResourceIds.class.getFields();
		for (Field currentField : fields) {
			try {
				if (currentField.getName().length() > 3
						&& currentField.getName().substring(0, 3).compareTo("dg_") == 0) {
					resourceArray.add(currentField.getName().substring(3));
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return resourceArray;
	}

	/**
	 * splits a command's arguments.
	 */
	static String[] splitArguments(String str) {
		String[] cleaned = null;
		String[] split = str.split(",");
		// The split of the raw string chooses the mode: seven or more comma parts keep any "/" in
		// the text, and fewer cut the string at the first "/".
		boolean withTask = split.length >= 7;
		if (str != null && (str.equals("") ? false : true)) {
			// A leading comma is dropped, and a lone comma gives null; an empty string also gives
			// null.
			if (str.substring(0, 1).equals(",")) {
				str = str.substring(1);
				if (str.length() == 0) {
					return cleaned;
				}
			}
			// short commands drop everything after "/"
			if (withTask == false) {
				str = str.split("/")[0];
			}
			// remove whitespace not followed by text, and tabs.
			str = str.replaceAll("\\s(?![a-zA-Z.:\"]+)", "");
			str = str.replaceAll("\t", "");
			// For example, " 12, 30 /x" is cut to " 12, 30 ", loses its spaces, and splits into
			// {"12", "30"}.
			cleaned = str.split(",");
		}
		return cleaned;
	}

	/**
	 * whether the row lies in the group of the alert popup.
	 */
	static boolean isAlertShown(MemoriesLostontheBeach game, int row) {
		// True when the row's group number equals the number in popupOpenLabel.
		return game.findGroupForRow(row) == Integer.parseInt(game.popupOpenLabel.substring(1));
	}

	/**
	 * whether the row lies in the group of the item window.
	 */
	static boolean isInventoryShown(MemoriesLostontheBeach game, int row) {
		// True when the row's group number equals the number in popupCloseLabel.
		return game.findGroupForRow(row) == Integer.parseInt(game.popupCloseLabel.substring(1));
	}

	/**
	 * stores an item's state again while its popup is drawn, so a held back icon is put up.
	 */
	static void useItem(MemoriesLostontheBeach game, int itemId, int itemState) {
		// Goes through store mode, so the item window rules in applyFlagOperation apply.
		game.applyFlagOperation("I" + itemId, Integer.toString(itemState), 0);
	}

	static void drawMainView() {
		logDebug("drawMainView");
	}

	/**
	 * Queues inflating the how-to-play view and then showing it on the UI thread, in that order.
	 */
	final void refreshViews() {
		runOnUiThread(new InflateHowToPlayTask(this));
		runOnUiThread(new ShowHowToPlayTask(this));
	}

	/**
	 * plays a sound if sound is enabled.
	 *
	 * @param musicNo
	 */
	private void playMusicTrack(int musicNo) {
		logDebug("MusicPlay: " + musicNo + ", enable_sound: " + soundEnabled);
		if (soundEnabled) {
			SoundPlayer.playSound(getApplicationContext(), musicNo);
		}
	}

	/**
	 * jump to label's row. <br>
	 * Jump
	 */
	void jumpToLabel(String label) {
		logDebug("JumpLabel");
		// Unlike handleHotspotLabel, the g and z cases here leave waiting as it is; only N clears
		// it.
		switch (label.charAt(0)) {
		case 'g':
			// The current row becomes the return row for '@'.
			prevScriptRow = this.scriptRow;
			this.savedSceneRegisters = sceneRegisters.clone();
			this.scriptRow = this.labelRows[Integer.parseInt(label.substring(1))];
			this.labelJumped = true;
			this.needsRedraw = true;
			break;
		case 'z':
			this.scriptRow = this.sceneRegisters[Integer.parseInt(label.substring(1))];
			break;
		case 'N':
			// The scene number comes from the label, so N012 is scene 12. The scene being left
			// decides the side effects below.
			int sceneBefore = this.findSceneForRow(this.scriptRow);
			int loadCounter = Integer.parseInt(label.substring(1));
			logDebug("p_scene_back: (jump label) jump scene from - to: " + sceneBefore + ", " + loadCounter + ", scriptAnalysisRow: " + this.scriptRow);

			String str_continue = this.flags.get("R38");
			if (str_continue == null) {
				str_continue = "0";
			}
			int c_continue = Integer.parseInt(str_continue);
			// A jump to scene 0 turns R24 on again when the saved preferences hold R24 of 1.
			if (loadCounter == 0) {
				Context context = this.getApplicationContext();
				// Check to see if the user should be able to continue the game
				logDebug("allowContinueGame");
				String R24_str_value = null;
				int R24_int_value = 0;
				String key = "R24";
				SharedPreferences preference = context.getSharedPreferences(prefsName, MODE_PRIVATE);
				R24_str_value = preference.getString(key, null);
				if (R24_str_value == null) {
					R24_int_value = 0;
				} else {
					R24_int_value = Integer.parseInt(R24_str_value);
				}

				logDebug("allowContinueGame str_r24_value: " + R24_str_value + ", R24: " + R24_int_value);

				logDebug("allowContinueGame end ");

				boolean allowContinue = (R24_int_value == 1) ? true : false;
				if (allowContinue) {
					// if allow continue, return back the flag back.
					this.applyFlagOperation("R24", "1", 0);
				}
			}
			// These effects run only when the scene actually changes.
			if (sceneBefore != loadCounter) {
				// Leaving scene 50 restores a saved game when R38 is 5, then adds the option and
				// save buttons with their hotspots.
				if (sceneBefore == 50) {
					if (c_continue == 5) {
						this.loadContinueGame(getApplicationContext());
					}
					Display display1 = ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					int screenWidth = display1.getWidth();
					int screenHeight = display1.getHeight();
					int resId2 = getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					Bitmap bm2 = BitmapFactory.decodeResource(getResources(), resId2, options2);
					int pos_x = 0;
					int pos_y = Math.round(screenHeight - bm2.getHeight() - this.statusBarHeight - this.bottomAdHeight);
					// On tall screens, the buttons sit three insets below the game area instead of
					// at the bottom. On a 720x1280 HDPI screen that is y = 38 + 180 + 540 + 72 =
					// 830.
					if (screenHeight >= this.tallScreenHeight) {
						pos_y = Math.round(this.statusBarHeight +
								Math.round(defaultBarHeight * ratioH) +
								Math.round(this.designHeight * ratioH) +
								Math.round(this.statusBarInset * 3));
					}
					ImageEntry btn_save = new ImageEntry(this, bm2, 0.0F, pos_y, 1, optionButtonId, "btn_option_01");
					this.overlaySprites.add(btn_save);

					this.registerHotspot(optionButtonId, pos_x, pos_y, bm2.getWidth(), bm2.getHeight(), "O");

					Display display = ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					screenWidth = display.getWidth();
					screenHeight = display.getHeight();
					int resId1 = getResources().getIdentifier("btn_save_01", "drawable", getPackageName());
					BitmapFactory.Options options1 = new BitmapFactory.Options();
					Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), resId1, options1);
					pos_x = Math.round(screenWidth - bitmap1.getWidth());
					pos_y = Math.round(screenHeight - bitmap1.getHeight() - this.statusBarHeight - this.bottomAdHeight);
					if (screenHeight >= this.tallScreenHeight) {
						pos_y = Math.round(this.statusBarHeight +
								Math.round(defaultBarHeight * ratioH) +
								Math.round(this.designHeight * ratioH) +
								Math.round(this.statusBarInset * 3));
					}
					btn_save = new ImageEntry(this, bitmap1, pos_x, pos_y, 1, saveButtonId, "btn_save_01");
					this.overlaySprites.add(btn_save);

					this.registerHotspot(saveButtonId, pos_x, pos_y, bitmap1.getWidth(), bitmap1.getHeight(), "S");
				}
				// A jump to scene 70 clears the navigation, saves only while the slot counts as
				// empty, and removes the option and save buttons together with their hotspots.
				if (loadCounter == 70) {// save game
					this.leftScene = null;
					this.rightScene = null;
					this.backScene = null;
					if (isSaveSlotEmpty(this.getApplicationContext())) {
						this.saveGame();
					}

					this.removeOverlaySpriteById(optionButtonId);
					this.hotspotRects.remove(Integer.toString(optionButtonId));
					this.removeOverlaySpriteById(saveButtonId);
					this.hotspotRects.remove(Integer.toString(saveButtonId));
				}
			}

			// sceneRows is indexed by the number after N, so the label must name a scene that
			// loadScript indexed.
			this.scriptRow = this.sceneRows[Integer.parseInt(label.substring(1))];
			this.labelJumped = true;
			this.needsRedraw = true;

			// Scene data is cleared after the jump target is set; clearScene also resets R1 to -1.
			// The loop thread reads the new scene only once it stops waiting, after the clear.
			this.clearScene();
			waiting = false;

			break;
		default:
			break;
		}
		logDebug("JumpLabel: " + label + ", scriptAnalysisRow: " + this.scriptRow + ", prevScriptAnalysisRow: " + this.prevScriptRow);
	}

	/**
	 * Rebuilds the cache key from the item's current flag. Values below 2 map to 0, 2 to 6 stay as
	 * they are, 7 to 9 drop by 5, and 10 or more drop by 9, so an I3 of 8 looks up item_icon_3_3.
	 * Returns null when the icon is not cached.
	 */
	private Hotspot findItemIcon(int itemNo) {
		Hotspot obj = null;
		String iPos = "I" + itemNo;
		String item_flag_value = null;
		int c_sys_item_state = 0;
		item_flag_value = flags.get(iPos);
		if (item_flag_value == null) {
			item_flag_value = "0";
		}

		c_sys_item_state = Integer.parseInt(item_flag_value);
		if (c_sys_item_state <= 1) {
			c_sys_item_state = 0;
		}
		int variant = c_sys_item_state;
		if (c_sys_item_state == 7 || c_sys_item_state == 8
				|| c_sys_item_state == 9) {
			variant = c_sys_item_state - 5;
		} else if (c_sys_item_state >= 10) {
			variant = c_sys_item_state - 9;
		} else {
			variant = c_sys_item_state;
		}
		String key = this.itemIconPrefix + itemNo + "_" + variant;
		if (this.itemIconCache.containsKey(key)) {
			obj = (Hotspot) this.itemIconCache.get(key);
		}
		return obj;
	}

	/**
	 * removes all text inputs and hides the keyboard.
	 *
	 * @return true if any text input was removed
	 */
	final boolean hideTextInputs() {
		// The loop walks a copy of the id map. Only fields whose view is still found are removed,
		// have the keyboard hidden, and are counted.
		int errorCount = 0;
		HashMap idset = new HashMap(passwordPrompt.getTextIds());
		for (Iterator iterator1 = idset.entrySet().iterator(); iterator1.hasNext();) {
			Map.Entry er = (Map.Entry) iterator1.next();
			int current = Integer.parseInt(er.getKey().toString());
			EditText activeEditText = (EditText) findViewById(passwordPrompt.getViewId(current));

			if (activeEditText != null) {
				this.passwordPrompt.removeField(current);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activeEditText.getWindowToken(), 0);
				errorCount++;
			}
		}
		return errorCount > 0;
	}

	/**
	 * Searches overlaySprites by label in order; updateButtons uses it to add each button only
	 * once.
	 */
	private boolean hasOverlayNamed(String labels) {
		boolean reachable = false;
		for (Object obj : this.overlaySprites) {
			if (((ImageEntry) obj).getLabel().compareTo(labels) == 0) {
				reachable = true;
				break;
			}
		}
		return reachable;
	}

	/**
	 * Removes every scene sprite whose sub-rank equals the id, through the iterator, and marks the
	 * sprites dirty.
	 */
	private void removeSceneSpriteById(int spriteId) {
		Iterator itm = this.sceneSprites.iterator();
		while (itm.hasNext()) {
			ImageEntry thisEvent = (ImageEntry) itm.next();
			if (thisEvent.getSubRank() == spriteId) {
				spritesDirty = true;
				itm.remove();
			}
		}
	}

	/**
	 * Trims the text. A blank value clears the story and resets shownTextLength to 0, while new
	 * text leaves shownTextLength as it is.
	 */
	private void setStoryText(String value) {
		value = value.trim();
		if (value.length() <= 0) {
			storyText.clear();
			this.shownTextLength = 0;
		} else {
			storyText.setText(value);
		}
	}

	/**
	 * checks all text inputs against their answers.
	 *
	 * @return true if an answer is wrong or there is no text input
	 */
	private boolean validateTextInputs() {
		// Every field is checked, and a field whose view is gone is checked with empty text.
		int errorCount = 0;
		boolean halt = false;
		HashMap idset = new HashMap(passwordPrompt.getTextIds());
		for (Iterator iterator1 = idset.entrySet().iterator(); iterator1.hasNext();) {
			Map.Entry er = (Map.Entry) iterator1.next();
			int current = Integer.parseInt(er.getKey().toString());
			EditText activeEditText = (EditText) findViewById(passwordPrompt.getViewId(current));
			String value = (activeEditText != null) ? activeEditText.getText().toString() : "";
			errorCount += (passwordPrompt.listContains(current, value)) ? 0 : 1;
		}
		// Only when all answers match does each field get a postItemUpdate. Having no fields
		// counts as a halt.
		if (errorCount <= 0 && idset.size() > 0) {
			for (Iterator iterator2 = idset.entrySet().iterator(); iterator2.hasNext();) {
				Map.Entry er = (Map.Entry) iterator2.next();
				postItemUpdate(Integer.parseInt(er.getKey().toString()));
			}
		} else {
			halt = true;
		}
		return halt;
	}

	/**
	 * clears the data of the current scene.
	 */
	private void clearScene() {
		logDebug("clearScene");

		// Only scene-level state is cleared here; overlay sprites, hotspot rectangles and global
		// image references stay.
		this.hotspotAreas.clear();
		this.localImageRefs.clear();
		this.imageFileOverrides.clear();
		this.sceneSprites.clear();
		this.hitSegments.clear();
		this.messageDrawables.clear();
		this.clearFlagDrawables(0);
		this.clearRegistDrawables(0);

		this.setStoryText("");
		// R1 goes back to -1, the same default flagEquals uses for a missing R1.
		this.applyFlagOperation("R1", "-1", 0);
	}

	/**
	 * Works like removeSceneSpriteById, but on overlaySprites.
	 */
	private void removeOverlaySpriteById(int spriteId) {
		Iterator itm = this.overlaySprites.iterator();
		while (itm.hasNext()) {
			ImageEntry thisEvent = (ImageEntry) itm.next();
			if (thisEvent.getSubRank() == spriteId) {
				spritesDirty = true;
				itm.remove();
			}
		}
	}

	/**
	 * All debug output goes through here, at verbose level with the tag "debug".
	 */
	static void logDebug(String strMsg) {
		Log.v("debug", "debug: " + strMsg);
	}

	/**
	 * Clears the global layer: button and icon hotspots, overlay sprites, HM boxes and the hidden
	 * items. The item icon cache and the scene data stay.
	 */
	private void clearGraphics() {
		this.hotspotRects.clear();
		this.overlaySprites.clear();
		this.hotspotBoxes.clear();
		this.hiddenItemIds.clear();
		Runtime.getRuntime().freeMemory();
	}

	private void unhideItem(int itemNo) {
		int temp = 0;
		for (Iterator iterator = this.hiddenItemIds.iterator(); iterator.hasNext();) {
			if (itemNo == ((Integer) iterator.next()).intValue()) {
				// Removes the first match by index and stops, so the iterator is not used after
				// the list changes.
				hiddenItemIds.remove(temp);
				break;
			} else {
				temp++;
			}
		}
	}

	/**
	 * delete all flag list. <br>
	 * FlagClear
	 */
	private void resetFlags() {
		// Clears every flag, the global graphics and the text input state; scene data is left to
		// clearScene.
		logDebug("resetFlag");
		this.flags.clear();
		this.clearGraphics();
		passwordPrompt.clear();
	}

	/**
	 * loads a drawable, preferring the variant for the current language.
	 */
	public final Bitmap loadLocalizedBitmap(String imageName, int index) {
		// Tries the name with the language added first: ("bg_", 3) with language en tries bg_3_en,
		// then falls back to bg_3 when that drawable does not exist.
		String filename = imageName + index;
		String localizedName = filename;
		String prefix_locale = language;
		if (prefix_locale != "ja") {
			localizedName = filename + "_" + prefix_locale;
		}

		int resId = getResources().getIdentifier(localizedName, "drawable", getPackageName());
		if (resId == 0) {
			filename = imageName + index;
			resId = getResources().getIdentifier(filename, "drawable", getPackageName());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap bm = BitmapFactory.decodeResource(getResources(), resId, options);
		return bm;
	}

	/**
	 * shows or hides the left, right and back buttons.
	 */
	public final void updateButtons() {

		// The buttons follow the scene labels: left and right appear together when a left scene
		// exists, and back appears when a back scene exists. Each is added only once and removed
		// when its scene goes.
		this.noLeftScene = (this.leftScene == null);
		this.noBackScene = (this.backScene == null);

		if (this.noLeftScene == false) {
			if (hasOverlayNamed("btn_left_01") == false) {
				int resId = getResources().getIdentifier("btn_left_01", "drawable", getPackageName());
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bm = BitmapFactory.decodeResource(getResources(), resId,
						options);
				logDebug("beforeOnDraw show left btn width: " + bm.getWidth() + ", height: " + bm.getHeight());
				// Left and right buttons are centred vertically on the game area. With ratio 1.5
				// and a 100-pixel bitmap, y is 180 + 270 - 50 = 400.
				int btn_left_pos_y = Math.round(defaultBarHeight * ratioH + this.designHeight * ratioH / 2
						- bm.getHeight() / 2);
				logDebug("beforeOnDraw btn_left_pos_y: " + btn_left_pos_y
						+ ", BAR_HEIGHT: " + defaultBarHeight * ratioH
						+ ", device_density: " + deviceDensity);
				ImageEntry event = new ImageEntry(this, bm, 0.0F, btn_left_pos_y,
						1, leftButtonId,
						"btn_left_01");
				overlaySprites.add(event);
				this.registerHotspot(leftButtonId, 0, btn_left_pos_y, bm.getWidth(), bm.getHeight(), "L");
			}
			if (hasOverlayNamed("btn_right_01") == false) {
				int resId = getResources().getIdentifier("btn_right_01", "drawable", getPackageName());
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bm = BitmapFactory.decodeResource(getResources(), resId, options);
				logDebug("beforeOnDraw show right btn width: " + bm.getWidth() + ", height: " + bm.getHeight());
				// The right button's right edge lines up with the game area's right edge.
				int btn_right_pos_x = Math.round(this.designWidth * ratioW - bm.getWidth());
				int btn_left_pos_y = Math.round(defaultBarHeight * ratioH
						+ this.designHeight * ratioH / 2 - bm.getHeight()
						/ 2);
				logDebug("beforeOnDraw btn_right_pos_y: " + btn_left_pos_y
						+ ", BAR_HEIGHT: " + defaultBarHeight * ratioH
						+ ", device_density: " + deviceDensity);
				ImageEntry event = new ImageEntry(this, bm, btn_right_pos_x,
						btn_left_pos_y, 1, rightButtonId, "btn_right_01");
				overlaySprites.add(event);
				this.registerHotspot(rightButtonId, btn_right_pos_x, btn_left_pos_y, bm.getWidth(), bm.getHeight(), "R");
			}

		} else {
			removeOverlaySpriteById(leftButtonId);
			removeOverlaySpriteById(rightButtonId);
		}

		if (this.noBackScene == false) {
			// if the back button does not exist, add it.
			if (hasOverlayNamed("btn_back_01") == false) {
				int resId = getResources().getIdentifier("btn_back_01", "drawable", getPackageName());
				BitmapFactory.Options options = new BitmapFactory.Options();
				Bitmap bm = BitmapFactory.decodeResource(getResources(), resId, options);
				logDebug("beforeOnDraw show back btn width: " + bm.getWidth() + ", height: " + bm.getHeight());

				// The back button is centred horizontally, with its bottom on the bottom of the
				// game area.
				int btn_back_pos_x = Math.round(this.designWidth * ratioW / 2
						- bm.getWidth() / 2);
				int btn_back_pos_y = Math.round(defaultBarHeight * ratioH + (this.designHeight * ratioH
						- bm.getHeight()));
				logDebug("beforeOnDraw btn_back_pos_y: " + btn_back_pos_y
						+ ", BAR_HEIGHT: " + defaultBarHeight * ratioH
						+ ", device_density: " + deviceDensity + ", btn_back_level: " + backButtonId);
				ImageEntry event = new ImageEntry(this, bm, btn_back_pos_x,
						btn_back_pos_y, 1, backButtonId,
						"btn_back_01");
				overlaySprites.add(event);
				this.registerHotspot(backButtonId, btn_back_pos_x,
						btn_back_pos_y, bm.getWidth(), bm.getHeight(), "B");
			}

		} else {
			removeOverlaySpriteById(backButtonId);
		}
	}

	/**
	 * search ahead for z labels up to the next scene end.<br>
	 * SearchSeen
	 * @param row
	 */
	public final void scanAhead(int row) {
		logDebug("searchSeenz: " + row + ", prevScriptAnalysisRow:" + this.prevScriptRow);
		// Scans forward from the next row and records each z label's row in sceneRegisters, until
		// a '@', N or E line. Blank lines are passed over, and a g line stops the scan unless a
		// return row is pending. The script must contain such a stopping line, since the scan has
		// no other end.
		int seekScriptRow = row + 1;
		boolean scanning = true;
		while (scanning) {

			String line = this.readScriptText(this.scriptLineIndex[seekScriptRow][0], this.scriptLineIndex[seekScriptRow][1]).trim();
			if (line.equals("")) {
				seekScriptRow++;
				continue;
			}
			switch (line.charAt(0)) {
			case 'g':
				scanning = (this.prevScriptRow > 0);
				break;
			case 'z': {
				// Store current position
				String[] strs = splitArguments(line.substring(1));
				logDebug("searchSeenz: value[0]:" + strs[0]);
				// z3 on row 120 stores sceneRegisters[3] = 120, which is where a later z3 jump
				// lands.
				this.sceneRegisters[Integer.parseInt(strs[0])] = seekScriptRow;
				break;
			}
			case '@':
			case 'N':
			case 'E':
				scanning = false;
				break;
			default:
				break;
			}
			seekScriptRow++;
		}
	}

	/**
	 * executes one script line.<br>
	 * 解析コード
	 */
	public final void analyzeScript(String str) {
		str = str.trim();
		logDebug("###Analysis str = " + str);

		// An empty line does nothing. Otherwise one line can hold several commands: "SF1=1,SF2=3"
		// stores F1, joinTail then passes "SF2=3" on as a second command, and that one ends the
		// line.
		if (!str.equals("")) {
			String[] split = null;
			int inCondition = 0;
			do {
				// number of used arguments; the default ends the line.
				int counter = 255;
				switch (str.charAt(0)) {

				case '@':
					logDebug("@@@@@@@@@@: " + this.prevScriptRow);
					needsRedraw = true;
					// Returns from a g group to the saved row and restores the z rows. If the
					// return row holds a "W," wait, scriptRow is set one row earlier.
					if (this.prevScriptRow > 0) {
						this.scriptRow = this.prevScriptRow;
						String line = this.readScriptText(this.scriptLineIndex[this.scriptRow][0], this.scriptLineIndex[this.scriptRow][1]);
						if (line.charAt(0) == 'W' && line.charAt(1) == ',') {
							this.scriptRow--;
						}
						this.prevScriptRow = 0;
						this.sceneRegisters = this.savedSceneRegisters.clone();
						logDebug("after g, back to parent row. scriptAnalysisRow: " + this.scriptRow);
					}
					break;

				case 'A':
					// AC clears scene areas: all of them when it has no arguments, otherwise the
					// leading numeric ids.
					if (str.substring(1, 2).equals("C")) {
						split = splitArguments(str.substring(2));
						if (split == null) {
							logDebug("AreaClear no param");
							this.hotspotAreas.clear();
							break;
						}
						counter = 0;
						// count the leading numeric arguments
						for (int i = 0; i < split.length; i++) {
							try {
								Integer.parseInt(split[i]);
							} catch (Exception e) {
								break;
							}
							counter++;
						}
						int[] list = new int[counter];
						for (int i = 0; i < counter; i++) {
							list[i] = Integer.parseInt(split[i]);
						}
						this.clearAreaRects(list);
					} else if (str.substring(1, 2).equals("G")) {
						split = splitArguments(str.substring(2));

						int tag = Integer.parseInt(split[0]);
						int pos_x = Integer.parseInt(split[1]);
						int pos_y = Integer.parseInt(split[2]);
						int width = Integer.parseInt(split[3]);
						int height = Integer.parseInt(split[4]);
						String label = split[5];
						this.registerHotspot(tag, pos_x, pos_y, width, height, label);
					} else {
						// A with five arguments sets an area with no label, stored as "0", so a
						// hit on it goes to its scene. A sixth argument is the jump label. On a
						// 720-wide screen with ratio 1.5, A5,10,20,30,40 gives x 30, y 60 + 180 =
						// 240, width 90 and height 120.
						split = splitArguments(str.substring(1));

						int tag = Integer.parseInt(split[0]);
						int pos_x = Integer.parseInt(split[1]);
						int pos_y = Integer.parseInt(split[2]);
						int width = Integer.parseInt(split[3]);
						int height = Integer.parseInt(split[4]);

						String label = null;

						int page = 0;
						if (split.length == 5) {
							logDebug("AreaSet no scene. scriptAnalysisRow: " + this.scriptRow);

							float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;
							int addx = Math.round(pos_x * unit);
							int addy = Math.round(pos_y * unit);
							int w_i = Math.round(width * unit);
							int h_i = Math.round(unit * height);

							pos_y = addy + Math.round(defaultBarHeight * ratioH);

							String key = Integer.toString(tag);
							this.hotspotAreas.put(key, new String[] { Integer.toString(addx), Integer.toString(w_i), Integer.toString(pos_y), Integer.toString(h_i), Integer.toString(page), Integer.toString(this.scriptRow) });

							String[] sSet = (String[]) this.hotspotAreas.get(key);
							final String pos_x_s = sSet[0];
							final String pos_y_s = sSet[2];
							final String width_s = sSet[1];
							final String height_s = sSet[3];

							float l_f = Float.parseFloat(pos_x_s);
							float t_f = Float.parseFloat(pos_y_s);

							int lx = Math.round(l_f);
							int rx = Math.round(Float.parseFloat(width_s) + lx);
							int ty = Math.round(t_f);
							int by = Math.round(Float.parseFloat(height_s) + ty);

							String region = lx + "," + rx + ","
									+ ty + "," + by + "," + tag;
							this.hitSegments.add(region);

						} else {
							label = split[5];

							float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;
							int addx = Math.round(pos_x * unit);
							int addy = Math.round(pos_y * unit);
							int w_i = Math.round(width * unit);
							int h_i = Math.round(unit * height);

							pos_y = addy + Math.round(defaultBarHeight * ratioH);

							String key = Integer.toString(tag);
							this.hotspotAreas.put(key, new String[] { Integer.toString(addx), Integer.toString(w_i), Integer.toString(pos_y), Integer.toString(h_i), label, Integer.toString(this.scriptRow) });

							String[] sSet = (String[]) this.hotspotAreas.get(key);
							final String pos_x_s = sSet[0];
							final String pos_y_s = sSet[2];
							final String width_s = sSet[1];
							final String height_s = sSet[3];

							float l_f = Float.parseFloat(pos_x_s);
							float t_f = Float.parseFloat(pos_y_s);

							int lx = Math.round(l_f);
							int rx = Math.round(Float.parseFloat(width_s) + lx);
							int ty = Math.round(t_f);
							int by = Math.round(Float.parseFloat(height_s) + ty);

							String region = lx + "," + rx + ","
									+ ty + "," + by + "," + tag;
							this.hitSegments.add(region);
						}
					}
					break;

				case 'C':
					// load the image index of an image prefix
					split = splitArguments(str.substring(1));
					this.loadImageIndex(Integer.parseInt(split[0]), split[1]);
					counter = 2;
					break;

				case 'D':
					// DF draws a flag value and DFC clears flag draws; DR and DRC do the same for
					// registers.
					if (str.substring(1, 2).equals("F")) {
						if (str.substring(2, 3).equals("C")) {
							split = splitArguments(str.substring(3));
							int c = 0;
							// With no argument the clear type is 0, which clears both the popup
							// list and the main list.
							if (split != null) {
								c = Integer.parseInt(split[0]);
							}
							this.clearFlagDrawables(c);
							counter = 1;
						} else {
							split = splitArguments(str.substring(2));

							int id = Integer.parseInt(split[0]);
							int pos_x = Integer.parseInt(split[1]);
							int pos_y = Integer.parseInt(split[2]);
							int width = Integer.parseInt(split[3]);
							int height = Integer.parseInt(split[4]);
							int fragNo = Integer.parseInt(split[5]);
							this.addFlagDrawable(id, pos_x, pos_y, width, height, fragNo);
							counter = 6;
						}
					} else if (str.substring(1, 2).equals("R")) {
						if (str.substring(2, 3).equals("C")) {
							split = splitArguments(str.substring(3));
							int c = 0;
							if (split != null) {
								c = Integer.parseInt(split[0]);
							}
							this.clearRegistDrawables(c);
							counter = 1;
						} else {
							split = splitArguments(str.substring(2));

							int id = Integer.parseInt(split[0]);
							int pos_x = Integer.parseInt(split[1]);
							int pos_y = Integer.parseInt(split[2]);
							int width = Integer.parseInt(split[3]);
							int height = Integer.parseInt(split[4]);
							int max = Integer.parseInt(split[5]);
							this.addRegistDrawable(id, pos_x, pos_y, width, height, max);
							counter = 6;
						}
					} else if (str.substring(1, 2).equals("I")) {
						// Each DI variant takes nine or eleven arguments and posts the field
						// creation to the main thread, because Android views must be changed
						// there.
						if (str.substring(2, 3).equals("A")) {
							split = splitArguments(str.substring(3));
							int fieldNo = Integer.parseInt(split[0]);
							int type = Integer.parseInt(split[1]);
							int posX = Integer.parseInt(split[2]);
							int posY = Integer.parseInt(split[3]);
							int limit = Integer.parseInt(split[4]);
							int red = Integer.parseInt(split[5]);
							int green = Integer.parseInt(split[6]);
							int blue = Integer.parseInt(split[7]);
							boolean reset = split[8].equals("1");
							int width = 0;
							int height = 0;
							if (split.length > 9) {
								width = Integer.parseInt(split[9]);
								height = Integer.parseInt(split[10]);
								counter = 11;
							} else {
								counter = 9;
							}
							logDebug("DynamicInsertAlpha");
							mainHandler.post(new DynamicInsertAlphaTask(this,
									fieldNo, type, posX, posY, limit,
									red, green, blue, reset, width, height));
						} else if (str.substring(2, 3).equals("C")) {
							split = splitArguments(str.substring(3));
							logDebug("DynamicInsertClear");
							// DIC uses no arguments, so its whole argument list runs as the next
							// command.
							counter = 0;
						} else if (str.substring(2, 3).equals("N")) {
							split = splitArguments(str.substring(3));
							int fieldNo = Integer.parseInt(split[0]);
							int type = Integer.parseInt(split[1]);
							int posX = Integer.parseInt(split[2]);
							int posY = Integer.parseInt(split[3]);
							int limit = Integer.parseInt(split[4]);
							int red = Integer.parseInt(split[5]);
							int green = Integer.parseInt(split[6]);
							int blue = Integer.parseInt(split[7]);
							boolean reset = split[8].equals("1");
							int width = 0;
							int height = 0;
							if (split.length > 9) {
								width = Integer.parseInt(split[9]);
								height = Integer.parseInt(split[10]);
								counter = 11;
							} else {
								counter = 9;
							}
							logDebug("DynamicInsertNumber: " + fieldNo + "," + type + "," + posX + "," + posY + "," + limit + "," + red + "," + green + "," + blue + "," + reset + "," + width + "," + height);
							mainHandler.post(new DynamicInsertNumberTask(this,
									fieldNo, type, posX, posY, limit,
									red, green, blue, reset, width, height));
						} else if (str.substring(2, 3).equals("J")) {
							split = splitArguments(str.substring(3));
							int fieldNo = Integer.parseInt(split[0]);
							int type = Integer.parseInt(split[1]);
							int posX = Integer.parseInt(split[2]);
							int posY = Integer.parseInt(split[3]);
							int limit = Integer.parseInt(split[4]);
							int red = Integer.parseInt(split[5]);
							int green = Integer.parseInt(split[6]);
							int blue = Integer.parseInt(split[7]);
							boolean reset = split[8].equals("1");
							int width = 0;
							int height = 0;
							if (split.length > 9) {
								width = Integer.parseInt(split[9]);
								height = Integer.parseInt(split[10]);
								counter = 11;
							} else {
								counter = 9;
							}
							logDebug("DynamicInsertJapanese: " + fieldNo + "," + type + "," + posX + "," + posY + "," + limit + "," + red + "," + green + "," + blue + "," + reset + "," + width + "," + height);
							mainHandler.post(new DynamicInsertJapaneseTask(this,
									fieldNo, type, posX, posY, limit,
									red, green, blue, reset, width, height));
						} else {
							split = splitArguments(str.substring(2));
							int fieldNo = Integer.parseInt(split[0]);
							int type = Integer.parseInt(split[1]);
							int posX = Integer.parseInt(split[2]);
							int posY = Integer.parseInt(split[3]);
							int limit = Integer.parseInt(split[4]);
							int red = Integer.parseInt(split[5]);
							int green = Integer.parseInt(split[6]);
							int blue = Integer.parseInt(split[7]);
							boolean reset = split[8].equals("1");
							int width = 0;
							int height = 0;
							if (split.length > 9) {
								width = Integer.parseInt(split[9]);
								height = Integer.parseInt(split[10]);
								counter = 11;
							} else {
								counter = 9;
							}
							logDebug("DynamicInsert: " + fieldNo + "," + type + "," + posX + "," + posY + "," + limit + "," + red + "," + green + "," + blue + "," + reset + "," + width + "," + height);
							mainHandler.post(new DynamicInsertTask(this,
									fieldNo, type, posX, posY, limit,
									red, green, blue, reset, width, height));
						}
					} else if (str.substring(1, 2).equals("M")) {
						if (str.substring(2, 3).equals("C")) {
							logDebug("DrawMessageClear");
							this.messageDrawables.clear();
							try {
								split = splitArguments(str.substring(3));
								counter = 0;
							} catch (Exception e) {
							}
						} else {
							logDebug("DM str: " + str);
							// The message text is taken from the raw line rather than the cleaned
							// split, so its spaces survive. A trailing comma, which split drops,
							// is added back.
							int temp = (str.charAt(str.length() - 1) == ',') ? 1 : 0;
							split = splitArguments(str.substring(2));
							int messageId = Integer.parseInt(split[0]);
							int pos_x = Integer.parseInt(split[1]);
							int pos_y = Integer.parseInt(split[2]);
							int width = Integer.parseInt(split[3]);
							int height = Integer.parseInt(split[4]);
							int messageNo = Integer.parseInt(split[5]);
							String[] text_separate = new String[split.length - 6];
							System.arraycopy(str.split(","), 6, text_separate, 0, split.length - 6);
							String messageString = joinStrings(text_separate, ",");
							messageString = messageString + ((temp > 0) ? "," : "");
							logDebug("DrawMessage raw: " + messageString + " length: " + split.length);
							this.addMessageDrawable(messageId, pos_x, pos_y, width, height, messageNo, messageString);
							counter = 7;
						}
					} else if (str.substring(1, 2).equals("N")) {
						// DNC and DN parse their arguments and only log.
						if (str.substring(2, 3).equals("C")) {
							split = splitArguments(str.substring(3));
							if (split[0].equals("0")) {
								logDebug("DynamicInsertClear");
							}
							counter = 1;
						} else {
							split = splitArguments(str.substring(2));
							Integer.parseInt(split[0]);
							Integer.parseInt(split[1]);
							Integer.parseInt(split[2]);
							Integer.parseInt(split[3]);
							Integer.parseInt(split[4]);
							Integer.parseInt(split[5]);
							logDebug("DrawMessageChange");
							counter = 6;
						}
					}
					break;

				case 'E':
					break;

				case 'F':
				case 'I':
				case 'R':
					// flag conditions are only checked after an if command
					if (inCondition != 0) {
						// When the flag matches, counter 1 passes the rest of the line on, and a
						// ",T" tag first overwrites the trailing arguments. When it does not
						// match, counter stays 255 and the line ends.
						String forChoice = extractTaskTag(str);
						split = splitArguments(str);
						String[] ok = split[0].split("=");
						String fName = ok[0];
						String fValue = ok[1];
						logDebug("### if_flag " + ok[0] + ":" + ok[1]);
						if (flagEquals(fName, fValue)) {
							counter = 1;
							if (forChoice != "") {
								split = appendSplitFields(split, forChoice);
							}
						}
					}
					break;

				case 'G':
					// GC clears the global layer and then runs its whole argument list as the next
					// command.
					if (str.substring(1, 2).equals("C")) {
						logDebug("GraphicClear");
						this.clearGraphics();
						try {
							split = splitArguments(str.substring(2));
							counter = 0;
						} catch (Exception e) {
						}
					}
					break;

				case 'H':
					// HM replaces the single highlight box. Position and size are scaled like
					// areas, and the y is moved below the top bar.
					if (str.substring(1, 2).equals("M")) {
						split = splitArguments(str.substring(2));

						int pos_x = Integer.parseInt(split[0]);
						int pos_y = Integer.parseInt(split[1]);
						int width = Integer.parseInt(split[2]);
						int height = Integer.parseInt(split[3]);
						int red = Integer.parseInt(split[4]);
						int green = Integer.parseInt(split[5]);
						int blue = Integer.parseInt(split[6]);
						int alpha = Integer.parseInt(split[7]);
						this.hotspotBoxes.clear();
						float unit = (float) ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / baseDpi;
						float h = ratioH;
						int barHeight = Math.round(defaultBarHeight * h);
						int p_width = Math.round(width * unit);
						int p_height = Math.round(height * unit);
						int p_pos_x = Math.round(pos_x * unit);
						int p_pos_y = Math.round(unit * pos_y + barHeight);

						String box_str = p_pos_x + "," + p_pos_y + "," + p_width + "," + p_height + ",";
						box_str += alpha + "," + red + "," + green + "," + blue;
						this.hotspotBoxes.add(box_str);
						counter = 8;
					} else if (str.substring(1, 2).equals("T") && str.substring(2, 3).equals("P")) {
						logDebug("IN HTP!!!");
						this.refreshViews();
					}
					break;

				case 'J': {
					split = splitArguments(str.substring(1));
					String label = split[0];
					// Keeps only the letter and the digits of an N, z or g label: "N012abc"
					// becomes "N012".
					Matcher matcher = Pattern.compile("[N|z|g](\\d+).*").matcher(label);
					if (matcher.find()) {
						label = label.substring(0, 1) + matcher.group(1);
					}
					this.jumpToLabel(label);
					break;
				}

				case 'L': {
					// Loops back to the last bare WL row unless this scene recorded a WL that had
					// arguments.
					int Scene = this.findSceneForRow(this.scriptRow);
					if (this.loopEndRows[Scene] == 0) {
						logDebug("loopEnd. scriptAnalysisRow: " + this.scriptRow + ", loopStartRow: " + this.loopStartRow);
						this.scriptRow = this.loopStartRow;
						this.jumpPending = true;
					} else {
						logDebug("bypass loopEnd.");
					}
					break;
				}

				case 'M':
					if (str.substring(1, 2).equals("C")) {
						// music channels
						split = splitArguments(str.substring(2));
						for (int i = 0; i < split.length; i++) {
							// Drops the first character of each argument and parses the rest as
							// the channel number. MC leaves counter at 255, so the line ends.
							int ii = Integer.parseInt(split[i].substring(1));
							this.musicChannels[i] = ii;
						}
					} else if (str.substring(1, 2).equals("L")) {
						// music load
						split = splitArguments(str.substring(2));
						// ML and MS parse their arguments and only log.
						String music_set = split[0];
						music_set.equals("0");
						int numOfBuff = Integer.parseInt(split[1]);
						int volLevel = Integer.parseInt(split[2]);
						logDebug("MusicLoad");
						counter = 3;
					} else if (str.substring(1, 2).equals("S")) {
						// music stop
						split = splitArguments(str.substring(2));
						int type = Integer.parseInt(split[0]);
						logDebug("MusicStop");
						counter = 1;
					} else {
						// music play
						split = splitArguments(str.substring(1));
						this.playMusicTrack(Integer.parseInt(split[0]));
						counter = 1;
					}
					break;

				case 'N':
					// N and g lines only mark a redraw; loadScript has already indexed their rows.
					needsRedraw = true;
					break;

				case 'P':
					// PB draws a whole image at the left edge just below the top bar, with the
					// fifth argument as its type. Image lookup follows addImageSprite; the third
					// and fourth arguments are only parsed.
					if (str.substring(1, 2).equals("B")) {
						split = splitArguments(str.substring(2));

						int imageId = Integer.parseInt(split[0]);
						int srcImageNo = Integer.parseInt(split[1]);
						Integer.parseInt(split[2]);
						Integer.parseInt(split[3]);
						int type0 = Integer.parseInt(split[4]);

						float pos_x = 0.0F * this.ratioW;
						float pos_y = defaultBarHeight * this.ratioH;

						String file_name = "";
						String prefix = "";
						Bitmap source;
						int depth = 0;
						int index = 0;

						if (imageFileOverrides.get(srcImageNo) != null) {
							file_name = (String) imageFileOverrides.get(srcImageNo);
							source = loadDrawableByName(file_name);
						} else {
							if (localImageRefs.get(srcImageNo) != null) {
								String[] tmp1 = (String[]) localImageRefs.get(srcImageNo);
								prefix = tmp1[0];
								index = Integer.parseInt(tmp1[1]);
							} else if (globalImageRefs.get(srcImageNo) != null) {
								String[] tmp1 = (String[]) globalImageRefs.get(srcImageNo);
								prefix = tmp1[0];
								index = Integer.parseInt(tmp1[1]);
								depth = 1;
							}
							file_name = prefix + "_" + index;
							source = loadLocalizedBitmap(prefix + "_", index);
						}
						Bitmap scaled = scaleToScreen(source);
						if (scaled != source) {
							source.recycle();
						}

						ImageEntry image_normal = new ImageEntry(this, scaled, pos_x, pos_y, type0, imageId, file_name);
						if (depth == 1) {
							overlaySprites.add(image_normal);
						} else {
							removeSceneSpriteById(imageId);
							sceneSprites.add(image_normal);
							spritesDirty = true;
						}

						logDebug("-- pb resource file: " + prefix + "_" + index);
						counter = 5;
					} else if (str.substring(1, 2).equals("C")) {
						// PC removes the scene sprite with the given id.
						split = splitArguments(str.substring(2));
						int imageId = Integer.parseInt(split[0]);
						this.removeSceneSpriteById(imageId);
						counter = 1;
					} else if (str.substring(1, 2).equals("D")) {
						split = splitArguments(str.substring(2));
						int temp = Integer.parseInt(split[0]);
						int temp1 = Integer.parseInt(split[1]);
						logDebug("DrawCursor");
						counter = 2;
					} else if (str.substring(1, 2).equals("I")) {
						// PI lays out a run of item icons from the start item, the count, the row
						// y, and the cell and picture sizes; its other arguments are only parsed.
						split = splitArguments(str.substring(2));
						int start_no = Integer.parseInt(split[0]);
						Integer.parseInt(split[1]);
						int item_count = Integer.parseInt(split[2]);
						Integer.parseInt(split[3]);
						int high_y = Integer.parseInt(split[4]);
						int item_width = Integer.parseInt(split[5]);
						int item_height = Integer.parseInt(split[6]);
						int pic_width = Integer.parseInt(split[7]);
						int pic_height = Integer.parseInt(split[8]);
						Integer.parseInt(split[9]);
						Integer.parseInt(split[10]);
						Integer.parseInt(split[11]);
						this.layoutItemIcons(start_no, item_count, high_y, item_width, item_height, pic_width, pic_height);
						counter = 12;
					} else if (str.substring(1, 2).equals("L")) {
						// PL binds image nameno to entry h of group w, stored as index h - 1, and
						// takes an explicit file name from line h of the group's index when there
						// is one. PL2,3,7 makes image 7 the third image of group 2.
						split = splitArguments(str.substring(2));

						int w = Integer.parseInt(split[0]);
						int h = Integer.parseInt(split[1]);
						int nameno = Integer.parseInt(split[2]);

						logDebug("ImageLoad: " + w + ", " + h + ", " + nameno + ", c_scene: " + this.findSceneForRow(this.scriptRow));
						String prefix = "";
						if (imagePrefixes.get(w) != null) {
							prefix = (String) imagePrefixes.get(w);
						}
						logDebug("image prefix: " + prefix);
						localImageRefs.put(nameno, new String[] { prefix, Integer.toString(h - 1) });

						if (imageFileNames.get(w) != null) {
							String[] fileNames = (String[]) imageFileNames.get(w);
							if (fileNames.length > (h - 1)) {
								String file = fileNames[h - 1];
								if (file != null) {
									imageFileOverrides.put(nameno, file);
								}
							}
						}
						counter = 3;

					} else if (str.substring(1, 2).equals("G")) {
						// PG does the same for global images, which survive clearScene and draw on
						// the overlay layer.
						split = splitArguments(str.substring(2));
						int w = Integer.parseInt(split[0]);
						int h = Integer.parseInt(split[1]);
						int nameno = Integer.parseInt(split[2]);

						logDebug("ImageLoadGlobal: " + w + ", " + h + ", " + nameno);

						String prefix = "";
						if (imagePrefixes.get(w) != null) {
							prefix = (String) imagePrefixes.get(w);
						}

						logDebug("depth, prefix, imageNo: " + nameno + ", " + prefix + ", " + Integer.toString(h - 1));

						globalImageRefs.put(nameno, new String[] { prefix, Integer.toString(h - 1) });

						if (imageFileNames.get(w) != null) {
							String[] fileNames = (String[]) imageFileNames.get(w);
							if (fileNames.length > (h - 1)) {
								String file = fileNames[h - 1];
								if (file != null) {
									imageFileOverrides.put(nameno, file);
								}
							}
						}

						counter = 3;
					} else if (str.substring(1, 2).equals("S")) {
						// draw a trimmed part of an image
						split = splitArguments(str.substring(2));
						int imageId = Integer.parseInt(split[0]);
						int srcImageNo = Integer.parseInt(split[1]);
						int x = Integer.parseInt(split[2]);
						int y = Integer.parseInt(split[3]);
						int u = Integer.parseInt(split[4]);
						int v = Integer.parseInt(split[5]);
						int width = Integer.parseInt(split[6]);
						int height = Integer.parseInt(split[7]);
						int typeNo = Integer.parseInt(split[8]);

						int isItem = 0;
						try {
							isItem = Integer.parseInt(split[9]);
						} catch (Exception e) {
						}

						logDebug("ImageTrimmingDraw: " + imageId + ", " + srcImageNo + ", x:" + x + ", y:" + y + ", u:" + u + ", v:" + v + ", width:" + width + ", height:" + height + ", type:" + typeNo + ", isItem:" + isItem);

						String file_name = "";
						Bitmap source;
						int depth = 0;
						// designWidth / baseDpi is integer division (480 / 240 = 2), so x 10 at
						// ratio 1.5 lands at pixel 30. Item images, marked by a tenth argument of
						// 1, are not moved below the top bar.
						float pos_x = this.designWidth / this.baseDpi * x * this.ratioW;
						float pos_y = this.designWidth / this.baseDpi * y * this.ratioH + defaultBarHeight * this.ratioH;
						if (isItem == 1) {
							pos_y = this.designWidth / this.baseDpi * y * this.ratioH;
						}

						logDebug("x:" + x + ",y:" + y + "pos_x:" + pos_x + ", pos_y:" + pos_y);

						if (imageFileOverrides.get(srcImageNo) != null) {
							file_name = (String) imageFileOverrides.get(srcImageNo);
							source = loadDrawableByName(file_name);
						} else {
							String prefix = "";
							int index = 0;
							if (localImageRefs.get(srcImageNo) != null) {
								logDebug("PL, NOT GLOBAL");
								String[] tmp1 = (String[]) localImageRefs.get(srcImageNo);
								prefix = tmp1[0];
								index = Integer.parseInt(tmp1[1]);
							} else if (globalImageRefs.get(srcImageNo) != null) {
								String[] tmp1 = (String[]) globalImageRefs.get(srcImageNo);
								prefix = tmp1[0];
								index = Integer.parseInt(tmp1[1]);
								depth = 1;
								logDebug("GLOBAL");
							}
							file_name = prefix + "_" + index;
							logDebug("111 file_name: " + file_name);
							source = loadLocalizedBitmap(prefix + "_", index);
						}

						// map to real pixels
						int slice_x = Math.round(u * deviceDensity);
						int slice_y = Math.round(v * deviceDensity);
						int slice_w = Math.round(width * deviceDensity);
						int slice_h = Math.round(height * deviceDensity);

						Bitmap resizedbitmap1 = Bitmap.createScaledBitmap(source, source.getWidth(), source.getHeight(), true);
						// The crop rectangle, in pixels of the decoded bitmap, must lie inside it,
						// so u + width and v + height must stay within the source.
						Bitmap ps_overlay = Bitmap.createBitmap(resizedbitmap1, slice_x, slice_y, slice_w, slice_h, new Matrix(), true);
						logDebug("bi ps_overlay: width n height: " + ps_overlay.getWidth() + ", " + ps_overlay.getHeight());
						// A same-size scale and a whole-image crop return their source, so only
						// bitmaps that the sprite does not draw are recycled.
						if (ps_overlay != resizedbitmap1) {
							resizedbitmap1.recycle();
						}
						if (ps_overlay != source) {
							source.recycle();
						}

						ImageEntry image_normal = new ImageEntry(this, ps_overlay,
								pos_x, pos_y,
								typeNo, imageId, file_name);
						// Unlike PB, a global trimmed image replaces any overlay sprite that has
						// the same id.
						if (depth == 1) {
							removeOverlaySpriteById(imageId);
							overlaySprites.add(image_normal);
						} else {
							removeSceneSpriteById(imageId);
							sceneSprites.add(image_normal);
							spritesDirty = true;
						}
						counter = 9;
					} else if (str.substring(1, 2).equals("W")) {
						// PWD stores the rest of the line as the answer for a field, so answers
						// may contain commas, and using every argument ends the line. The argument
						// text starts at index 4, one character after "PWD".
						if (str.substring(2, 3).equals("D")) {
							split = splitArguments(str.substring(4));
							logDebug("PWD str: " + str + ". 4:" + str.substring(4) + ", length:" + split.length);
							int fieldId = Integer.parseInt(split[0]);
							String answer = joinTail(split, 1);
							logDebug("SetPasswordAnswer: id:" + fieldId + ". answer:" + answer);
							this.passwordPrompt.putText(fieldId, answer);
							counter = split.length;
						} else if (str.substring(2, 3).equals("C")) {
							split = splitArguments(str.substring(4));
							// PWC posts the update for one field.
							this.postItemUpdate(Integer.parseInt(split[0]));
							counter = 1;
						} else if (str.substring(2, 3).equals("N")) {
							// When an answer is wrong or there are no fields, counter 0 runs every
							// argument as the next command. When all answers match, counter 1
							// skips the first argument.
							split = splitArguments(str.substring(4));
							if (this.validateTextInputs()) {
								counter = 0;
							} else {
								counter = 1;
							}
						}
					}
					break;

				case 'Q': {
					split = splitArguments(str.substring(1));

					int rTag = Integer.parseInt(split[0]);
					int max = Integer.parseInt(split[1]);
					logDebug("setRandomRegister: R" + rTag + ", max: " + max);
					Random ran = new Random();
					// Stores a random value from 0 to max - 1 in register R<tag>; max must be
					// positive.
					int value = ran.nextInt(max);
					this.applyFlagOperation("R" + rTag, Integer.toString(value), 0);

					counter = 2;
					break;
				}

				case 'S': {
					String forChoice = extractTaskTag(str);

					// SS resets all flags and global graphics, then runs its arguments as the next
					// command.
					if (str.substring(1, 2).equals("S")) {
						this.resetFlags();
						try {
							split = splitArguments(str.substring(2));
							counter = 0;
							if (forChoice != "") {
								split = appendSplitFields(split, forChoice);
							}
						} catch (Exception e) {
						}
						break;
					}
					split = splitArguments(str.substring(1));
					if (forChoice != "") {
						split = appendSplitFields(split, forChoice);
					}

					// S sets a flag: "F3=5" stores 5, and "F3=+2", "F3=-2" and "F3=*2" add,
					// subtract and multiply.
					String[] ok = split[0].split("=");
					String fName = ok[0];
					int temp = 0;
					switch (ok[1].charAt(0)) {
					case '*':
						temp = 3;
						break;
					case '+':
						temp = 1;
						break;
					case '-':
						temp = 2;
						break;
					default:
						temp = 0;
						break;
					}
					this.applyFlagOperation(fName, (temp > 0) ? ok[1].substring(1) : ok[1], temp);
					counter = 1;
					break;
				}

				case 'T':
					// T takes the rest of the line as story text, commas included, and ends the
					// line.
					this.setStoryText(str.substring(1));
					break;

				case 'W':
					if (str.length() >= 2 && str.substring(1, 2).equals("K")) {
						// Start the waiting
						split = splitArguments(str.substring(2));
						// WK 14 waits for any tap, with a tap outside every hotspot counting as a
						// hit. WK 20 waits without that fallback.
						if (split[0].equals("14")) {
							logDebug("waitTap");
							waiting = true;
							jumpPending = true;
							waitForTap = true;
						} else if (split[0].equals("20")) {
							logDebug("waitTitle");
							waiting = true;
						}
					} else if (str.length() >= 2 && str.substring(1, 2).equals("L")) {
						// loop
						String str_tmp = str.substring(2).trim();
						// WL with arguments records this row for the scene, sets the wait scenes
						// and keeps running. A bare WL marks the loop start for L.
						if (str_tmp.length() > 0) {
							// bypass loop.
							int c_scene = this.findSceneForRow(this.scriptRow);
							if (c_scene > 0) {
								this.loopEndRows[c_scene] = this.scriptRow;
							}
							this.setWaitScenes(splitArguments(str_tmp.substring(1)));
							logDebug("bypass loopStart");
							waiting = false;
						} else {
							this.loopStartRow = this.scriptRow;
							logDebug("loopStart: " + this.loopStartRow);
						}
					} else if (str.length() >= 2 && str.substring(1, 2).equals("T")) {
						// Add a timer to skip automatically
						split = splitArguments(str.substring(2));
						int time = Integer.parseInt(split[0]);
						// The argument counts twentieths of a second, rounded down to whole
						// seconds: 50 gives 2000 ms and 19 gives 0, because the division comes
						// first.
						time = (time / 20) * 1000;
						waitTimeActive = true;
						waiting = true;
						// While the timer runs, waitTimeActive stops handleTouch from reacting to
						// taps.
						this.mainHandler.postDelayed(new ResetFlagsRunnable(this), time);
						counter = 1;
					} else {
						// A plain W waits for a tap on a hotspot and takes the left, right and
						// back scenes from its arguments.
						split = splitArguments(str.substring(1));
						this.setWaitScenes(split);
					}
					break;

				case 'g':
					needsRedraw = true;
					break;

				case 'i': {
					String forChoice = extractTaskTag(str);

					// ifn is true when the flag differs and if is true when it matches. A true
					// test passes the rest of the line on with counter 1, and a false one ends the
					// line.
					if (str.substring(1, 2).equals("f")) {
						if (str.substring(2, 3).equals("n")) {
							// the condition holds when the flag does not match
							split = splitArguments(str.substring(3));

							String[] ok = split[0].split("=");
							String fNameTmp = ok[0];
							String fValueTmp = ok[1];
							logDebug("CompareNot: " + fNameTmp + ", " + fValueTmp);

							boolean r = false;

							// Same defaults as flagEquals: -1 for R1 and R4, 0 for any other flag,
							// stored in flags.
							if (fNameTmp.equals("R1")) {
								if (this.flags.get(fNameTmp) == null) {
									this.flags.put(fNameTmp, Integer.toString(-1));
								}
							}
							if (fNameTmp.equals("R4")) {
								if (this.flags.get(fNameTmp) == null) {
									this.flags.put(fNameTmp, Integer.toString(-1));
								}
							}

							if (this.flags.get(fNameTmp) == null) {
								// KEYがNULLであれば0とみなす.
								logDebug("--hm_flag is null, set to 0.");
								this.flags.put(fNameTmp, Integer.toString(0));
							}
							String currentValue = this.flags.get(fNameTmp);

							if (!currentValue.equals(fValueTmp)) {
								logDebug("--hm_flag compare is true: " + currentValue);
								r = true;
							} else {
								logDebug("--hm_flag compare return false: " + currentValue);
							}

							if (r == true) {
								logDebug("CompareNot True");
								counter = 1;
								if (forChoice != "") {
									split = appendSplitFields(split, forChoice);
								}
							}

						} else {
							split = splitArguments(str.substring(2));
							String[] ok = split[0].split("=");
							boolean r = flagEquals(ok[0], ok[1]);
							if (r == true) {
								logDebug("Compare True. length:" + split.length);
								counter = 1;
								if (forChoice != "") {
									split = appendSplitFields(split, forChoice);
								}
							}
						}
						inCondition = 1;
					}
					break;
				}

				case 'z':
					break;
				default:
					break;
				}
				// The arguments this command left unused become the next command.
				str = joinTail(split, counter);
			} while (str != null);

			logDebug("###End of Analysis exitloop: " + this.needsRedraw);
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate");

		logDebug("getSupportLocale");
		// The language is the dg_ group whose name, followed by "_", matches the first three
		// characters of the device locale, so locale ja_JP picks group ja. Without a match it
		// stays en.
		ArrayList groups = MemoriesLostontheBeach.listDrawableGroups();
		String device_locale = Locale.getDefault().toString();
		logDebug("getSupportLocale device Locale: " + device_locale);

		for (int i = 0; i < groups.size(); i++) {
			String g = (String) groups.get(i);
			if (device_locale.substring(0, 3).compareTo(g + "_") == 0) {
				this.language = g;
				break;
			}
		}
		logDebug("defaultLocale: " + this.language);

		// The preferences file is named after the package. The static save helpers read it, so
		// they rely on onCreate having run first.
		prefsName = this.getPackageName();
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SoundManager.getInstance();
		SoundManager.init(getApplicationContext());
		SoundManager.loadSounds();

		// clearScene also stores R1 = -1 in the freshly cleared flags.
		clearGraphics();
		clearScene();

		this.deviceDensity = getResources().getDisplayMetrics().density;
		Display display = ((WindowManager) super.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int sw = display.getWidth();
		int sh = display.getHeight();

		// Height uses the width ratio too, so on a 720x1280 screen both ratios are 1.5 and the
		// 480x360 design fills 720x540.
		this.ratioW = sw / (float) this.designWidth;
		this.ratioH = this.ratioW;

		logDebug("sw: " + sw + ", sh:" + sh + ", device_density: " + this.deviceDensity + ", ratio_w: " + this.ratioW + ", ratio_h: " + this.ratioH + ", name: " + this.getPackageName());

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			statusBarHeight = statusBarHeightHigh;
			statusBarInset = statusBarInsetHigh;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			statusBarHeight = statusBarHeightMedium;
			statusBarInset = statusBarInsetMedium;
			break;
		case DisplayMetrics.DENSITY_LOW:
			statusBarHeight = statusBarHeightLow;
			statusBarInset = statusBarInsetLow;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			statusBarHeight = statusBarHeightXHigh;
			statusBarInset = statusBarInsetXHigh;
			break;
		default:
			statusBarHeight = statusBarHeightMedium;
			statusBarInset = statusBarInsetMedium;
		}

		// Views by id: 111 holds the game view, 222 is the text input layer over it, 224 holds the
		// option view and 223 is an ad layout. drawEditText looks up 222, and handleHotspotLabel
		// looks up 224.
		FrameLayout mainLayout = new FrameLayout(this.getApplicationContext());
		mainLayout.setId(111);
		gameView = new GameSurfaceView(this, this.getApplicationContext());

		FrameLayout parentLayout = new FrameLayout(this.getApplicationContext());
		parentLayout.setId(222);
		parentLayout.setBackgroundColor(Color.argb(0, 255, 0, 0));

		mainLayout.addView(gameView);
		mainLayout.addView(parentLayout);

		LinearLayout optionLayout = new LinearLayout(this.getApplicationContext());
		optionLayout.setOrientation(LinearLayout.VERTICAL);
		optionLayout.setId(224);
		mainLayout.addView(optionLayout);
		setContentView(mainLayout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LinearLayout adLayout = new LinearLayout(this.getApplicationContext());
		adLayout.setOrientation(LinearLayout.VERTICAL);
		adLayout.setId(223);
		mainLayout.addView(adLayout);

		this.adView = new AdView(this, AdSize.BANNER, this.adUnitId);
		this.adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
		this.adRequest.addTestDevice("TEST_DEVICE_ID");
		// On tall screens the ad is placed under the option and save buttons and an ad is
		// requested. On shorter screens it is placed at the bottom, but no ad is requested.
		if (sh >= this.tallScreenHeight) {
			int resId = getResources().getIdentifier("btn_option_01", "drawable", getPackageName());
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bm = BitmapFactory.decodeResource(getResources(), resId, options);
			// The same y as the buttons added on leaving scene 50, plus the button height: 830
			// plus the bitmap height on a 720x1280 HDPI screen.
			int pos_y = this.statusBarHeight +
					Math.round(defaultBarHeight * ratioH) +
					Math.round(this.designHeight * ratioH) +
					Math.round(this.statusBarInset * 3);
			pos_y = Math.round(bm.getHeight() + pos_y);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP;
			layoutParams.setMargins(0, pos_y, 0, 0);
			adView.setLayoutParams(layoutParams);
			adView.loadAd(this.adRequest);
		} else {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			adView.setLayoutParams(layoutParams);
		}
		mainLayout.addView(adView);

		if (sh >= this.tallScreenHeight) {
			// Set only on tall screens; onDestroy destroys the ad view only then.
			this.bottomAdHeight = Math.round(50 * this.deviceDensity);
		}
		// Two GameTouchListener objects are built: one feeds the GestureDetector, and the other
		// wraps that detector for onTouchEvent.
		gestureDetector = new GestureDetector(getApplicationContext(), new GameTouchListener(this));
		touchListener = new GameTouchListener(this, getApplicationContext(), gestureDetector);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logDebug("onDestroy");
		if (this.bottomAdHeight > 0) {
			this.adView.destroy();
		}
		Thread.interrupted();
	}

	@Override
	protected void onPause() {
		super.onPause();

		logDebug("onPause scriptAnalysisRow: " + this.scriptRow);
		// Saves on pause unless the row is outside every group in scene 0 or 50, or the save slot
		// no longer counts as empty.
		int state_scene_now = this.findSceneForRow(this.scriptRow);
		int state_scene_group = findGroupForRow(this.scriptRow);
		boolean is_auto = isSaveSlotEmpty(this.getApplicationContext());
		if ((state_scene_group == 0 && (state_scene_now == 0 || state_scene_now == 50))
				|| is_auto == false) {
			logDebug("do not save game when exit at N000, N050 or is_auto=false. is_auto: " + is_auto);
		} else {
			saveGame();
		}

		if (this.optionView != null) {
			// Stops the option view's refresh while the activity is paused.
			this.optionView.stopRefresh();
		}
	}

	@Override
	protected void onResume() {
		logDebug("onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		logDebug("onStop");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps reach the game through the detector held by touchListener.
		return this.touchListener.detector.onTouchEvent(event);
	}

	/**
	 * handles a tap on the game view.
	 */
	public final boolean handleTouch(MotionEvent event) {
		boolean isHandled = false;
		// Only finger-up events count, and the touch y has the status bar height taken off before
		// testing.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			logDebug("----in customSurfaceViewTouch------");
			float touchX = event.getX();
			float touchY = event.getY() - this.statusBarHeight;
			HashMap allAreas = new HashMap();

			// Taps act only while the script waits, hotspots are enabled and no WT timer is
			// running.
			if (waiting == true && this.hotspotsDisabled == false && this.waitTimeActive == false) {

				int r39 = Integer.parseInt(this.flags.get("R39") == null ? "0" : this.flags.get("R39"));
				String status = (this.flags.get("R23") == null ? "0" : this.flags.get("R23"));
				// closeMode is on while R4 holds an item number, meaning the item popup is open.
				boolean closeMode = Integer.parseInt(this.flags.get("R4") == null ? "-1" : this.flags.get("R4")) >= 0;

				ArrayList hitOrder = new ArrayList();
				ArrayList buttonIds = new ArrayList();
				ArrayList popupIds = new ArrayList();
				ArrayList areaIds = new ArrayList();
				// Both maps share the {x, width, y, height, label, row} layout. Where a key is in
				// both, the rectangle replaces the area.
				allAreas.putAll(hotspotAreas);
				allAreas.putAll(hotspotRects);

				for (Iterator itr = hotspotAreas.keySet().iterator(); itr.hasNext();) {
					String key = (String) itr.next();
					// Id 17 is never also 18 to 24, so this list stays empty and every
					// non-navigation area lands in areaIds.
					if (Integer.parseInt(key) == popupItemId && Integer.parseInt(key) >= itemFlagStartId && Integer.parseInt(key) <= itemFlagEndId) {
						popupIds.add(Integer.parseInt(key));
					} else if (Integer.parseInt(key) == leftButtonId
							|| Integer.parseInt(key) == rightButtonId
							|| Integer.parseInt(key) == backButtonId) {
						// the navigation buttons are not scene areas
					} else {
						areaIds.add(Integer.parseInt(key));
					}
				}

				Collections.sort(popupIds);
				Collections.sort(areaIds);
				for (Iterator itr = hotspotRects.keySet().iterator(); itr.hasNext();) {
					String key = (String) itr.next();

					// Navigation buttons whose scene is missing are left out of hit testing, and
					// all of them are left out while R39 is 1.
					if (Integer.parseInt(key) == backButtonId
							&& (noBackScene || r39 == 1)
							|| (Integer.parseInt(key) == leftButtonId
									|| Integer.parseInt(key) == rightButtonId)
									&& (noLeftScene || r39 == 1)) {
						continue;
					} else {
						buttonIds.add(Integer.parseInt(key));
					}
				}
				Collections.sort(buttonIds);

				// Hit order is buttons and icons by id, then scene areas by id. The first
				// rectangle that contains the tap wins, so lower ids win where rectangles overlap.
				hitOrder.addAll(buttonIds);
				hitOrder.addAll(popupIds);
				hitOrder.addAll(areaIds);

				int areaRow = 0;
				int resumeRow = 0;
				int hitId = 0;
				boolean found = false;
				String label = "0";

				for (Iterator iterator = hitOrder.iterator(); iterator.hasNext();) {
					String key = ((Integer) iterator.next()).toString();
					String[] sSet = (String[]) allAreas.get(key);

					final float l = Float.parseFloat(sSet[0]);
					final float t = Float.parseFloat(sSet[2]);
					final float w = Float.parseFloat(sSet[1]);
					final float h = Float.parseFloat(sSet[3]);

					if (sSet[4] == null) {
						label = "0";
					} else {
						label = sSet[4];
					}

					areaRow = Integer.parseInt(sSet[5]);
					int id = Integer.parseInt(key);

					// Scene areas resume at the row where they were set. Buttons, icons, the about
					// item and popup items resume one row before the current row.
					if (id != leftButtonId && id != rightButtonId && id != backButtonId
							&& (id < itemIconIdStart || id > itemIconIdEnd)
							&& id != aboutItemId
							&& (id < itemFlagStartId || id > itemFlagEndId)) {
						resumeRow = Integer.parseInt(sSet[5]);
					} else {
						// buttons and item icons continue from the current row.
						resumeRow = this.scriptRow - 1;
					}

					float r = l + w;
					float b = t + h;
					if (closeMode) {
						// while the item popup is open only popup hotspots react
						if (touchX >= l && touchX <= r && touchY >= t && touchY <= b
								&& (id >= itemFlagStartId && id <= itemFlagEndId || id == popupItemId || id >= itemIconIdStart && id <= itemIconIdEnd || id == aboutItemId)) {
							if (this.storyText.getText() != null) {
								int textLength = this.storyText.getText().length();
								if (this.shownTextLength != textLength) {
									if (this.shownTextLength > textLength) {
										// the story text got shorter, just reset.
										this.setStoryText("");
										return false;
									}
									this.shownTextLength = textLength;
									return false;
								}
								// the story text is fully shown, so it is cleared.
								this.setStoryText("");
							}
							hitId = id;
							boolean notPopupBg = hitId != popupItemId;
							// While R23 is above 0 no popup hit counts, and the popup background
							// never counts.
							found = Integer.parseInt(status) > 0 ? false : notPopupBg;
							break;
						}
					} else if (touchX >= l && touchX <= r && touchY >= t && touchY <= b) {
						hitId = id;
						found = true;
						break;
					}
				}
				logDebug("AREA HIT click on hotspot? " + found);

				// With WK 14 pending, a tap anywhere acts as a hit with no label.
				if (!found && this.waitForTap) {
					found = true;
					label = "0";
				}

				if (found) {
					// Unlabelled hits and the navigation labels L, R and B skip this story text
					// step.
					if (this.storyText.getText() != null && label.equals("0") == false && label.charAt(0) != 'L' && label.charAt(0) != 'R' && label.charAt(0) != 'B') {
						int textLength = this.storyText.getText().length();
						// A tap while the story text is still being shown shows it whole;
						// a shorter text resets it.
						if (this.shownTextLength != textLength) {
							if (this.shownTextLength > textLength) {
								// the story text got shorter, just reset.
								this.setStoryText("");
								return false;
							}
							this.shownTextLength = textLength;
							return false;
						}
						// the story text is fully shown, so it is cleared.
						this.setStoryText("");
					}

					this.waitForTap = false;

					// The about icon switches to the popup: R23 goes to 0, the selected item
					// becomes R4 (an R3 of 4 sets R4 to 3), and popupCloseLabel runs.
					if (hitId == aboutItemId) {
						this.applyFlagOperation("R23", "0", 0);
						String selectedItem;
						if (this.flags.get("R3") == null) {
							selectedItem = "0";
						} else {
							selectedItem = this.flags.get("R3");
						}
						if (Integer.parseInt(selectedItem) > 0) {
							int itemNo = Integer.parseInt(selectedItem) - 1;
							this.applyFlagOperation("R4", Integer.toString(itemNo), 0);
						}
						this.handleHotspotLabel(popupCloseLabel, resumeRow, true);
						return false;
					}

					if (label.equals("0") == false) {
						logDebug("manual jump: " + label);
						// A "J" prefix is stripped, so "JN012" acts as a plain N012 jump.
						switch (label.charAt(0)) {
						case 'J':
							label = label.substring(1);
							break;

						default:
							break;
						}

						// Buttons and icons jump globally, so a g label returns to resumeRow
						// instead of the current row.
						boolean globalJump = (hitId >= itemIconIdStart) && hitId <= itemIconIdEnd
								|| hitId == aboutItemId
								|| hitId == leftButtonId
								|| hitId == rightButtonId
								|| hitId == backButtonId
								|| hitId == optionButtonId
								|| hitId == saveButtonId;

						this.handleHotspotLabel(label, resumeRow, globalJump);
					} else if (hitId >= itemIconIdStart && hitId <= itemIconIdEnd) {
						// select the item of the tapped icon
						int choiceId = hitId - itemHotspotOffset;
						String str_value;
						if (this.flags.get("I" + choiceId) == null) {
							str_value = "0";
						} else {
							str_value = this.flags.get("I" + choiceId);
						}
						// Only items with a flag of 1 to 9 can be selected. R3 stores item number
						// + 1, so 0 means no selection.
						if (Integer.parseInt(str_value) > 0
								&& Integer.parseInt(str_value) < 10) {
							this.applyFlagOperation("R3", Integer.toString(choiceId + 1), 0);
						}
					} else {
						// Popup item hotspots set R1 to their id and run the group containing the
						// row where the area was set. Outside any group the script keeps waiting.
						if (hitId >= itemFlagStartId && hitId <= itemFlagEndId) {
							int group = findGroupForRow(areaRow);
							logDebug("item popup hotspot: " + areaRow + ", group: " + group + ", current_row: " + resumeRow);
							if (group <= 0) {
								this.waiting = true;
								return false;
							}
							this.applyFlagOperation("R1", Integer.toString(hitId), 0);
							this.handleHotspotLabel("g" + group, resumeRow, true);
						} else if (((hitId >= 0 && hitId < itemFlagStartId)
								|| (hitId > itemFlagEndId && hitId < itemIconIdStart)) && hitId != popupItemId) {
							int scene = this.findSceneForRow(areaRow);
							if (this.loopEndRows[scene] > 0) {
								int backRow = this.loopEndRows[scene];
								this.applyFlagOperation("R1", Integer.toString(hitId), 0);
								logDebug("jump to WL");
								this.scriptRow = backRow - 1;
							} else {
								if (scene <= 0) {
									this.waiting = false;
									return false;
								}
								this.applyFlagOperation("R1", Integer.toString(hitId), 0);
								this.handleHotspotLabel("N" + scene, resumeRow, false);
							}
						}
						this.waiting = false;
					}
					return false;
				}

				// A miss while the popup is open and drawn closes it: R4 goes to -1, R1 and R23 to
				// 0, the text is cleared, and the close label runs from the previous row.
				if (closeMode && this.drawingPopup == true) {
					logDebug("close popup window now " + this.drawingPopup);
					this.applyFlagOperation("R4", "-1", 0);
					this.applyFlagOperation("R1", "0", 0);
					this.applyFlagOperation("R23", "0", 0);
					this.setStoryText("");
					this.handleHotspotLabel(popupCloseLabel, scriptRow - 1, true);
				} else if (this.storyText.getText() != null) {
					int textLength = this.storyText.getText().length();
					if (this.shownTextLength >= textLength) {
						this.setStoryText("");
					} else {
						this.shownTextLength = textLength;
					}
				}
				// Returns true only for a miss while waiting; hits return false.
				return true;
			}
			logDebug("keyWait:" + this.waiting + ", disabledHotSpot:" + this.hotspotsDisabled + ", waitTime: " + this.waitTimeActive);
			return false;
		}
		return isHandled;
	}

	/**
	 * Returns to scene 0. Navigation is cleared and a save is made only while the slot counts as
	 * empty; then all flags, global graphics and text inputs are reset before the jump to N000.
	 */
	public final void resetToStart() {
		this.leftScene = null;
		this.rightScene = null;
		this.backScene = null;
		if (isSaveSlotEmpty(this.getApplicationContext())) {
			this.saveGame();
		}
		this.resetFlags();
		this.hotspotsDisabled = false;
		this.jumpToLabel("N000");
	}

	/**
	 * loads the script and indexes its lines and labels.
	 */
	public final void loadScript() {
		// The script is the raw resource dg_<language>, such as dg_en.
		String languageSuffix = (language.length() > 0) ? "_" + language : "";
		String file_name_base = "dg";
		file_name_base = file_name_base + languageSuffix;

		Context context = this.getApplicationContext();
		scriptBytes = ResourceLoader.loadRawResource(context, file_name_base);

		// The buffer must hold at least three bytes for the byte order mark check.
		int bufferLength = scriptBytes.length;

		// skip the utf-8 byte order mark
		int curPos = ((scriptBytes[0] & 0xFF) == 0xEF
				&& (scriptBytes[1] & 0xFF) == 0xBB
				&& (scriptBytes[2] & 0xFF) == 0xBF) ? 3 : 0;
		int sceneLabel = 0;
		int lineStart = 1;
		int idx = 0;
		int groupLabel = 0;

		while (curPos < bufferLength) {
			// At a line start, empty CRLF lines get no row and leading tabs are skipped. The first
			// other byte opens a row.
			if (lineStart != 0) {
				if (scriptBytes[curPos] == 13 && scriptBytes[curPos + 1] == 10) {
					curPos += 2;
					continue;
				}
				if (scriptBytes[curPos] != 0x9) {
					// an "E" at the start of a line ends the script
					if (scriptBytes[curPos] == 0x45) {
						break;
					}
					// Each row records its start offset; the index holds at most 8191 rows.
					scriptLineIndex[idx][0] = curPos;
					if (scriptBytes[curPos] == 0x4E) { // compare N
						sceneLabel = 1;
					} else if (scriptBytes[curPos] == 0x67) { // compare g
						groupLabel = 1;
					}
					lineStart = 0;
					// curPos is not advanced, so the same byte is next checked for CRLF in the
					// branch below.
					continue;
				}
			} else if (scriptBytes[curPos] == 13 && scriptBytes[curPos + 1] == 10) {
				// A CRLF closes the row, and its length excludes the CR and LF.
				scriptLineIndex[idx][1] = curPos - scriptLineIndex[idx][0];
				if (sceneLabel == 1) {
					// scene label: store the row of the scene number
					String labelText = this.readScriptText(scriptLineIndex[idx][0] + 1, scriptLineIndex[idx][1] - 1);
					// The scene number is the first up to three characters after N: "N012" stores
					// this row in sceneRows[12].
					int scene = Integer.parseInt(labelText.substring(0, labelText.length() < 3 ? labelText.length() : 3));
					this.sceneRows[scene] = idx;
					sceneLabel = 0;
				} else if (groupLabel == 1) {
					// group label: store the row of the group number
					String labelText = this.readScriptText(scriptLineIndex[idx][0] + 1, scriptLineIndex[idx][1] - 1);
					String query = labelText.substring(0, labelText.length() < 3 ? labelText.length() : 3);

					// Group numbers keep only the leading digits of up to three characters: "g7a"
					// gives 7.
					Matcher m = Pattern.compile("^(\\d+).*").matcher(query);
					if (m.find()) {
						query = m.group(1);
					}
					int groupNo = Integer.parseInt(query);
					this.labelRows[groupNo] = idx;
					groupLabel = 0;
				}
				idx++;
				curPos += 2;
				lineStart = 1;
				continue;
			}
			curPos++;
		}
		// A last line without a CRLF still gets its length.
		if (lineStart == 0) {
			scriptLineIndex[idx][1] = curPos - scriptLineIndex[idx][0];
		}

		// The sorted copy keeps the unused zero slots at the front. findGroupForRow and
		// findSceneForRow skip them.
		this.sortedLabelRows = this.labelRows.clone();
		Arrays.sort(this.sortedLabelRows);

		logDebug("loadScriptEnd");
	}
}
