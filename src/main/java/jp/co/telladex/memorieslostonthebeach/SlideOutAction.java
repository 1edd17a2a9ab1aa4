/*
 * On back, slides the how-to-play view 240 pixels down over 300 milliseconds. A
 * HowToPlayHideListener, given this action, the items and the view, receives the animation's
 * events.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

final class SlideOutAction implements HowToPlayListener {

	final ShowHowToPlayTask scene;
	private final HowToPlay view;
	private final ArrayList items;

	SlideOutAction(ShowHowToPlayTask scene, HowToPlay view,	ArrayList items)
	{
		this.scene = scene;
		this.view = view;
		this.items = items;
	}

	@Override
	public final void onBack() {
		int fromYDelta = 0;
		int toYDelta = 240;
		final TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta,
				toYDelta);
		animation.setDuration(300);
		animation.setAnimationListener(new HowToPlayHideListener(this, this.items,
				this.view));
		this.view.startAnimation(animation);

	}

}
