/*
 * Ends a timed wait by clearing both wait flags, so the game loop resumes script rows.
 */
package jp.co.telladex.memorieslostonthebeach;

final class ResetFlagsRunnable implements Runnable {
	private MemoriesLostontheBeach game;

	ResetFlagsRunnable(MemoriesLostontheBeach game) {
		this.game = game;
	}

	@Override
	public final void run() {
		game.waitTimeActive = false;
		game.waiting = false;
	}
}
