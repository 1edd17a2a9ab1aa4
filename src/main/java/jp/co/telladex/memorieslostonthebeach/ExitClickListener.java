/*
 * Passes a click on to the owning OptionView's listener as onExit, and ignores the click while the
 * listener is null.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
  private OptionView owner;

  ExitClickListener(final OptionView owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(final View v) {
    if (owner.listener != null) {
      owner.listener.onExit();
    }
  }
}
