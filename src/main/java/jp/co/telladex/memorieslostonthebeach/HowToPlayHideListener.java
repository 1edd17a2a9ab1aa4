/*
 * Runs the cleanup after a slide-out animation ends: it empties the shared items list, sets the
 * HowToPlay view to GONE and clears the beach's hotspotsDisabled flag.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

final class HowToPlayHideListener implements Animation.AnimationListener {
  private final ArrayList items;
  private final HowToPlay howToPlay;

  private SlideOutAction screen;

  HowToPlayHideListener(final SlideOutAction screen, final ArrayList items, final HowToPlay howToPlay) {
    this.screen = screen;
    this.items = items;
    this.howToPlay = howToPlay;
  }
  
  @Override
  public final void onAnimationEnd(final Animation animation) {
    items.clear();
    howToPlay.setVisibility(View.GONE);
    // Hotspots become usable again only once the animation has fully ended, not when it starts.
    screen.scene.beach.hotspotsDisabled = false;
  }

  @Override
  public final void onAnimationRepeat(final Animation animation) {
  }

  @Override
  public final void onAnimationStart(final Animation animation) {
  }
}
