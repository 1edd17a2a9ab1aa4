/*
 * When rb_off becomes checked while the save slot is empty, stores state value 2. Unchecking, or a
 * slot that is not empty, writes nothing.
 */
package jp.co.telladex.memorieslostonthebeach;

import android.widget.CompoundButton;

final class OffCheckedListener implements CompoundButton.OnCheckedChangeListener {
  private OptionView owner;

  OffCheckedListener(final OptionView owner) {
    this.owner = owner;
  }

  @Override
  public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    if (isChecked && MemoriesLostontheBeach.isSaveSlotEmpty(owner.getContext())) {
      MemoriesLostontheBeach.saveStateValue(owner.getContext(), 2);
    }
  }
}
