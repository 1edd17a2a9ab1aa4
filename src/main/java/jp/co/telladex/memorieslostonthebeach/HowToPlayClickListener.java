/*
 * Passes a click on to the owning OptionView's listener as onHowToPlay, and ignores it while no
 * listener is set.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class HowToPlayClickListener implements View.OnClickListener {
  private OptionView owner;

  HowToPlayClickListener(final OptionView owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(final View v) {
    if (owner.listener != null) {
      owner.listener.onHowToPlay();
    }
  }
}
