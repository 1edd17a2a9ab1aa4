/*
 * Click listener that moves the HowToPlay view one page forward on every click.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

	private HowToPlay p;

	NextClickListener(HowToPlay pressed) {
		p = pressed;
	}

	@Override
	public final void onClick(View v) {
		p.move(Direction.NEXT);
	}
	
}
