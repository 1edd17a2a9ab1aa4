/*
 * Turns touches on the game view into game actions: onTouch feeds each event to a GestureDetector
 * that calls back into this listener. A single tap goes to the game's touch handler. A horizontal
 * fling can jump to the right or left scene label, and a downward fling to the back scene. A
 * double tap while the game waits can select an item hotspot in the top band, setting R flags and
 * following the popup close label. These handlers read and change state on the shared game object.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

final class GameTouchListener extends GestureDetector.SimpleOnGestureListener
	implements View.OnTouchListener {
	
	private MemoriesLostontheBeach game;
	GestureDetector detector;
	private Context context;
	
	public GameTouchListener(MemoriesLostontheBeach game) {
		super();
		this.game = game;
	}

	public GameTouchListener(MemoriesLostontheBeach game, Context c, GestureDetector g) {
		super();
		this.game = game;
		// Uses the supplied detector when given; otherwise it creates one that reports gestures
		// back to this listener.
		GestureDetector d = g == null ? new GestureDetector(c, this) : g;
		this.context = c;
		this.detector = d;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent me) {
		// Only the down event of the second tap acts; its other events return true and are
		// consumed.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			// Hotspots are only selectable while the script waits for input and no timed wait
			// runs; otherwise this returns false.
			if (this.game.waiting && !this.game.waitTimeActive) {
				float x = me.getX();
				// Subtracting the status bar height puts y on the same origin as the hotspot
				// rectangles it is tested against.
				float y = me.getY() - this.game.statusBarHeight;
				// Only the top band, 120 units scaled by ratioH, selects hotspots; a double tap
				// below it is handled as a single tap, which acts on an up event.
				int bottom = Math.round(this.game.defaultBarHeight * this.game.ratioH);
				MemoriesLostontheBeach.logDebug("onDoubleTapEvent touch position: " + x
						+ ", " + y);
				if (y > bottom) {
					MemoriesLostontheBeach.logDebug("onDoubleTapEvent, force to single tap event");
					// A copy of the event, with its action set to up, is handed to onSingleTapUp,
					// then recycled because obtain allocated it.
					MotionEvent up = MotionEvent.obtain(me);
					up.setAction(MotionEvent.ACTION_UP);
					this.onSingleTapUp(up);
					up.recycle();
					return true;
				}
				int i = 0;
				boolean found = false;
				// The row just before the current script row, taken before any flag changes, is
				// what the label handler receives.
				int row = this.game.scriptRow - 1;
				HashMap areaMap = new HashMap();
				ArrayList areas = new ArrayList();
				areaMap.putAll(this.game.hotspotRects);
				// Keys are numeric strings; sorting them as integers tests areas in number order,
				// e.g. 3 before 12, so the lowest qualifying hit wins.
				Iterator mi = this.game.hotspotRects.keySet().iterator();
				while (mi.hasNext()) {
					areas.add(Integer.valueOf(Integer.parseInt((String) mi.next())));
				}
				Collections.sort(areas);
				Iterator areaIterator = areas.iterator();
				String jump = "0";
				while (areaIterator.hasNext()) {
					String k = ((Integer) areaIterator.next()).toString();
					String[] v = (String[]) areaMap.get(k);
					// Index 0 is left, 1 width, 2 top and 3 height, e.g. 10,50,20,30 covers x from
					// 10 to 60 and y from 20 to 50.
					float left = Float.parseFloat(v[0]);
					float top = Float.parseFloat(v[2]);
					float right = Float.parseFloat(v[1]);
					float down = Float.parseFloat(v[3]);
					jump = this.game.popupCloseLabel;
					int num = Integer.parseInt(v[5]);
					if (x >= left && x <= left + right && y >= top && y <= top + down) {
						MemoriesLostontheBeach.logDebug("onDoubleTapEvent AREA HIT: A" + k
								+ ", scriptAnalysisRow: " + this.game.scriptRow
								+ ", jump: " + jump);
						i = Integer.parseInt(k);
						int itemNo = i - this.game.itemHotspotOffset;
						int type = Integer.parseInt(this.game.flags.get("I" + itemNo) == null ? "0"
								: this.game.flags.get("I" + itemNo));
						// A hit only counts for ids in the item icon range with a type from 1 to
						// 9; other hits let the search continue.
						if (i >= this.game.itemIconIdStart && i <= this.game.itemIconIdEnd && type > 0 && type < 10) {
							found = true;
							break;
						}
					}
				}
				if (found) {
					MemoriesLostontheBeach.logDebug("onDoubleTapEvent found, click on A" + i);
					// R23 is reset, then R3 gets the one-based and R4 the zero-based item number,
					// e.g. offset plus 2 gives 3 and 2.
					this.game.applyFlagOperation("R23", "0", 0);
					this.game.applyFlagOperation("R3", Integer.toString(i - this.game.itemHotspotOffset + 1), 0);
					this.game.applyFlagOperation("R4", Integer.toString(i - this.game.itemHotspotOffset), 0);
					this.game.handleHotspotLabel(jump, row, true);
				} else {
					MemoriesLostontheBeach.logDebug("onDoubleTapEvent not found");
				}
				return true;
			}
			return false;
		}
		return true;
	}

	// The important touch event handling where we handle switching game
	// scenes
	@Override
	public final boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX,
			float velocityY) {
		try {
			// A missing R39 flag counts as 0; R39 equal to 1, disabled hotspots or a timed wait
			// block every swipe.
			int r39 = Integer.parseInt(this.game.flags.get("R39") == null ? "0" : this.game.flags.get("R39"));
			if (!this.game.hotspotsDisabled && r39 != 1 && !this.game.waitTimeActive) {
				// A swipe needs over 120 pixels of travel and over 200 pixels per second on its
				// axis; horizontal is tested first, so a diagonal qualifying on both axes goes
				// sideways.
				if (me1.getX() - me2.getX() > 120.0F
						&& Math.abs(velocityX) > 200.0F) {
					MemoriesLostontheBeach.logDebug("FLING R > L");
					if (!this.game.noLeftScene && this.game.rightScene != null) {
						// Inputs are hidden before the jump, and waiting is cleared after it so
						// the game loop resumes running script rows.
						this.game.hideTextInputs();

						this.game.jumpToLabel(this.game.rightScene);
						this.game.waiting = false;
					}
				} else if (me2.getX() - me1.getX() > 120.0F
						&& Math.abs(velocityX) > 200.0F) {
					MemoriesLostontheBeach.logDebug("FLING L > R");
					if (!this.game.noLeftScene && this.game.leftScene != null) {
						this.game.hideTextInputs();

						this.game.jumpToLabel(this.game.leftScene);
						this.game.waiting = false;
					}
				} else if (me2.getY() - me1.getY() > 120.0F
						&& Math.abs(velocityY) > 200.0F) {
					MemoriesLostontheBeach.logDebug("FLING T > B");
					if (!this.game.noBackScene) {
						this.game.hideTextInputs();

						this.game.jumpToLabel(this.game.backScene);
						this.game.waiting = false;
					}
				}
			}
		} catch (Exception e) {
		}
		// Any parse or jump exception is swallowed, and false is returned whether or not a jump
		// happened.
		return false;
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent me) {
		MemoriesLostontheBeach.logDebug("-----onSingleTapUp-----");
		// The game's handleTouch result decides whether the tap is consumed.
		return this.game.handleTouch(me);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
