/*
 * Click listener that forwards every click, with the clicked view, to the HowToPlay view's
 * handleBackClick.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class HowToPlayClickListener2 implements View.OnClickListener {

	private HowToPlay p;

	HowToPlayClickListener2(HowToPlay pressed) {
		p = pressed;
	}

	@Override
	public final void onClick(View v) {
		p.handleBackClick(v);
	}
}
