/*
 * Runs the game's frame loop on its own thread until setRunning(false) clears the volatile flag.
 * Each drawn pass locks the canvas and redraws. It then advances a mode state machine: mode 1
 * loads the script and builds a sorted copy of the scene rows, mode 2 starts at the first scene
 * row, and mode 3 scans ahead after a label jump. While the game is not waiting, it executes
 * script rows one after another. A FrameLimiter decides whether the next pass draws.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Arrays;

// The game loop thread which runs all the game logic and rendering
final class GameLoopThread extends Thread {

	private GameSurfaceView view;

	private volatile boolean running = false;
	private MemoriesLostontheBeach game;

	public GameLoopThread(MemoriesLostontheBeach game, SurfaceHolder surfaceHolder,
			GameSurfaceView gameSurfaceView) {
		super();
		this.game = game;
		this.game.surfaceHolder = surfaceHolder;
		this.view = gameSurfaceView;
	}

	public final void setRunning(boolean run) {
		this.running = run;
	}

	@Override
	public final void run() {
		boolean drawThisFrame = true;
		FrameLimiter frameLimiter = new FrameLimiter();

		while (this.running) {
			Canvas c = null;
			// Cleared each pass, so the row loop below stops on needsRedraw only if a row analyzed
			// in this frame sets it again.
			game.needsRedraw = false;

			if (drawThisFrame) {
				try {
					c = this.game.surfaceHolder.lockCanvas(null);
					// All game-state changes in a frame happen under the surface holder's lock,
					// serialized with any other code synchronizing on it.
					synchronized (this.game.surfaceHolder) {
						this.game.updateButtons();
						this.view.onDraw(c);

						switch (game.gameMode) {
						case 1:
							MemoriesLostontheBeach.logDebug("MODE_APP_START");
							this.game.loadScript();
							this.game.rowSceneIds = this.game.sceneRows.clone();
							Arrays.sort(this.game.rowSceneIds);
							this.game.scriptRow = -1;
							this.game.gameMode = 2;
							break;
						case 2:
							MemoriesLostontheBeach.logDebug("MODE_GAME_START");
							this.game.labelJumped = true;
							this.game.scriptRow = this.game.sceneRows[0];
							MemoriesLostontheBeach.logDebug("SCENE = " + this.game.sceneRows[0]);
							this.game.gameMode = 3;
							// falls through into the game loop mode
						case 3:
							if (this.game.labelJumped) {
								MemoriesLostontheBeach.logDebug("#####seenChange looo");
								this.game.labelJumped = false;
								this.game.scanAhead(this.game.scriptRow);
							}

							break;
						}

						if (!this.game.waiting) {
							this.game.hasPendingRender = true;

							MemoriesLostontheBeach.logDebug("keyWait: " + this.game.waiting
									+ " drawImageFlag: " + this.game.jumpPending
									+ " exitloop: " + this.game.needsRedraw);
							while (!this.game.waiting
									&& !this.game.jumpPending
									&& !this.game.needsRedraw) {
								// Incremented before reading, so once the loop ends scriptRow
								// names the last row analyzed.
								this.game.scriptRow += 1;
								this.game.analyzeScript(this.game.readScriptText(
														this.game.scriptLineIndex[this.game.scriptRow][0],
														this.game.scriptLineIndex[this.game.scriptRow][1]));
							}
							// A pending jump ends this frame's row run: the main view is drawn and
							// the text cursor steps on by one.
							if (this.game.jumpPending) {
								this.game.jumpPending = false;

								MemoriesLostontheBeach.drawMainView();

								this.game.textCursorIndex += 1;
							}
						}

					}
				} finally {
					if (c != null) {
						// Posting in finally releases the locked canvas even if script handling
						// throws.
						this.game.surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}

			// The frame limiter decides whether the next frame is drawn
			drawThisFrame = frameLimiter.waitForNextFrame();
		}
	}
}
