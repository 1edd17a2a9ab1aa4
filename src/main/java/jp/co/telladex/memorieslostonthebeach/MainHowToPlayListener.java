/*
 * Handles the option menu's actions. How-to-play re-enables hotspots and refreshes the views, exit
 * re-enables hotspots and hides the option view, and back-to-main resets the game and hides it.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class MainHowToPlayListener implements OptionViewListener {
	private MemoriesLostontheBeach beach;

	MainHowToPlayListener(MemoriesLostontheBeach beach) {
		this.beach = beach;
	}

	
	@Override
	public final void onHowToPlay() {
		
		beach.hotspotsDisabled = false;
		beach.refreshViews();	    		

	}

	@Override
	public final void onExit() {

		beach.hotspotsDisabled = false;
		beach.optionView.setVisibility(OptionView.INVISIBLE);

	}
	
	@Override
	public final void onBackToMain() {
	  	beach.resetToStart();
		beach.optionView.setVisibility(View.INVISIBLE);
	}
	
}
