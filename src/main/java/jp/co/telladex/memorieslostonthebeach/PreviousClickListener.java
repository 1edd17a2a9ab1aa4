/*
 * Click listener that moves the HowToPlay view one page back on every click.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {

	private HowToPlay p;

	PreviousClickListener(HowToPlay pressed) {
		p = pressed;
	}

	@Override
	public final void onClick(View v) {
		p.move(Direction.PREVIOUS);
	}
	
}
