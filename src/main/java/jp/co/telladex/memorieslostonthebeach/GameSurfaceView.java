/*
 * Renders each game frame onto a SurfaceView and owns the lifecycle of the GameLoopThread kept in
 * the activity's sceneLoader field. onDraw rebuilds a cached background bitmap from the scene
 * sprites only when a redraw is required, and otherwise reuses that bitmap. It then layers text
 * commands, overlay sprites, darkened item icons, a selection box, hotspot rectangles and the
 * typewriter story text. All state is read from and written back to the shared activity, mostly
 * through string-valued flags such as R3, R22 and R23 that are parsed as integers. surfaceCreated
 * starts the loop thread, and surfaceDestroyed stops and joins it.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Every piece of state this view reads or writes (flags, sprite sets, text command lists and
	 * scale ratios) lives on this activity.
	 */
	final MemoriesLostontheBeach beach;	
			
	private int frameCount = 0;
	private int charIndex = 0;
	
	/**
	 * Registers itself as the holder callback before creating the loop thread, so that
	 * surfaceCreated finds a thread in sceneLoader to start; the thread is not started here.
	 */
	public GameSurfaceView(MemoriesLostontheBeach beach, Context paramContext) {
	    super(paramContext);
	    
	    this.beach = beach;
		beach.logDebug("CustomSurfaceView");
		getHolder().addCallback(this);
		beach.sceneLoader = new GameLoopThread(beach,getHolder(), this);
	}
		
	
	/**
	 * Draws the popup flag and register text commands, used in place of drawOverlayText while a
	 * popup is shown. Each list is iterated through a snapshot copy, and every command is drawn
	 * fully opaque in its RGB colour at the statusBarInset text size.
	 */
	private Canvas drawTextItems(Canvas canvas) {
		
		// popup flag text
		for (DrawCommand command : (new ArrayList<DrawCommand>(beach.popupFlagDrawables))) {
			
			int r = command.getRed();
			int g = command.getGreen();
			int b = command.getBlue();
			String text1 = command.getText();
			int x = command.getX();
			int y = command.getY();
			
			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(beach.statusBarInset);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);        
			
			canvas.drawText(text1, x, y, paint);
		}		
		
		// popup register text
		for (DrawCommand command : (new ArrayList<DrawCommand>(beach.popupRegistDrawables))) {
			
			int r = command.getRed();
			int g = command.getGreen();
			int b = command.getBlue();
			String text2 = command.getText();
			int x = command.getX();
			int y = command.getY();
			
			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(beach.statusBarInset);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);        
			
			canvas.drawText(text2, x, y, paint);
		}	
		
		return canvas;
	}
		
	// function for displaying main text of game as it types to window
	private void drawTypewriterText(Canvas canvas) {
		String text = null;
		try {
			text = beach.storyText.getText();
			if (text != null) {
				beach.shownTextLength++;
				
				charIndex++;
				int size = text.length();
				beach.shownTextLength = beach.shownTextLength < size ? beach.shownTextLength : size;
				boolean keyPlayed = beach.shownTextLength < size ? false : true;
				if (beach.shownTextLength < size) {
					text = text.substring(0, beach.shownTextLength);
				}
				
				float textXf = 5f;
				float textYf = beach.defaultBarHeight;
				
				int textX = Math.round(textXf * beach.ratioW);
				// The baseline starts below statusBarHeight plus the scaled defaultBarHeight plus
				// the scaled designHeight, each rounded separately.
				int textY = Math.round(beach.statusBarHeight + Math.round(textYf * beach.ratioH) + Math.round(beach.designHeight * beach.ratioH));
				
				int width;
				int count;
				String substring = "";
				Paint paint = new Paint();
	
				paint.setARGB(255, 255, 255, 255);
				paint.setTextSize(beach.statusBarInset);
				paint.setTypeface(Typeface.DEFAULT);
				paint.setAntiAlias(true);        
				
				int pos = 0;
				// Lines may use the canvas width minus the left margin on both sides.
				width = canvas.getWidth() - textX * 2;
				count = Integer.MAX_VALUE;
	
				// check if we've hit a newline first
				while (count != 0) {
					substring = text.substring(pos);
					
					int newline = substring.indexOf("\n");
					if (newline != -1) {
						// found a newline
						substring = substring.substring(0, newline);
						canvas.drawText(substring, textX, textY, paint);
						textY = textY + beach.statusBarInset;
						pos = pos + substring.length() + 1;
					} else {
						// handle stuff normally
						count = paint.breakText(substring, true, width, null);
						if (count != 0) {
							canvas.drawText(text.substring(pos, pos + count), textX, textY, paint);
							textY = textY + beach.statusBarInset;
							pos = pos + count;
						}
					}
				}
								
				// The key sound plays only while the shown prefix is still shorter than the text,
				// so it stops on the frame that shows the full text.
				if (!keyPlayed && size != beach.shownTextLength) {
					if (beach.soundEnabled) {
						SoundManager.playSound(); 	
					}
				}
				
			} else {
				charIndex = 0;
			}
		} catch (Exception e) {
			beach.logDebug("ERROR: unable to display text.");
		}
	}	
	
	// drawing messages
	private Canvas drawOverlayText(Canvas canvas) {
	
		ArrayList<DrawCommand> messages = new ArrayList<DrawCommand>(beach.messageDrawables);
		ArrayList<DrawCommand> flagTexts = new ArrayList<DrawCommand>(beach.flagDrawables);
		ArrayList<DrawCommand> registTexts = new ArrayList<DrawCommand>(beach.registDrawables);
		
		// message drawables
		for (DrawCommand command : messages) {
			
			int r = command.getRed();
			int g = command.getGreen();
			int b = command.getBlue();
			String text = command.getText();
			int x2 = command.getX();
			int y2 = command.getY();	
			
			Paint paint2 = new Paint();
			paint2.setARGB(255, r, g, b);
			paint2.setTextSize(beach.statusBarInset);
			paint2.setTypeface(Typeface.DEFAULT);
			paint2.setAntiAlias(true);        
			
			canvas.drawText(text, x2, y2, paint2);
		}
		
		// flag displayer 
		for (DrawCommand command : flagTexts) {
			
			int r = command.getRed();
			int g = command.getGreen();
			int b = command.getBlue();
			String text = command.getText();
			int x3 = command.getX();
			int y3 = command.getY();	
			
			Paint paint3 = new Paint();
			paint3.setARGB(255, r, g, b);
			paint3.setTextSize(beach.statusBarInset);
			paint3.setTypeface(Typeface.DEFAULT);
			paint3.setAntiAlias(true);        
			
			canvas.drawText(text, x3, y3, paint3);
		}

		// drawing registers
		for (DrawCommand command : registTexts) {
			
			int r = command.getRed();
			int g = command.getGreen();
			int b = command.getBlue();
			String text = command.getText();
			int x = command.getX();
			int y = command.getY();
			
			Paint paint = new Paint();
			paint.setARGB(255, r, g, b);
			paint.setTextSize(beach.statusBarInset);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);        
			
			canvas.drawText(text, x, y, paint);
		}
		
		return canvas;
	}	
	
	@Override
	public final void onDraw(Canvas canvas) {
		// clears every frame:
		canvas.drawColor(Color.BLACK);
			
		try {

			Canvas newCanvas = canvas;
			
			// Copying into new TreeSets iterates the sprites in TreeSet order for ImageEntry and
			// keeps this frame's drawing independent of later changes to the activity's sets.
			TreeSet<ImageEntry> sceneEntries = new TreeSet<ImageEntry>(beach.sceneSprites);
			
			TreeSet<ImageEntry> overlayEntries = new TreeSet<ImageEntry>(beach.overlaySprites);
	
			// The background is rebuilt when sprites are dirty while waiting, when neither alert
			// nor inventory is shown and the game is not waiting, or when flag R22 is 1 and the
			// game is not waiting. Otherwise the cached backgroundBitmap is drawn.
			boolean requiresRedraw = false;
	
			boolean alertSeen = MemoriesLostontheBeach.isAlertShown(beach, beach.scriptRow);
			boolean inventorySeen = MemoriesLostontheBeach.isInventoryShown(beach, beach.scriptRow);
			
			if (beach.waiting && beach.spritesDirty) { 			
				requiresRedraw = true; 	
			} 
			
			if (alertSeen == false && inventorySeen == false && beach.waiting == false) {
				requiresRedraw = true;
			} 
			
			// A missing flag counts as 0. A non-numeric value throws NumberFormatException, which
			// the catch below logs, skipping the rest of the scene drawing but not the icon, box,
			// hotspot and text passes after the try block.
			if (Integer.parseInt(beach.flags.get("R22") == null ? "0" : beach.flags.get("R22")) == 1 && beach.waiting == false) {
				requiresRedraw = true;
			}
			
			// A pending save request takes this frame: the flag is cleared and no background is
			// rebuilt or drawn, leaving the black fill under the text and overlays.
			if (beach.saveRequested) {
							
				beach.saveRequested = false;
				
			} else if (requiresRedraw) {
					
				// Holds the composite built so far. Each entry gets a fresh full-size bitmap that
				// receives the previous composite and then the entry's own sprite, so after the
				// loop it holds every scene sprite stacked in order. Each sprite is also drawn
				// straight onto the screen canvas.
				Bitmap newCurrentImage = null;
	
				int pbCount = 0;
				
				for (ImageEntry entry : sceneEntries) {
						
					int subRank = entry.getSubRank();
					// Entries with subRank 6, 7, 8 or 9 are counted; a non-zero count puts the
					// frame into popup mode below.
					if (subRank == 6 || subRank == 7 || subRank == 8 || subRank == 9) {
						pbCount++;
					}				
						
					String fileName = entry.getLabel();
					Bitmap bm = entry.getBitmap();
					float x = entry.getX();
					float y = entry.getY();
					
					beach.logDebug("PB " + entry.getSubRank() + "," + entry.getRank() + ", file_name: " + fileName);
														
					canvas.drawBitmap(bm, x, y, null);
						
					// The composite is the scaled designWidth wide and the scaled designHeight
					// plus the scaled defaultBarHeight tall, each rounded.
					Bitmap newCanvasBitmap = Bitmap.createBitmap(Math.round(beach.designWidth * beach.ratioW), Math.round(beach.designHeight * beach.ratioH) + Math.round(beach.defaultBarHeight * beach.ratioH), Bitmap.Config.ARGB_8888);
				
					Bitmap newImage = entry.getBitmap();
					float newX = entry.getX();
					float newY = entry.getY();					
						
					newCanvas = new Canvas(newCanvasBitmap);
	
						
					if (newCurrentImage != null) {			
						newCanvas.drawBitmap(newCurrentImage, new Matrix(), null);
					}			
					
					// need to draw text on the canvas first
					// if certain conditions are present
					if (entry.getRank() == 99) {
						newCanvas = drawOverlayText(newCanvas);
					}	
	 				
					newCanvas.drawBitmap(newImage, newX, newY, null);
						
					newCurrentImage = newCanvasBitmap;
	
				}
					
				beach.logDebug("PB end count: " + sceneEntries.size() + "---");
	
				// In popup mode, the popup type comes from R23 and the item from R4. When R23 is
				// positive, useItem receives R4 and the value of flag I<R4>; for example, R4 = 3
				// with I3 = 12 gives useItem(beach, 3, 12). A missing R4 or item flag yields -1.
				// The password fields are then hidden through tasks posted to mainHandler.
				if (pbCount > 0) { // currently drawing a popup
	
					beach.drawingPopup = true;
					
					String R23 = beach.flags.get("R23") == null ? "0" : beach.flags.get("R23");
					
					int popupType = Integer.parseInt(R23);
	
					String item = null;
					String R4 = beach.flags.get("R4") == null ? "-1" : beach.flags.get("R4");
					item = beach.flags.get("I" + R4) == null ? "-1" : beach.flags.get("I" + R4);
	
					if (popupType > 0) {
						int itemId = Integer.parseInt(R4);
						int actionItemId = Integer.parseInt(item);
						
						MemoriesLostontheBeach.useItem(beach, itemId, actionItemId);						
					}		
					
					for (HashMap.Entry<String, String> entry : beach.passwordPrompt.getEditTexts().entrySet()) {
										
						// Keys of the prompt's edit-text map are prompt-local ids; getViewId turns
						// each into the real view id the posted task needs.
						int id = Integer.parseInt(entry.getKey().toString());
	
						int realId = beach.passwordPrompt.getViewId(id);
	
						beach.mainHandler.post(new HideEditTextTask(this, realId));					
					}					
	
				} else {
					
					beach.drawingPopup = false;
					
					for (HashMap.Entry<String, String> entry : beach.passwordPrompt.getEditTexts().entrySet()) {
						
						int id = Integer.parseInt(entry.getKey().toString());
	
						int realId = beach.passwordPrompt.getViewId(id);
	
						beach.mainHandler.post(new ShowEditTextTask(this, realId));					
					}					
					
				}
				
				// The final composite becomes the background drawn on frames that need no rebuild.
				// spritesDirty is cleared, so a waiting scene is not rebuilt again until the
				// sprites are marked dirty.
				beach.backgroundBitmap = newCurrentImage;			
					
				beach.spritesDirty = false;
				
			} else {
				canvas.drawBitmap(beach.backgroundBitmap, 0, 0, null);					
			}
	
			// drawingPopup keeps its last value on frames that skip the rebuild, so the choice of
			// text set persists until the next rebuild.
			if (!beach.drawingPopup) {
				newCanvas = drawOverlayText(canvas);
			} else {
				newCanvas = drawTextItems(canvas);
			}			
							
			// overlay sprites are drawn last so they appear above the scene
			for (ImageEntry entry: overlayEntries) {		
				
				Bitmap pbBm = entry.getBitmap();
				float pbX = entry.getX();
				float pbY = entry.getY();
				
				int subRank = entry.getSubRank();
				
				// Sprites are matched to buttons by subRank: left and right are skipped while
				// noLeftScene is set, and back while noBackScene is set.
				if ((subRank == beach.leftButtonId || subRank == beach.rightButtonId) && beach.noLeftScene) {
					continue;
				} 
				
				if (subRank == beach.backButtonId && beach.noBackScene) {
					continue;
				} 
				
				newCanvas.drawBitmap(pbBm, pbX, pbY, null);
			}
				
		} catch (Exception e) {
			beach.logDebug("ERROR: unable to draw graphic. " + e.toString());
		}
					
		// The passes from here on run outside the try block, so they still draw when scene drawing
		// failed, and an exception in them is not caught inside onDraw.
		HashMap<String, Hotspot> itemIcons = new HashMap<String, Hotspot>(beach.itemIconCache);
			
		// darken the icons of items whose flag value is 10 or more
		for (Integer id : new ArrayList<Integer>(beach.hiddenItemIds)) {
	
			String index = "I" + id;
			int value = Integer.parseInt(beach.flags.get(index) == null ? "0" : beach.flags.get(index));
			if (value >= 10) {
				
				// The icon is looked up under itemIconPrefix + id + "_0" and covered with
				// half-transparent black over iconWidth by iconHeight; ids with no cached icon are
				// skipped.
				String iconIndex = beach.itemIconPrefix + id + "_0";
				
				Hotspot icon = null;
				
				if (itemIcons.containsKey(iconIndex)) {
					icon = itemIcons.get(iconIndex);
				} 
				
				if (icon != null) {
				
					int x1 = icon.getX();
					int x2 = x1 + beach.iconWidth;
					
					int y1 = icon.getY();
					int y2 = y1 + beach.iconHeight;
					
					Paint paint = new Paint();
					paint.setColor(Color.BLACK);
					paint.setAlpha(128);
					canvas.drawRect(new Rect(x1, y1, x2, y2), paint);
				
				}
				
			}
			
		}
		
		// draw box around selected item
		int R3 = Integer.parseInt(beach.flags.get("R3") == null ? "0" : beach.flags.get("R3"));
		
		// R3 picks an inventory slot numbered from 1 in rows of eight, outlined in red with stroke
		// width itemMarginX. Values 1 to 8 outline a cell in the top row (y 0 to itemHeight);
		// every value above 8 wraps into the second row (itemHeight to 2 × itemHeight). For
		// example, R3 = 3 outlines x from 2 × itemWidth to 3 × itemWidth.
		if (R3 > 0) {
					
			Paint paint = new Paint();
			paint.setStrokeWidth(beach.itemMarginX);
			paint.setColor(Color.RED);
			
			if (R3 <= 8) {
				
				int xA1 = R3 == 1 ? 0 : Math.round(beach.itemWidth * (R3 - 1));
				int xA2 = Math.round(beach.itemWidth * R3);
				// top side
				canvas.drawLine(xA1, 0, xA2, 0, paint);		
				// bottom side
				canvas.drawLine(xA1, beach.itemHeight, xA2, beach.itemHeight, paint);
				int xA3 = R3 == 1 ? 0 : Math.round(beach.itemWidth * (R3 - 1));
				// left side
				canvas.drawLine(xA3, 0, xA3, beach.itemHeight, paint);
				int xA4 = Math.round(beach.itemWidth * R3);
				// right side
				canvas.drawLine(xA4, 0, xA4, beach.itemHeight, paint);
				
			} else {
				
				int modValue = (R3 - 1) % 8 + 1;
				// Example: R3 = 10 gives modValue 2, so the box spans itemWidth to 2 × itemWidth
				// on the second row; R3 = 16 gives 8.
				int xB1 = modValue == 1 ? 0 : Math.round(beach.itemWidth * (modValue - 1));
				int xB2 = Math.round(beach.itemWidth * modValue);
				// top side
				canvas.drawLine(xB1, beach.itemHeight, xB2, beach.itemHeight, paint);	
				// bottom side
				canvas.drawLine(xB1, beach.itemHeight * 2, xB2, beach.itemHeight * 2, paint);
				int xB3 = modValue == 1 ? 0 : Math.round(beach.itemWidth * (modValue - 1));
				// left side
				canvas.drawLine(xB3, beach.itemHeight, xB3, beach.itemHeight * 2, paint);
				int xB4 = modValue == 1 ? beach.itemWidth : Math.round(beach.itemWidth * modValue);
				// right side
				canvas.drawLine(xB4, beach.itemHeight, xB4, beach.itemHeight * 2, paint);
							
			}
			
		}

		// drawing hotspot boxes
		ArrayList<String> arrayList = new ArrayList<String>(beach.hotspotBoxes);

		for (String s : arrayList) { 
			// Each entry must split into at least eight integer fields; a shorter or non-numeric
			// entry throws here.
			String[] hotspotBox = MemoriesLostontheBeach.splitArguments(s);
			// 0-arg1: x1
			// 1-arg2: y1
			// 2-arg3: x2
			// 3-arg4: height (added to y1)
			// 4-alpha
			// 5-red
			// 6-green
			// 7-blue
			
			int x1 = Integer.parseInt(hotspotBox[0]);
			int y1 = Integer.parseInt(hotspotBox[1]);
			int x2 = Integer.parseInt(hotspotBox[2]);
			int y2 = Integer.parseInt(hotspotBox[3]);
			
			int alpha = Integer.parseInt(hotspotBox[4]);
			int red = Integer.parseInt(hotspotBox[5]);
			int green = Integer.parseInt(hotspotBox[6]);
			int blue = Integer.parseInt(hotspotBox[7]);
			
			Paint paint = new Paint();
			Rect rect = new Rect(x1, y1, x2, y1 + y2); 			
			paint.setARGB(alpha, red, green, blue);
			canvas.drawRect(rect, paint);
		}
		
		// The story text is drawn last, so it sits above every other layer.
		drawTypewriterText(canvas);
			
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
		int height) {
		beach.logDebug("surfaceChanged");
	};
			
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
	  	beach.logDebug("surfaceCreated");		
	    // A Thread cannot be started twice, so a terminated loop thread is replaced with a new one
	    // before start.
	    if ((beach.sceneLoader.getState() == Thread.State.TERMINATED)) {
	    	beach.sceneLoader = new GameLoopThread(beach, getHolder(), this);
	    }
	    beach.sceneLoader.setRunning(true);
        beach.sceneLoader.start();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
	  	// Clears the running flag and then joins the loop thread, retrying after each
	  	// interruption, so this method returns only after the thread has ended.
	  	beach.sceneLoader.setRunning(false);
	    boolean retry = true;
	    while (retry) {
	    	
	      try {
	    	// Waits for the Thread to finish, this is done inside a try/catch
	      	// Also we "join" the run thread back into the main thread
	        beach.sceneLoader.join();
	        retry = false;
	      } catch (InterruptedException e) {
	        //we will try it again and again...
	      }
	      
	    }
	}
}
