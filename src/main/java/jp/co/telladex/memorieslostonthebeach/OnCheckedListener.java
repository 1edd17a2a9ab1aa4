/*
 * When rb_on becomes checked while the save slot is not empty, stores state value 1. Unchecking,
 * or an empty slot, writes nothing.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.widget.CompoundButton;

final class OnCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private OptionView owner;

  OnCheckedListener(final OptionView owner) {
    this.owner = owner;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    if (isChecked && !MemoriesLostontheBeach.isSaveSlotEmpty(owner.getContext())) {
      MemoriesLostontheBeach.saveStateValue(owner.getContext(), 1);
    }
  }
}
