/*
 * Passes a click on to the owning OptionView's listener as onBackToMain, and does nothing while no
 * listener is set.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.view.View;

final class BackToMainClickListener implements View.OnClickListener {
  private OptionView owner;

  BackToMainClickListener(final OptionView owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(final View v) {
    if (owner.listener != null) {
      owner.listener.onBackToMain();
    }
  }
}
